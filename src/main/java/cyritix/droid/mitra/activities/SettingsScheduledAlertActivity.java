/*
 * Lets the user tick emergency contacts from the database and choose a notification ringtone for
 * one scheduled alert. The caller passes the current picks as string extras; onCreate ticks the
 * matching rows and shows the ringtone's title. The picker result updates ringtoneUri, and Done
 * turns the checked row positions back into AlertContact objects using the same contacts list that
 * filled the adapter. The ringtone comes in as a string but goes back as a Uri, so the caller must
 * read the returned extra as a Parcelable.
 */
package cyritix.droid.mitra.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import cyritix.droid.mitra.R;
import cyritix.droid.mitra.util.DatabaseHelper;
import cyritix.droid.mitra.util.model.AlertContact;
import cyritix.droid.mitra.util.model.Profile;
import cyritix.droid.mitra.util.model.ScheduledAlert;

import java.util.ArrayList;

/**
 * Picks the emergency contacts and the ringtone of a scheduled alert. Done returns them in the
 * "alert_contacts" (JSON) and "ringtone_uri" (Uri) extras; back returns nothing.
 */
public class SettingsScheduledAlertActivity extends Activity {

    /**
     * Matched in onActivityResult to tell the picker's result apart.
     */
    private static final int PICK_RINGTONE = 2222;

    /**
     * Holds the same order as the list rows, so row i is contacts.get(i).
     */
    ArrayList<Profile> contacts;
    ListView lvContacts;
    TextView tvRingtone;
    Uri ringtoneUri;

    View.OnClickListener onMenuBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    View.OnClickListener onRingtoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            // Passing the current choice lets the picker show it as selected.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
            startActivityForResult(intent, PICK_RINGTONE);
        }
    };

    View.OnClickListener onDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<AlertContact> alertContacts = new ArrayList<>();
            // get(i) is false for rows never ticked; for example, ticking rows 0 and 2 gives two
            // AlertContacts in that order.
            SparseBooleanArray checked = lvContacts.getCheckedItemPositions();
            for (int i = 0; i < contacts.size(); i++) {
                if (checked.get(i)) {
                    alertContacts.add(new AlertContact(contacts.get(i).getName(), contacts.get(i).getPhone()));
                }
            }
            Intent data = new Intent();
            // Only name and phone are kept; with nothing ticked the JSON is an empty array.
            data.putExtra("alert_contacts", new Gson().toJson(alertContacts));
            data.putExtra("ringtone_uri", ringtoneUri);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_scheduled_alert);
        findViewById(R.id.ivMenuBack).setOnClickListener(onMenuBackClick);
        findViewById(R.id.btnDone).setOnClickListener(onDoneClick);
        tvRingtone = (TextView) findViewById(R.id.tvRingtone);
        tvRingtone.setOnClickListener(onRingtoneClick);

        String tone = getIntent().getStringExtra("ringtone_uri");
        // With no extra the default notification sound is used, so showRingtone always has a Uri
        // to show.
        ringtoneUri = tone != null ? Uri.parse(tone) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        showRingtone();

        // The database must be open before the contacts are queried.
        DatabaseHelper.getInstance(this).openDatabase();
        contacts = DatabaseHelper.getInstance(this).getEmergencyContacts();
        ArrayList<String> names = new ArrayList<>();
        for (Profile p : contacts) {
            names.add(p.getName() + " (" + p.getPhone() + ")");
        }
        lvContacts = (ListView) findViewById(R.id.lvContacts);
        lvContacts.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));

        // The alert's present contacts start ticked, matched by phone number.
        ScheduledAlert alert = new ScheduledAlert();
        // A ScheduledAlert is used only to turn the JSON extra into AlertContacts; without the
        // extra the list is null, and the loop below ticks nothing.
        alert.setContacts(getIntent().getStringExtra("alert_contacts"));
        ArrayList<AlertContact> alertContacts = alert.getAlertContacts();
        for (int i = 0; alertContacts != null && i < contacts.size(); i++) {
            for (AlertContact alertContact : alertContacts) {
                // Numbers must match exactly as stored strings, so the same number written
                // differently stays unticked.
                if (contacts.get(i).getPhone().equals(alertContact.getPhone())) {
                    lvContacts.setItemChecked(i, true);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current ringtone.
        if (requestCode == PICK_RINGTONE && resultCode == RESULT_OK) {
            Uri picked = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // "Silent" comes back as null; the alert keeps a sound, so the default stays then.
            if (picked != null) {
                ringtoneUri = picked;
                showRingtone();
            }
        }
    }

    private void showRingtone() {
        Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
        // Shows the ringtone's title when it can be resolved, otherwise the raw Uri text.
        tvRingtone.setText("Ringtone: " + (ringtone != null ? ringtone.getTitle(this) : ringtoneUri.toString()));
    }
}
