/*
 * Counts broadcasts that arrive less than three seconds apart. On the fifth such broadcast it
 * vibrates and starts the emergency flow: when video is enabled, a video recording that a later
 * alarm stops; otherwise an emergency message at once. The count and the last press time live in
 * static fields of Prop.
 */
package cyritix.droid.mitra.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;

import cyritix.droid.mitra.services.BackgroundVideoRecorder;
import cyritix.droid.mitra.services.SendMessageIntentService;
import cyritix.droid.mitra.util.Commons;
import cyritix.droid.mitra.util.Prop;

public class PowerButtonPressReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // For example, presses at 0, 2, 4, 6 and 8 seconds reach a count of 5, while a gap of 3
        // seconds or more restarts the count at 1.
        if (System.currentTimeMillis() - Prop.LAST_PRESS_MILLISEC < 3000) {
            Prop.PRESS_COUNT += 1;
        } else {
            Prop.PRESS_COUNT = 1;
        }

        Prop.LAST_PRESS_MILLISEC = System.currentTimeMillis();

        Log.e(getClass().getSimpleName(), "Power button press count: " + Prop.PRESS_COUNT);

        // The test is for equality, so a sixth quick press does not trigger again.
        if (Prop.PRESS_COUNT == 5) {

            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(1000);

            if (Commons.isVideoEnabled(context)) {
                Intent videoIntent = new Intent(context, BackgroundVideoRecorder.class);
                context.startService(videoIntent);

                // Stop the recorder after 12 seconds
                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 5555, new Intent(context,
                        StopVideoReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

                manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Prop.VIDEO_INTERVAL,
                        pendingIntent);

            } else {
                SendMessageIntentService.startActionEmergency(context);
            }
        }
    }
}
