/*
 * Drives the scheduled alerts screen through Robolectric. Each test starts with contacts A (111)
 * and B (222) and the alerts list open. addAlert fills the edit form, the time picker, the repeat
 * boxes and the settings activity, and that activity's contact ticks and ringtone result are fed
 * back by hand. Tests then read list rows, the alarms held by ShadowAlarmManager (matched by their
 * alert_id and alert_type extras), notification 1, and started services or activities. The
 * asserted alarm chain is type 0 ten minutes before due, type 1 five minutes before, and type 2 at
 * due, with each firing scheduling the next.
 */
package cyritix.droid.mitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.*;
import android.net.Uri;
import android.widget.*;

import cyritix.droid.mitra.activities.SettingsScheduledAlertActivity;
import cyritix.droid.mitra.fragments.EditScheduledAlertFragment;
import cyritix.droid.mitra.util.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.util.DataSource;

public class AlertsTest extends BaseAppTest {
    /**
     * The ringtone URI returned by the faked picker; the playback test registers media info for
     * it.
     */
    static final Uri TONE = Uri.parse("content://media/internal/audio/media/7");
    /**
     * Ordered from Sunday so that Calendar.DAY_OF_WEEK minus one indexes it.
     */
    static final int[] DAYS = {R.id.tvRepeatSun, R.id.tvRepeatMon, R.id.tvRepeatTue, R.id.tvRepeatWed,
            R.id.tvRepeatThu, R.id.tvRepeatFri, R.id.tvRepeatSat};

    /**
     * Both are overwritten by each addAlert call, so they describe the last alert added.
     */
    Calendar due;
    String dueText;

    @Before
    public void openAlerts() {
        // Contacts exist before the alerts screen opens, so the settings list shows them at
        // positions 0 and 1.
        addContact("A", "111", "");
        addContact("B", "222", "");
        click(R.id.btnAlerts);
    }

