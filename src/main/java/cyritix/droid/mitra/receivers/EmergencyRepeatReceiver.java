/*
 * Handles each repeat alarm of an emergency. While the shared counter allows it, another emergency
 * message is sent; past the limit the repeating alarm is cancelled and the counter reset.
 */
package cyritix.droid.mitra.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cyritix.droid.mitra.services.SendMessageIntentService;
import cyritix.droid.mitra.util.Prop;

public class EmergencyRepeatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Counting from 0, alarms at counts 0 through 3 send a message, which gives four sends;
        // the fifth alarm cancels instead.
        if (Prop.REPEATED_COUNT <= 3) {
            SendMessageIntentService.startActionEmergency(context);
            Prop.REPEATED_COUNT++;
        } else {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The request code and the target class must match the scheduling PendingIntent
            // for cancel to find it.
            manager.cancel(PendingIntent.getBroadcast(context,
                    SendMessageIntentService.REQUEST_EMERGENCY_REPEAT, new Intent(context,
                    EmergencyRepeatReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));

            Prop.REPEATED_COUNT = 0;
        }
    }
}
