/*
 * Screen for telling emergency contacts the user is safe. OK starts the safe action of
 * SendMessageIntentService and shows a toast straight away. The close button and the back arrow
 * both leave the screen through the activity's back handling.
 */
package cyritix.droid.mitra.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cyritix.droid.mitra.R;
import cyritix.droid.mitra.services.SendMessageIntentService;

public class SafeFragment extends Fragment {

	View.OnClickListener onMenuBackClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().onBackPressed();
		}
	};

	View.OnClickListener onOkClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SendMessageIntentService.startActionSafe(getActivity());

			// The toast appears as soon as the service is started, not after any delivery is
			// confirmed.
			Toast.makeText(getActivity(), "Safe message sent to All emergency contact", Toast.LENGTH_SHORT).show();
		}
	};

	View.OnClickListener onCloseClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivity().onBackPressed();
		}
	};

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_safe, container, false);
		v.findViewById(R.id.btnOk).setOnClickListener(onOkClick);
		v.findViewById(R.id.btnClose).setOnClickListener(onCloseClick);
		v.findViewById(R.id.ivMenuBack).setOnClickListener(onMenuBackClick);

		return v;
	}
}
