/*
 * Handles a broadcast carrying an alert id. It loads that scheduled alert, clears its notification
 * and opens an SMS chooser addressed to the alert's contacts with an empty body. Nothing happens
 * if no alert matches the id.
 */
package cyritix.droid.mitra.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import cyritix.droid.mitra.util.DatabaseHelper;
import cyritix.droid.mitra.util.model.AlertContact;
import cyritix.droid.mitra.util.model.ScheduledAlert;

public class AlertReportReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("alert_id", 0);

        // The database is opened before the lookup, and an intent without alert_id looks up id 0.
        DatabaseHelper.getInstance(context).openDatabase();
        ScheduledAlert scheduledAlert = DatabaseHelper.getInstance(context).getAlert(id);

        if (scheduledAlert != null) {

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.cancel(scheduledAlert.getId());

            String phoneNos = "";

            if (scheduledAlert.getContacts() != null) {

                String delimiter = "; ";
                // On devices from one manufacturer the numbers are separated by a comma instead of
                // a semicolon before they are handed to the SMS app.
                if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
                    delimiter = ", ";

                }

                for (AlertContact alertContact : scheduledAlert.getAlertContacts()) {
                    // Every number is followed by the delimiter, so contacts 111 and 222 give
                    // "111; 222; ".
                    phoneNos += alertContact.getPhone() + delimiter;
                }
            }

            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:" + phoneNos));
            sendIntent.putExtra("sms_body", "");
            sendIntent.putExtra("address", phoneNos);
            Log.e("Phone Nos: ", phoneNos);

            Intent chooser = Intent.createChooser(sendIntent, "Choose SMS App");
            // NEW_TASK is needed because the chooser is started from a receiver's context rather
            // than from an activity.
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(chooser);
        }
    }
}
