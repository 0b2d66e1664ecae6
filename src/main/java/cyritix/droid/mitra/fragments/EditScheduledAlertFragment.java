/*
 * Lets the user create or edit a scheduled alert: a name, a clock time picked through a
 * TimePickerDialog, an enabled flag, a repeat flag with per-weekday boxes, and contacts plus a
 * ringtone chosen in SettingsScheduledAlertActivity. The is_edit argument read in onCreate decides
 * whether onCreateView loads an existing ScheduledAlert from the alert argument or starts a blank
 * one with the default notification ringtone. On OK the form is copied into that alert and saved
 * through DatabaseHelper. A broadcast to ScheduledAlertReceiver is then scheduled with
 * AlarmManager, firing ten, five or zero minutes ahead of the chosen time depending on how much
 * lead time remains.
 */
package cyritix.droid.mitra.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cyritix.droid.mitra.R;
import cyritix.droid.mitra.activities.SettingsScheduledAlertActivity;
import cyritix.droid.mitra.receivers.ScheduledAlertReceiver;
import cyritix.droid.mitra.util.Commons;
import cyritix.droid.mitra.util.DatabaseHelper;
import cyritix.droid.mitra.util.Prop;
import cyritix.droid.mitra.util.model.ScheduledAlert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditScheduledAlertFragment extends Fragment {
    /**
     * Set from the is_edit argument; true means alert was supplied by the caller and OK updates
     * it, false means OK inserts a new row.
     */
    boolean isEdit = false;

    TextView tvTime;
    EditText etName;
    SimpleDateFormat mFormatter;
    /**
     * Only its hour and minute are meaningful; its date part is the day it was created, and
     * setUpAlarm builds the trigger time from it rather than from the shown text.
     */
    Date alertTime;
    CheckBox cbState;
    CheckBox cbMon;
    CheckBox cbTue;
    CheckBox cbWed;
    CheckBox cbThu;
    CheckBox cbFri;
    CheckBox cbSat;
    CheckBox cbSun;
    CheckBox cbRepeateState;

    /**
     * updateAlert writes this into alert, so it must be non-null before OK is pressed; it is set
     * on creation, by updateViews in edit mode, and by onActivityResult.
     */
    Uri ringtoneUri;
    ScheduledAlert alert;
    CompoundButton.OnCheckedChangeListener onRepeatStateChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateRepeatCheckbox(isChecked);
        }
    };
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, the interval for repeating alarms; it fits in an int.
     */
    private static final int ONE_DAY_INTERVAL  = 1000 * 60 * 60 * 24;
    View.OnClickListener onTimePickClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Commons.closeKeyPad(v);
            // The picker opens on the current alertTime in 12-hour mode; on confirm only the hour
            // and minute change and the time label is reformatted.
            new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    alertTime.setHours(hourOfDay);
                    alertTime.setMinutes(minute);
                    udpateTime();
                }
            }, alertTime.getHours(), alertTime.getMinutes(), false).show();
        }
    };

    View.OnClickListener onCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Commons.closeKeyPad(v);
            getActivity().onBackPressed();
        }
    };
    View.OnClickListener onOkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Commons.closeKeyPad(v);
            // A blank name stops the save before anything is written or scheduled.
            if(etName.getText().toString().equalsIgnoreCase("")){
                 Toast.makeText(getActivity(),"Name cannot be empty",Toast.LENGTH_SHORT).show();
                return;
            }
            updateAlert();
            if (isEdit) {
                if (!DatabaseHelper.getInstance(getActivity()).updateAlert(alert)) {
                    Toast.makeText(getActivity(), "Unable to Update new alert details", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getActivity(), "Alert details modified successfully", Toast.LENGTH_SHORT).show();
                setUpAlarm();
            } else {
               // createAlert returns -1 on failure; otherwise the new row id is stored in alert
               // before setUpAlarm, because the alarm uses that id both as the PendingIntent
               // request code and as the alert_id extra.
               long id= DatabaseHelper.getInstance(getActivity()).createAlert(alert);
                if (id == -1) {
                    Toast.makeText(getActivity(), "Unable to Add alert details", Toast.LENGTH_SHORT).show();
                    return;
                }
                alert.setId((int) id);
                Toast.makeText(getActivity(), "New alert saved successfully", Toast.LENGTH_SHORT).show();
                setUpAlarm();
            }
            getActivity().onBackPressed();
        }
    };

    View.OnClickListener onMenuBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Commons.closeKeyPad(etName);
            getActivity().onBackPressed();
        }
    };

    View.OnClickListener onMenuSettingsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SettingsScheduledAlertActivity.class);
            intent.putExtra("alert_contacts", alert.getContacts());
            intent.putExtra("ringtone_uri", alert.getRingtone());
            // onActivityResult does not check request code 1111; any OK result updates the alert's
            // contacts and ringtone.
            startActivityForResult(intent, 1111);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            alert.setContacts(data.getStringExtra("alert_contacts"));
            // The returned ringtone also goes into ringtoneUri, because updateAlert copies
            // ringtoneUri over alert's ringtone on OK and would otherwise restore the old one.
            ringtoneUri = data.getParcelableExtra("ringtone_uri");
            alert.setRingtone(ringtoneUri.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the layout from resizing or panning when the keyboard appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        isEdit = getArguments().getBoolean("is_edit");
        alertTime = new Date();
        // "hh:mm aa" gives 12-hour text such as 07:05 PM; the same pattern parses stored times
        // back in edit mode, so the saved and parsed formats must match.
        mFormatter = new SimpleDateFormat("hh:mm aa");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_scheduled_alert, container, false);
        view.findViewById(R.id.btnOk).setOnClickListener(onOkClick);
        view.findViewById(R.id.btnClose).setOnClickListener(onCloseClick);
        view.findViewById(R.id.ivMenuBack).setOnClickListener(onMenuBackClick);
        view.findViewById(R.id.ivMenuSettings).setOnClickListener(onMenuSettingsClick);

        cbRepeateState = (CheckBox) view.findViewById(R.id.cbRepeat);
        cbRepeateState.setOnCheckedChangeListener(onRepeatStateChanged);
        cbMon = (CheckBox) view.findViewById(R.id.tvRepeatMon);
        cbTue = (CheckBox) view.findViewById(R.id.tvRepeatTue);
        cbWed = (CheckBox) view.findViewById(R.id.tvRepeatWed);
        cbThu = (CheckBox) view.findViewById(R.id.tvRepeatThu);
        cbFri = (CheckBox) view.findViewById(R.id.tvRepeatFri);
        cbSat = (CheckBox) view.findViewById(R.id.tvRepeatSat);
        cbSun = (CheckBox) view.findViewById(R.id.tvRepeatSun);

        cbState = (CheckBox) view.findViewById(R.id.cbState);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        etName = (EditText) view.findViewById(R.id.etEventName);
        tvTime.setOnClickListener(onTimePickClick);
        // Syncs the weekday boxes with the repeat box's initial state before any alert data is
        // loaded.
        updateRepeatCheckbox(cbRepeateState.isChecked());
        if (isEdit) {
            alert = getArguments().getParcelable("alert");
            try {
                // Only hour and minute are copied from the parsed time, so alertTime keeps today's
                // date; if the stored text cannot be parsed, alertTime stays at the current time.
                Date date = mFormatter.parse(alert.getTime());
                alertTime.setHours(date.getHours());
                alertTime.setMinutes(date.getMinutes());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            updateViews();
        } else {
            alert = new ScheduledAlert();
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            udpateTime();
        }
        return view;
    }

    /**
     * When repeat is off the weekday boxes are disabled and all cleared, so a non-repeating alert
     * is saved with no days set.
     */
    private void updateRepeatCheckbox(boolean isEnable) {
        cbMon.setEnabled(isEnable);
        cbTue.setEnabled(isEnable);
        cbWed.setEnabled(isEnable);
        cbThu.setEnabled(isEnable);
        cbFri.setEnabled(isEnable);
        cbSat.setEnabled(isEnable);
        cbSun.setEnabled(isEnable);
        if (!isEnable) {
            cbMon.setChecked(false);
            cbTue.setChecked(false);
            cbWed.setChecked(false);
            cbThu.setChecked(false);
            cbFri.setChecked(false);
            cbSat.setChecked(false);
            cbSun.setChecked(false);
        }
    }

    private void udpateTime() {
        tvTime.setText(mFormatter.format(alertTime));
    }

    /**
     * Copies the form into alert; the enabled flag ends up taken from cbState because that call
     * comes last, and the repeat flag comes from cbRepeateState.
     */
    private void updateAlert() {
        alert.setName(etName.getText().toString());
        alert.setTime(tvTime.getText().toString());
        alert.setIsEnabled(cbRepeateState.isChecked());
        alert.setIsMon(cbMon.isChecked());
        alert.setIsTue(cbTue.isChecked());
        alert.setIsWed(cbWed.isChecked());
        alert.setIsThu(cbThu.isChecked());
        alert.setIsFri(cbFri.isChecked());
        alert.setIsSat(cbSat.isChecked());
        alert.setIsSun(cbSun.isChecked());
        alert.setRingtone(ringtoneUri.toString());
        alert.setIsRepeat(cbRepeateState.isChecked());
        alert.setIsEnabled(cbState.isChecked());
    }

    private void updateViews() {
        etName.setText(alert.getName());
        tvTime.setText(alert.getTime());
        cbState.setChecked(alert.isEnabled());
        cbMon.setChecked(alert.isMon());
        cbTue.setChecked(alert.isTue());
        cbWed.setChecked(alert.isWed());
        cbThu.setChecked(alert.isThu());
        cbFri.setChecked(alert.isFri());
        cbSat.setChecked(alert.isSat());
        cbSun.setChecked(alert.isSun());
        // Set after the weekday boxes; if this changes the box's state, its listener then enables
        // or disables them to match, clearing them when repeat is off.
        cbRepeateState.setChecked(alert.isRepeat());
        ringtoneUri = Uri.parse(alert.getRingtone());
    }

    private void setUpAlarm() {
        // The trigger starts from alertTime with seconds zeroed and passes through
        // Commons.nextOccurrence. It is then moved earlier by the largest lead, 10 or 5 minutes,
        // that still lands more than 20 seconds after now.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(alertTime);
        calendar.set(Calendar.SECOND, 0);
        calendar = Commons.nextOccurrence(calendar);
        AlarmManager alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), ScheduledAlertReceiver.class);
        intent.putExtra("alert_id", alert.getId());
        // Clones are passed because both checks shift the calendar they receive. For a trigger of
        // 10:30: at 10:15 the ten-minute alarm fires at 10:20; at 10:22, 10:20 is past but 10:25
        // is 3 minutes ahead, so five; at 10:26 only zero remains, firing at 10:30.
        if (canSetTenMinuteAlert((Calendar) calendar.clone())) {
            calendar.add(Calendar.MINUTE, -10);
            intent.putExtra("alert_type", Prop.ALERT_TYPE_TEN);
            Log.e("Alarm Set for ", "TEN");
        } else if (canSetFiveMinuteAlert((Calendar) calendar.clone())) {
            calendar.add(Calendar.MINUTE, -5);
            intent.putExtra("alert_type", Prop.ALERT_TYPE_FIVE);
            Log.e("Alarm Set for ", "FIVE");
        } else {
            intent.putExtra("alert_type", Prop.ALERT_TYPE_ZERO);
            Log.e("Alarm Set for ", "ZERO");
        }
        // Using the alert id as the request code with FLAG_UPDATE_CURRENT makes saving the same
        // alert again reuse its PendingIntent with the new extras, so the new alarm replaces the
        // earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), alert.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alert.isRepeat()) {
            // Repeating alerts recur every 24 hours from the adjusted trigger, so later firings
            // keep the same lead and alert_type.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    ONE_DAY_INTERVAL, pendingIntent);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Moves the given calendar back 10 minutes in place and reports whether that moment is more
     * than 20 seconds after the current minute, with the seconds of now zeroed.
     */
    public boolean canSetTenMinuteAlert(Calendar calendar) {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.SECOND, 0);
        calendar.add(Calendar.MINUTE, -10);
        if (calendar.getTimeInMillis() - now.getTimeInMillis() > 20000L)
            return true;
        return false;
    }

    /**
     * Same test as canSetTenMinuteAlert with a 5-minute lead; it also shifts the given calendar in
     * place.
     */
    public boolean canSetFiveMinuteAlert(Calendar calendar) {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.SECOND, 0);
        calendar.add(Calendar.MINUTE, -5);
        if (calendar.getTimeInMillis() - now.getTimeInMillis() > 20000L)
            return true;
        return false;
    }

}
