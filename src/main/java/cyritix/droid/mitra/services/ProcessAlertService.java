package cyritix.droid.mitra.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import cyritix.droid.mitra.receivers.AlertReportReceiver;
import cyritix.droid.mitra.receivers.ScheduledAlertReceiver;
import cyritix.droid.mitra.util.Commons;
import cyritix.droid.mitra.util.DatabaseHelper;
import cyritix.droid.mitra.util.Prop;
import cyritix.droid.mitra.util.model.ScheduledAlert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Handles the three stages of a scheduled alert: 10 and 5 minutes before it (a notification and
 * the next stage's alarm) and the alert time itself (a notification and the ringtone).
 */
public class ProcessAlertService extends IntentService {

    private static final String ACTION_TEN_MINS = "cyritix.droid.mitra.services.action.TEN_MINS";
    private static final String ACTION_FIVE_MINS = "cyritix.droid.mitra.services.action.FIVE_MINS";
    private static final String ACTION_ZERO_MINS = "cyritix.droid.mitra.services.action.ZERO_MINS";

    private static final String EXTRA_ALERT_ID = "cyritix.droid.mitra.services.extra.ALERT_ID";

    private static final String CHANNEL_ID = "scheduled_alerts";

    /**
     * Added to the alert id for the next stage's alarm, so the alert's own (maybe repeating) alarm
     * under its id is not replaced.
     */
    private static final int NEXT_STAGE_REQUEST_OFFSET = 100000;

    public ProcessAlertService() {
        super("ProcessAlertService");
    }

    /**
     * The alert is due in 10 minutes.
     */
    public static void startActionTenMins(Context context, int alertId) {
        startAction(context, ACTION_TEN_MINS, alertId);
    }

    /**
     * The alert is due in 5 minutes.
     */
    public static void startActionFiveMins(Context context, int alertId) {
        startAction(context, ACTION_FIVE_MINS, alertId);
    }

    /**
     * The alert is due now.
     */
    public static void startActionZeroMins(Context context, int alertId) {
        startAction(context, ACTION_ZERO_MINS, alertId);
    }

    private static void startAction(Context context, String action, int alertId) {
        Intent intent = new Intent(context, ProcessAlertService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_ALERT_ID, alertId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DatabaseHelper.getInstance(this).openDatabase();
        ScheduledAlert alert = DatabaseHelper.getInstance(this)
                .getAlert(intent.getIntExtra(EXTRA_ALERT_ID, 0));
        if (alert == null) {
            return;
        }

        String action = intent.getAction();
        Log.e(getClass().getSimpleName(), action + " for alert " + alert.getId());
        if (ACTION_TEN_MINS.equals(action)) {
            showNotification(alert, alert.getName() + " is due in 10 minutes (at "
                    + alert.getTime() + ")");
            Calendar calendar = getAlertTime(alert);
            calendar.add(Calendar.MINUTE, -5);
            setNextAlarm(alert, Prop.ALERT_TYPE_FIVE, calendar.getTimeInMillis());
        } else if (ACTION_FIVE_MINS.equals(action)) {
            showNotification(alert, alert.getName() + " is due in 5 minutes (at "
                    + alert.getTime() + ")");
            setNextAlarm(alert, Prop.ALERT_TYPE_ZERO, getAlertTime(alert).getTimeInMillis());
        } else if (ACTION_ZERO_MINS.equals(action)) {
            showNotification(alert, alert.getName() + " is due now");
            playRingtone(alert);
            if (!alert.isRepeat()) {
                DatabaseHelper.getInstance(this).setAlertFinished(alert);
            }
        }
    }

    /**
     * The next time the alert is due: today at its time, or tomorrow when that minute is not
     * ahead. Only used before the alert time, so the time is still ahead.
     */
    private Calendar getAlertTime(ScheduledAlert alert) {
        Calendar calendar = Calendar.getInstance();
        try {
            Date parsed = new SimpleDateFormat("hh:mm aa").parse(alert.getTime());
            calendar.set(Calendar.HOUR_OF_DAY, parsed.getHours());
            calendar.set(Calendar.MINUTE, parsed.getMinutes());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return Commons.nextOccurrence(calendar);
    }

    /**
     * Sets a one-shot alarm for ScheduledAlertReceiver with the next stage's type.
     */
    private void setNextAlarm(ScheduledAlert alert, int alertType, long triggerAtMillis) {
        Intent intent = new Intent(this, ScheduledAlertReceiver.class);
        intent.putExtra("alert_id", alert.getId());
        intent.putExtra("alert_type", alertType);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                alert.getId() + NEXT_STAGE_REQUEST_OFFSET, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }

    /**
     * Posts the alert's notification under its id, with a "Send SMS" action for
     * AlertReportReceiver.
     */
    private void showNotification(ScheduledAlert alert, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "Scheduled alerts", NotificationManager.IMPORTANCE_HIGH));
        }

        Intent reportIntent = new Intent(this, AlertReportReceiver.class);
        reportIntent.putExtra("alert_id", alert.getId());
        PendingIntent reportPendingIntent = PendingIntent.getBroadcast(this, alert.getId(),
                reportIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentTitle(alert.getName())
                .setContentText(text)
                .setAutoCancel(true)
                .addAction(android.R.drawable.ic_dialog_email, "Send SMS", reportPendingIntent);

        NotificationManagerCompat.from(this).notify(alert.getId(), builder.build());
    }

    /**
     * Plays the alert's ringtone once, if it has one.
     */
    private void playRingtone(ScheduledAlert alert) {
        if (TextUtils.isEmpty(alert.getRingtone())) {
            return;
        }
        Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(alert.getRingtone()));
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
