/*
 * Runs the app's one-container navigation: onCreate opens the database, shows the dashboard on a
 * first start, sends a data sync broadcast, registers the screen on/off receiver and asks for the
 * runtime permissions. Fragments reach the running activity through defaultInstance to call
 * changeFragment or the report dialogs. Once fine location is granted, the last known fix and
 * every later update of each enabled provider are written to the shared Prop.CURRENT_LOCATION
 * field. onDestroy undoes the receiver registration and the location updates that onCreate set up.
 */
package cyritix.droid.mitra.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import cyritix.droid.mitra.R;
import cyritix.droid.mitra.fragments.DashbaordFragment;
import cyritix.droid.mitra.fragments.EditProfileFragment;
import cyritix.droid.mitra.fragments.EditScheduledAlertFragment;
import cyritix.droid.mitra.fragments.EmergencyContactsFragment;
import cyritix.droid.mitra.fragments.HelpLineDetailFragment;
import cyritix.droid.mitra.fragments.HelplinesFragment;
import cyritix.droid.mitra.fragments.InfoFragment;
import cyritix.droid.mitra.fragments.PondicherryPoliceFragment;
import cyritix.droid.mitra.fragments.ReportConfirmDialogFragment;
import cyritix.droid.mitra.fragments.ReportDialogFragment;
import cyritix.droid.mitra.fragments.SafeFragment;
import cyritix.droid.mitra.fragments.ScheduledAlertsFragment;
import cyritix.droid.mitra.fragments.SecurityImagesFragment;
import cyritix.droid.mitra.fragments.SecurityTipsFragment;
import cyritix.droid.mitra.fragments.SettingsFragment;
import cyritix.droid.mitra.fragments.ViewProfileFragment;
import cyritix.droid.mitra.fragments.WomenSafetyFragment;
import cyritix.droid.mitra.receivers.DataSyncReceiver;
import cyritix.droid.mitra.receivers.PowerButtonPressReceiver;
import cyritix.droid.mitra.services.SendMessageIntentService;
import cyritix.droid.mitra.util.DatabaseHelper;
import cyritix.droid.mitra.util.Prop;

/**
 * The launcher. Hosts every screen as a fragment in one container, shows the report dialogs, and
 * while it lives listens for power button presses and keeps the current location.
 */
public class HomeFragmentActivity extends FragmentActivity {

    /**
     * Echoed back to onRequestPermissionsResult, which does not look at it.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * All of these are asked for together on every onCreate.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.SEND_SMS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Set in onCreate, so after a recreation it points to the newest activity.
     */
    private static HomeFragmentActivity instance;

    /**
     * The constant's name becomes the back stack entry name in changeFragment; the three helpline
     * levels open the same fragment class, and DASHBOARD is reached through the default branch.
     */
    public enum Screen {
        DASHBOARD, PROFILE_VIEW, PROFILE_EDIT, EMGCY_CONTACTS, SAFE, PONDICHERRY_POLICE,
        SCHEDULED_ALERTS, SCHEDULED_ALERTS_EDIT, HELPLINES_LEVEL_ONE, HELPLINES_LEVEL_TWO,
        HELPLINES_LEVEL_THREE, HELPLINES_DETAILS, INFO, SETTINGS, WOMEN_SAFETY, TIPS, TIPS_IMAGES
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so each activity instance owns exactly
     * one registration.
     */
    PowerButtonPressReceiver powerButtonPressReceiver = new PowerButtonPressReceiver();
    LocationManager locationManager;

