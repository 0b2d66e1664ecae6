/*
 * Shows the home dashboard grid and routes each tile tap. Most tiles ask HomeFragmentActivity to
 * swap in another screen, sometimes with a Bundle of arguments; the crime tile opens a picker
 * dialog, and the fire and ambulance tiles hand a number to the phone. All twelve buttons share
 * the single onDashboardItemClick listener, which tells them apart by view id, so a new tile needs
 * both a registration in onCreateView and a case in its switch.
 */
package cyritix.droid.mitra.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cyritix.droid.mitra.R;
import cyritix.droid.mitra.activities.HomeFragmentActivity;
import cyritix.droid.mitra.activities.HomeFragmentActivity.Screen;
import cyritix.droid.mitra.util.DatabaseHelper;

public class DashbaordFragment extends Fragment {

    /**
     * Fragments are re-created by the framework through a no-argument constructor, so this one
     * must stay public and empty.
     */
    public DashbaordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashbaord, container, false);
        // Every tile gets the same listener; a registered id with no case in the switch keeps the
        // DASHBOARD default with null args, so tapping it just reloads the dashboard.
        view.findViewById(R.id.btnProfile).setOnClickListener(onDashboardItemClick);
        view.findViewById(R.id.btnEmgcyContacts).setOnClickListener(onDashboardItemClick);
        view.findViewById(R.id.btnSafe).setOnClickListener(onDashboardItemClick);
        view.findViewById(R.id.btnPolice).setOnClickListener(onDashboardItemClick);
        view.findViewById(R.id.btnCrime).setOnClickListener(onDashboardItemClick);
        view.findViewById(R.id.btnAlerts).setOnClickListener(onDashboardItemClick);
        view.findViewById(R.id.btnHelplines).setOnClickListener(onDashboardItemClick);
        view.findViewById(R.id.btnInfo).setOnClickListener(onDashboardItemClick);
        view.findViewById(R.id.btnSettings).setOnClickListener(onDashboardItemClick);
        view.findViewById(R.id.btnWoman).setOnClickListener(onDashboardItemClick);
        view.findViewById(R.id.btnFire).setOnClickListener(onDashboardItemClick);
        view.findViewById(R.id.btnAmbulance).setOnClickListener(onDashboardItemClick);
        return view;
    }

    /**
     * Picks a target screen and optional arguments per tile, then makes one changeFragment call at
     * the end; the cases that act on their own (crime, fire, ambulance) return early so that call
     * is skipped.
     */
    View.OnClickListener onDashboardItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Screen screen = Screen.DASHBOARD;
            Bundle args = null;
            switch (v.getId()) {
                case R.id.btnProfile:
                    // A stored profile opens the read-only view keyed by its phone number; without
                    // one, the edit screen opens in create mode (is_edit false) flagged as the
                    // user's own profile.
                    if (DatabaseHelper.getInstance(getActivity()).isProfileSet()) {
                        args = new Bundle();
                        args.putString("phone_no", DatabaseHelper.getInstance(getActivity()).getUserProfile().getPhone());
                        screen = Screen.PROFILE_VIEW;
                    } else {
                        args = new Bundle();
                        args.putBoolean("is_edit", false);
                        args.putBoolean("is_user_profile", true);
                        screen = Screen.PROFILE_EDIT;
                    }
                    break;
                case R.id.btnEmgcyContacts:
                    screen = Screen.EMGCY_CONTACTS;
                    break;
                case R.id.btnSafe:
                    screen = Screen.SAFE;
                    break;
                case R.id.btnCrime:
                    // The labels are String literals, which the dialog callback relies on when it
                    // casts the chosen item back to String.
                    CharSequence[] crimes = new CharSequence[10];
                    crimes[0] = "Murder";
                    crimes[1] = "Robbery";
                    crimes[2] = "Kidnapping";
                    crimes[3] = "Theft";
                    crimes[4] = "Snatching";
                    crimes[5] = "Cheating";
                    crimes[6] = "Suicide";
                    crimes[7] = "Extortion";
                    crimes[8] = "Accident";
                    crimes[9] = "Others";
                    showSelectCrimeDialog(crimes);
                    return;
                case R.id.btnPolice:
                    screen = Screen.PONDICHERRY_POLICE;
                    break;
                case R.id.btnAlerts:
                    screen = Screen.SCHEDULED_ALERTS;
                    break;
                case R.id.btnHelplines:
                    args = new Bundle();
                    // The helplines screen receives level 1 under helpline_level in its arguments.
                    args.putInt("helpline_level",1);
                    screen = Screen.HELPLINES_LEVEL_ONE;
                    break;
                case R.id.btnInfo:
                    screen = Screen.INFO;
                    break;
                case R.id.btnSettings:
                    screen = Screen.SETTINGS;
                    break;
                case R.id.btnWoman:
                    screen = Screen.WOMEN_SAFETY;
                    break;
                case R.id.btnFire:
                    dialPhoneNumber(getString(R.string.fire_service_no));
                    return;
                case R.id.btnAmbulance:
                    dialPhoneNumber(getString(R.string.ambulance_no));
                    return;
            }
            HomeFragmentActivity.defaultInstance().changeFragment(screen, args);
        }
    };

    /**
     * Lists the given labels; tapping one looks up the label by index in the same array and hands
     * it to HomeFragmentActivity.showCrimeDetailsDialog, while Cancel only dismisses.
     */
    public void showSelectCrimeDialog(final CharSequence[] crimes){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Crime");
        builder.setItems(crimes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                HomeFragmentActivity.defaultInstance().showCrimeDetailsDialog((String) crimes[which]);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    private void dialPhoneNumber(String phoneNumber) {
        try {
            PackageManager packageManager = getContext().getPackageManager();
            // Probes with a number-less tel: URI whether any app handles ACTION_DIAL; if one does,
            // the dialer opens with the number filled in, otherwise an ACTION_CALL for the number
            // is attempted instead.
            Intent testIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
            if (testIntent.resolveActivity(packageManager) != null) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),"No App can perform this activity",Toast.LENGTH_SHORT).show();
        }
    }
}
