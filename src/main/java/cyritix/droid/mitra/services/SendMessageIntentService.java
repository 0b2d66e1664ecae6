package cyritix.droid.mitra.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import cyritix.droid.mitra.receivers.EmergencyRepeatReceiver;
import cyritix.droid.mitra.util.Commons;
import cyritix.droid.mitra.util.DatabaseHelper;
import cyritix.droid.mitra.util.Prop;
import cyritix.droid.mitra.util.model.Helpline;
import cyritix.droid.mitra.util.model.Profile;

import java.io.File;
import java.util.ArrayList;

/**
 * Texts and mails the safe, emergency, accident and crime messages to the emergency contacts on a
 * worker thread. Emergency, accident and crime also text the nearest police station.
 */
public class SendMessageIntentService extends IntentService {

    private static final String ACTION_SAFE = "cyritix.droid.mitra.services.action.SAFE";
    private static final String ACTION_EMERGENCY = "cyritix.droid.mitra.services.action.EMERGENCY";
    private static final String ACTION_ACCIDENT = "cyritix.droid.mitra.services.action.ACCIDENT";
    private static final String ACTION_CRIME = "cyritix.droid.mitra.services.action.CRIME";

    private static final String EXTRA_CRIME = "cyritix.droid.mitra.services.extra.CRIME";
    private static final String EXTRA_DETAILS = "cyritix.droid.mitra.services.extra.DETAILS";

    /**
     * Request code of the emergency repeat alarm; EmergencyRepeatReceiver cancels the same one.
     */
    public static final int REQUEST_EMERGENCY_REPEAT = 5555;

    private static final String DEFAULT_NAME = "A Mitra user";

    public SendMessageIntentService() {
        super("SendMessageIntentService");
    }

    /**
     * Tells the emergency contacts that the user is safe.
     */
    public static void startActionSafe(Context context) {
        context.startService(newIntent(context, ACTION_SAFE));
    }

    /**
     * Sends the emergency message, with the recorded video when there is one.
     */
    public static void startActionEmergency(Context context) {
        context.startService(newIntent(context, ACTION_EMERGENCY));
    }

    /**
     * Reports an accident.
     */
    public static void startActionAccident(Context context) {
        context.startService(newIntent(context, ACTION_ACCIDENT));
    }

    /**
     * Reports a crime with the details the user gave.
     */
    public static void startActionCrime(Context context, String crime, String details) {
        context.startService(newIntent(context, ACTION_CRIME).putExtra(EXTRA_CRIME, crime)
                .putExtra(EXTRA_DETAILS, details));
    }

    private static Intent newIntent(Context context, String action) {
        return new Intent(context, SendMessageIntentService.class).setAction(action);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        databaseHelper.openDatabase();

        Profile user = databaseHelper.getUserProfile();
        String name = user != null && !TextUtils.isEmpty(user.getName()) ? user.getName()
                : DEFAULT_NAME;
        ArrayList<Profile> contacts = databaseHelper.getEmergencyContacts();

        // Read once, as the activity keeps replacing it with newer fixes.
        Location location = Prop.CURRENT_LOCATION;
        String locationText = location == null ? "Location unknown"
                : "http://maps.google.com/?q=" + location.getLatitude() + ","
                + location.getLongitude();

        String action = intent.getAction();
        if (ACTION_SAFE.equals(action)) {
            String message = name + " is safe. " + locationText;
            sendToContacts(contacts, "Safe", message, name, null);
        } else if (ACTION_EMERGENCY.equals(action)) {
            String message = name + " is in an emergency and needs help. " + locationText;
            File video = new File(Prop.EMGCY_VIDEO_PATH);
            sendToContacts(contacts, "Emergency", message, name, video.exists() ? video : null);
            sendToPoliceStation(location, message);
            setRepeatAlarm();
        } else if (ACTION_ACCIDENT.equals(action)) {
            String message = name + " reports an accident. " + locationText;
            sendToContacts(contacts, "Accident report", message, name, null);
            sendToPoliceStation(location, message);
        } else if (ACTION_CRIME.equals(action)) {
            String message = name + " reports a crime: " + intent.getStringExtra(EXTRA_CRIME)
                    + ". " + intent.getStringExtra(EXTRA_DETAILS) + ". " + locationText;
            sendToContacts(contacts, "Crime report", message, name, null);
            sendToPoliceStation(location, message);
        }
    }

    /**
     * Texts the message to every contact and mails it to those with an email, with the file
     * attached when it is not null.
     */
    private void sendToContacts(ArrayList<Profile> contacts, String subject, String message,
                                String name, File file) {
        Log.e(getClass().getSimpleName(), "Sending to " + contacts.size() + " contacts: " + message);
        if (contacts.isEmpty()) {
            return;
        }

        ArrayList<String> phones = new ArrayList<>();
        ArrayList<String> emails = new ArrayList<>();
        for (Profile contact : contacts) {
            phones.add(contact.getPhone());
            if (!TextUtils.isEmpty(contact.getEmail())) {
                emails.add(contact.getEmail());
            }
        }

        Commons.sendSMS(TextUtils.join(",", phones), message);

        if (!emails.isEmpty()) {
            if (file != null) {
                Commons.sendMail(this, subject, message, TextUtils.join(",", emails), file, name);
            } else {
                Commons.sendMail(this, subject, message, TextUtils.join(",", emails), name);
            }
        }
    }

    /**
     * Texts the nearest police station, when the location and the police contacts are known and
     * the contacts hold a station.
     */
    private void sendToPoliceStation(Location location, String message) {
        if (location == null || !new File(getFilesDir(), Prop.FILENAME_POLICE_CONTACT).exists()) {
            return;
        }
        Helpline station = Commons.getNearestPoliceStation(this, location);
        if (station == null) {
            return;
        }
        Log.e(getClass().getSimpleName(), "Nearest police station: " + station.getName());
        Commons.sendSMS(station.getPhone(), message);
    }

    /**
     * Repeats the emergency message at the interval chosen in Settings, if any.
     */
    private void setRepeatAlarm() {
        long interval = Commons.getRepeatInterval(this);
        if (interval == -1) {
            return;
        }
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, REQUEST_EMERGENCY_REPEAT,
                new Intent(this, EmergencyRepeatReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval,
                interval, pendingIntent);
    }
}
