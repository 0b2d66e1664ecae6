/*
 * Popup asking the user to confirm an accident report. OK starts the accident action of
 * SendMessageIntentService, asks the home activity to show the confirmation popup, then dismisses
 * this one. The close button and icon only dismiss. Like the confirmation popup, it has no title
 * bar and a fixed size from the popup_width and popup_height dimensions.
 */
package cyritix.droid.mitra.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cyritix.droid.mitra.R;
import cyritix.droid.mitra.activities.HomeFragmentActivity;
import cyritix.droid.mitra.services.SendMessageIntentService;

public class ReportDialogFragment extends DialogFragment {

	View.OnClickListener onOkClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SendMessageIntentService.startActionAccident(getActivity());

			HomeFragmentActivity.defaultInstance().showReportConfirmedDialog();
			dismiss();
		}
	};

	View.OnClickListener onCloseClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_report_dialog, container, false);
		v.findViewById(R.id.btnOk).setOnClickListener(onOkClick);
		v.findViewById(R.id.btnClose).setOnClickListener(onCloseClick);
		v.findViewById(R.id.ivClose).setOnClickListener(onCloseClick);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		Resources r = getResources();
		int width = r.getDimensionPixelSize(R.dimen.popup_width);
		int height = r.getDimensionPixelSize(R.dimen.popup_height);
		// Runs on every resume, so the popup returns to the same pixel size after being paused;
		// getDimensionPixelSize rounds each dimension to whole pixels.
		getDialog().getWindow().setLayout(width, height);
	}
}
