/*
 * Starts a new data download task each time the broadcast arrives, passing null as its second
 * argument.
 */
package cyritix.droid.mitra.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cyritix.droid.mitra.util.DownloadDataTask;

public class DataSyncReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new DownloadDataTask(context, null).execute();
    }
}
