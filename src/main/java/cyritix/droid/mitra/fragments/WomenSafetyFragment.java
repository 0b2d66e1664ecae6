/*
 * Shows a menu of three incident types. Each button opens the home activity's crime details dialog
 * with a matching label, and the back arrow simply goes back.
 */
package cyritix.droid.mitra.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cyritix.droid.mitra.R;
import cyritix.droid.mitra.activities.HomeFragmentActivity;

public class WomenSafetyFragment extends Fragment {

    View.OnClickListener onMenuBackClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };

    /**
     * One listener serves all three buttons and picks the label from the clicked view's id; a view
     * with any other id does nothing.
     */
    View.OnClickListener onItemMenuClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btnAccident:
                    // The label passed here is the only thing that tells the dialog which incident
                    // was chosen.
                    HomeFragmentActivity.defaultInstance().showCrimeDetailsDialog("Accident");
                    break;
                case R.id.btnEveTeasing:
                    HomeFragmentActivity.defaultInstance().showCrimeDetailsDialog("Eve teasing");
                    break;
                case R.id.btnSnatching:
                    HomeFragmentActivity.defaultInstance().showCrimeDetailsDialog("Snatching");
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_women_safety, container, false);

        rootView.findViewById(R.id.ivMenuBack).setOnClickListener(onMenuBackClick);

        // Each button registered here also needs a case in onItemMenuClick; otherwise clicking it
        // has no effect.
        rootView.findViewById(R.id.btnEveTeasing).setOnClickListener(onItemMenuClick);
        rootView.findViewById(R.id.btnSnatching).setOnClickListener(onItemMenuClick);
        rootView.findViewById(R.id.btnAccident).setOnClickListener(onItemMenuClick);

        return rootView;
    }
}