    /** The repeat box of the day `days` ahead. */
    static int day(int days) {
        // If today is Thursday (DAY_OF_WEEK 5) and days is 3, then (5 - 1 + 3) % 7 = 0, which
        // picks tvRepeatSun, three days later.
        return DAYS[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1 + days) % 7];
    }

    /** Adds an alert due in 20 minutes for both contacts, ringing TONE, repeating on `days` if any. */
    void addAlert(String name, boolean on, int... days) {
        due = Calendar.getInstance();
        due.add(Calendar.MINUTE, 20);
        // Seconds and milliseconds are zeroed because the picker sets only hour and minute. For
        // example, at 9:41:37 the alert is due at 10:01:00, and its ten-minute alarm falls at
        // 9:51:00, still in the future.
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        // This is the 12-hour text with AM/PM that the row and the edit form are expected to show.
        dueText = new SimpleDateFormat("hh:mm aa").format(due.getTime());
        click(R.id.ivMenuAdd);
        type(R.id.etEventName, name);
        click(R.id.tvTime);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes the 24-hour hour of the day.
        picker.updateTime(due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE));
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        if (days.length > 0) click(R.id.cbRepeat);
        for (int day : days) click(day);
        // The state box is only touched for alerts that should be off, so an on alert keeps the
        // form's initial state, which the edit test expects to be checked.
        if (!on) click(R.id.cbState);
        click(R.id.ivMenuSettings);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The started activity is only recorded, so it is built here from its intent, and its
        // result is handed back to the alerts activity further down.
        Activity settings = Robolectric.buildActivity(SettingsScheduledAlertActivity.class, started.intent).setup().get();
        ListView contacts = settings.findViewById(R.id.lvContacts);
        shadowOf(contacts).performItemClick(0);
        shadowOf(contacts).performItemClick(1);
        settings.findViewById(R.id.tvRingtone).performClick();
        Intent tonePicker = shadowOf(settings).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, tonePicker.getAction());
        // Stands in for the system ringtone picker by returning TONE.
        shadowOf(settings).receiveResult(tonePicker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, TONE));
        settings.findViewById(R.id.btnDone).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        click(R.id.btnOk);
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns null when no scheduled alarm carries both extras, so callers can also test for
     * absence.
     */
    ScheduledAlarm alarm(int id, int type) {
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra("alert_id", -1) == id && intent.getIntExtra("alert_type", -1) == type) return alarm;
        }
        return null;
    }

    /** Fires the alarm; returns the service it started. */
    Intent fire(ScheduledAlarm alarm) {
        alarms().fireAlarm(alarm);
        idle();
        // peek leaves the service queued and gives null when the alarm started none, which the
        // off/other-days test relies on.
        return shadowOf(app).peekNextStartedService();
    }

    Notification notification() {
        // Every stage is read under id 1, so each new notification replaces the previous one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    String notified() {
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    ListView list() {
        return activity.findViewById(R.id.lvAlerts);
    }

    String text(int id) {
        // Reads only the first row; tests call it when the list holds a single alert.
        return ((TextView) list().getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void addListsTheAlertAndSetsItsAlarmTenMinutesBefore() {
        addAlert("Meds", true, R.id.tvRepeatMon, R.id.tvRepeatFri);

        assertEquals("Meds " + dueText + " Mon, Fri", text(R.id.tvName) + " " + text(R.id.tvTime) + " " + text(R.id.tvRepeatDays));
        assertEquals(1, alarms().getScheduledAlarms().size());
        // The first alert gets id 1, and type 0 is the ten-minute alarm; its request code also
        // comes out as 1.
        ScheduledAlarm alarm = alarm(1, 0);
        // For a 10:01:00 due time, this is 9:51:00, within 999 ms.
        assertEquals(due.getTimeInMillis() - 600_000, alarm.triggerAtTime, 999);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(1, shadowOf(alarm.operation).getRequestCode());
    }

    @Test
    public void alarmsNotifyTenFiveAndZeroMinutesBeforeAndTheActionOpensSmsToTheContacts() throws Exception {
        DataSource tone = DataSource.toDataSource(app, TONE);
        ShadowMediaPlayer.addMediaInfo(tone, new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        addAlert("Meds", true);
        ScheduledAlarm ten = alarm(1, 0);

        ten.operation.send();
        idle();
        runServices();
        assertEquals("Meds is due in 10 minutes (at " + dueText + ")", notified());
        // The repeating ten-minute alarm stays, and the five-minute one is added.
        assertEquals(2, alarms().getScheduledAlarms().size());
        ScheduledAlarm five = alarm(1, 1);
        assertEquals(due.getTimeInMillis() - 300_000, five.triggerAtTime);

        // The action may come to a fresh process.
        DatabaseHelper.getInstance(app).closeDatabase();
        newProcess();
        // The notification's first action dismisses it and opens a chooser around an ACTION_VIEW
        // sms URI, with each phone number followed by "; ".
        notification().actions[0].actionIntent.send();
        idle();
        assertNull(notification());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_VIEW + " sms:111; 222; ",
                chooser.getAction() + " " + sms.getAction() + " " + sms.getDataString());

        fire(five);
        runServices();
        assertEquals("Meds is due in 5 minutes (at " + dueText + ")", notified());
        ScheduledAlarm zero = alarm(1, 2);
        // The five-minute alarm schedules the final alarm exactly at the due time.
        assertEquals(due.getTimeInMillis(), zero.triggerAtTime);
        fire(zero);
        runServices();
        assertEquals("Meds is due now", notified());
        // Player creation is tracked through the create listener registered at the start, and one
        // player must have TONE as its source and be started.
        assertTrue(players.stream().anyMatch(p -> tone.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.STARTED));
        // Once the alert has come due, a repeat of the ten-minute alarm starts no service.
        ten.operation.send();
        idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void editShowsTheAlertAndSavesTheNewNameButNotAnEmptyOne() {
        addAlert("Meds", true, R.id.tvRepeatMon, R.id.tvRepeatFri);
        list().performItemClick(list().getChildAt(0), 0, 1);
        idle();
        assertEquals("Meds " + dueText, ((TextView) activity.findViewById(R.id.etEventName)).getText() + " "
                + ((TextView) activity.findViewById(R.id.tvTime)).getText());
        for (int id : new int[] {R.id.cbState, R.id.cbRepeat, R.id.tvRepeatMon, R.id.tvRepeatTue, R.id.tvRepeatFri}) {
            // The boxes expected checked are state, repeat, Mon and Fri; only Tue should be clear.
            assertEquals(id != R.id.tvRepeatTue, ((CheckBox) activity.findViewById(id)).isChecked());
        }
        click(R.id.ivMenuSettings);
        ListView contacts = Robolectric.buildActivity(SettingsScheduledAlertActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(R.id.lvContacts);
        assertTrue(contacts.isItemChecked(0) && contacts.isItemChecked(1));

        type(R.id.etEventName, "Pills");
        click(R.id.btnOk);
        assertEquals("Pills Mon, Fri", text(R.id.tvName) + " " + text(R.id.tvRepeatDays));
        // Renaming replaces the alert's alarm instead of adding a second one.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm(1, 0).interval);

        // A new alert saved with an empty name is rejected with a toast, stays on the edit form,
        // and adds no row or alarm.
        click(R.id.ivMenuAdd);
        click(R.id.btnOk);
        assertEquals("Name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof EditScheduledAlertFragment);
        assertEquals(1, DatabaseHelper.getInstance(app).getAllAlerts().size());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void deleteRemovesTheTickedAlertAndCancelsItsAlarm() {
        addAlert("Meds", true);
        // A long press enters selection mode with the pressed row already ticked.
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(0), 0, 1);
        idle();
        CheckBox tick = list().getChildAt(0).findViewById(R.id.cbSelectState);
        assertTrue(tick.isShown() && tick.isChecked());

        tick.performClick();
        // In selection mode the add button removes the selected alerts, so with nothing ticked it
        // only warns.
        click(R.id.ivMenuAdd);
        assertEquals("Please select atleast one alert to remove", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list().getCount());

        tick.performClick();
        click(R.id.ivMenuAdd);
        assertEquals("Selected alerts are removed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list().getCount());
        // Removing the alert also cancels its alarm.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void anAlarmDoesNothingForAnAlertThatIsOffOrRepeatsOnOtherDaysOnly() {
        addAlert("Off", false);
        addAlert("Later", true, day(3));
        addAlert("Today", true, day(0), day(1));

        // Ids follow the order added: an off alert and an alert repeating only three days ahead
        // start no service, while one repeating today and tomorrow does.
        assertNull(fire(alarm(1, 0)));
        assertNull(fire(alarm(2, 0)));
        assertNotNull(fire(alarm(3, 0)));
    }
}