    /**
     * Every fix overwrites the shared location; the provider status callbacks are ignored.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Prop.CURRENT_LOCATION = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * The activity now running, which the fragments use to change screens.
     */
    public static HomeFragmentActivity defaultInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_home);
        // The database is opened before any fragment that may query it is added.
        DatabaseHelper.getInstance(this).openDatabase();
        // On a recreation the fragment manager restores the fragments already shown; adding a
        // dashboard again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new DashbaordFragment()).commit();
        }
        // An explicit broadcast to DataSyncReceiver, sent on every onCreate, recreations included.
        sendBroadcast(new Intent(this, DataSyncReceiver.class));

        // Screen on/off broadcasts reach only receivers registered at run time.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(powerButtonPressReceiver, filter);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The answer arrives later in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
        // Called at once so that updates start when the permission was already granted; otherwise
        // it returns early and the retry comes from onRequestPermissionsResult.
        startLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whatever the request code and results are; startLocationUpdates checks the
        // permission itself.
        startLocationUpdates();
    }

    private void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Only enabled providers are listed; when there are none, the shared location keeps its
        // old value.
        for (String provider : locationManager.getProviders(true)) {
            // A minimum distance of 0 means updates are limited only by the time interval.
            locationManager.requestLocationUpdates(provider, Prop.LOCATION_INTERVAL, 0, locationListener);
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                // Each provider with a last fix overwrites the value, so the last provider in the
                // list with a fix wins, not the newest fix.
                Prop.CURRENT_LOCATION = last;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration and updates from onCreate, before the superclass tears down the
        // activity.
        unregisterReceiver(powerButtonPressReceiver);
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * Shows the screen's fragment with the given arguments, on the back stack.
     */
    public void changeFragment(Screen screen, Bundle args) {
        Fragment fragment;
        // DASHBOARD, and any value without its own case, falls to the dashboard.
        switch (screen) {
            case PROFILE_VIEW:
                fragment = new ViewProfileFragment();
                break;
            case PROFILE_EDIT:
                fragment = new EditProfileFragment();
                break;
            case EMGCY_CONTACTS:
                fragment = new EmergencyContactsFragment();
                break;
            case SAFE:
                fragment = new SafeFragment();
                break;
            case PONDICHERRY_POLICE:
                fragment = new PondicherryPoliceFragment();
                break;
            case SCHEDULED_ALERTS:
                fragment = new ScheduledAlertsFragment();
                break;
            case SCHEDULED_ALERTS_EDIT:
                fragment = new EditScheduledAlertFragment();
                break;
            case HELPLINES_LEVEL_ONE:
            case HELPLINES_LEVEL_TWO:
            case HELPLINES_LEVEL_THREE:
                fragment = new HelplinesFragment();
                break;
            case HELPLINES_DETAILS:
                fragment = new HelpLineDetailFragment();
                break;
            case INFO:
                fragment = new InfoFragment();
                break;
            case SETTINGS:
                fragment = new SettingsFragment();
                break;
            case WOMEN_SAFETY:
                fragment = new WomenSafetyFragment();
                break;
            case TIPS:
                fragment = new SecurityTipsFragment();
                break;
            case TIPS_IMAGES:
                fragment = new SecurityImagesFragment();
                break;
            default:
                fragment = new DashbaordFragment();
        }
        // EditProfileFragment reads its arguments in onCreate without checking for null, so
        // PROFILE_EDIT needs a non-null Bundle.
        fragment.setArguments(args);
        // commit, not commitNow: HelplinesFragment pops and changes the screen from onCreateView.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(screen.name()).commit();
    }

    /**
     * An accident asks for confirmation; any other crime asks for its details, then reports it.
     */
    public void showCrimeDetailsDialog(final String crime) {
        // The match is exact and case-sensitive, and crime must not be null.
        if (crime.equals("Accident")) {
            new ReportDialogFragment().show(getSupportFragmentManager(), "report");
            return;
        }
        // The click listener captures this field and reads its text only when Report is pressed;
        // the text may be empty.
        final EditText etDetails = new EditText(this);
        etDetails.setHint("Details (place, people, vehicle...)");
        new AlertDialog.Builder(this).setTitle(crime).setView(etDetails)
                .setPositiveButton("Report", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The service is only started here; the confirmation appears right away,
                        // before the report is actually sent.
                        SendMessageIntentService.startActionCrime(HomeFragmentActivity.this, crime,
                                etDetails.getText().toString());
                        showReportConfirmedDialog();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * The confirmation is shown under the "report_confirm" tag.
     */
    public void showReportConfirmedDialog() {
        new ReportConfirmDialogFragment().show(getSupportFragmentManager(), "report_confirm");
    }
}
