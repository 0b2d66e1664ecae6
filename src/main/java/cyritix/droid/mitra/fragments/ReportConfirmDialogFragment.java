/*
 * Confirmation popup shown after a report is sent. The button and the close icon both dismiss it,
 * and it is drawn without a title bar at a fixed size taken from dimension resources.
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

public class ReportConfirmDialogFragment extends DialogFragment {

	View.OnClickListener onCloseClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_report_confirm_dialog, container, false);
		v.findViewById(R.id.btnClose).setOnClickListener(onCloseClick);
		v.findViewById(R.id.ivClose).setOnClickListener(onCloseClick);
		// Requested here because a window feature must be set before the dialog's content is
		// added, which happens after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		Resources r = getResources();
		int width = r.getDimensionPixelSize(R.dimen.popup_width);
		int height = r.getDimensionPixelSize(R.dimen.popup_height);
		getDialog().getWindow().setLayout(width, height);
	}
}
