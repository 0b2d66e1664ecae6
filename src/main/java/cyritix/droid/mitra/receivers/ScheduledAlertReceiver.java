/*
 * Runs when a scheduled alert's alarm fires. It loads the alert by the id in the intent and, if
 * the alert is enabled and due, starts the processing service action for the alert type in the
 * intent: ten, five or zero minutes. Context and alert are kept in fields so that processAlert can
 * use them.
 */
package cyritix.droid.mitra.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.Intent;

import cyritix.droid.mitra.services.ProcessAlertService;
import cyritix.droid.mitra.util.DatabaseHelper;
import cyritix.droid.mitra.util.Prop;
import cyritix.droid.mitra.util.model.ScheduledAlert;

public class ScheduledAlertReceiver extends BroadcastReceiver {

    ScheduledAlert scheduledAlert;
    int alertType;
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        DatabaseHelper.getInstance(context).openDatabase();

        int id = intent.getIntExtra("alert_id", 0);

        scheduledAlert = DatabaseHelper.getInstance(context).getAlert(id);

        if (scheduledAlert != null) {

            if (scheduledAlert.isEnabled()) {

                // process a repeating alert that is enabled today,
                // or a one-shot alert that is not finished yet
                if (scheduledAlert.isRepeat() ? scheduledAlert.isEnabledToday()
                        : !scheduledAlert.isFinished()) {

                    // A missing alert_type gives -1, which matches no case in processAlert, so
                    // nothing is started.
                    alertType = intent.getIntExtra("alert_type", -1);
                    processAlert();
                }
            }
        }
    }

    private void processAlert() {

        switch (alertType) {
            case Prop.ALERT_TYPE_TEN:
                ProcessAlertService.startActionTenMins(mContext, scheduledAlert.getId());
                break;
            case Prop.ALERT_TYPE_FIVE:
                ProcessAlertService.startActionFiveMins(mContext, scheduledAlert.getId());
                break;
            case Prop.ALERT_TYPE_ZERO:
                ProcessAlertService.startActionZeroMins(mContext, scheduledAlert.getId());
                break;
        }
    }
}
