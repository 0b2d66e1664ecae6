/*
 * Stops the background video recording service when its broadcast arrives, such as the delayed
 * alarm set by PowerButtonPressReceiver.
 */
package cyritix.droid.mitra.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cyritix.droid.mitra.services.BackgroundVideoRecorder;

public class StopVideoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, BackgroundVideoRecorder.class));
    }
}
