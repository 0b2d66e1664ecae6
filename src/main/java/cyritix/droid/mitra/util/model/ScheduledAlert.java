/*
 * Parcelable model of a scheduled alert: an id, a name, a time string, a ringtone, a contacts JSON
 * string, an enabled flag, seven weekday flags and finished and repeat flags. Derived helpers read
 * these fields. isEnabledToday checks today's weekday flag, getRepeatDays builds a day label,
 * getTimeSpan shrinks the AM/PM part for display, and getFutureTime turns the time into relative
 * text. The Parcel constructor and writeToParcel must read and write the fields in the same order.
 */
package cyritix.droid.mitra.util.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cyritix.droid.mitra.util.Commons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduledAlert implements Parcelable {
    int id;
    /**
     * time is expected in "hh:mm aa" form, because getFutureTime parses it with that pattern and
     * getTimeSpan spans characters 5 to 8. contacts holds a JSON array of AlertContact.
     */
    String name, time, ringtone, contacts;
    boolean isEnabled, isMon, isTue, isWed, isThu, isFri, isSat, isSun,isFinished, isRepeat;
    /**
     * Selection state is not written to the Parcel, so it resets to false on any alert rebuilt
     * from a Parcel.
     */
    boolean isSelected = false;

    public ScheduledAlert() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public String getContacts() {
        return contacts;
    }

    /**
     * Parses the contacts JSON with Gson each time it is called; a null contacts string gives
     * null, and every call returns a new list.
     */
    public ArrayList<AlertContact> getAlertContacts() {
        return new Gson().fromJson(contacts, new TypeToken<List<AlertContact>>() {}.getType());
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public SpannableStringBuilder getTimeSpan() {
        // For "07:30 PM" (8 characters), characters 5 to 7, " PM", are drawn at 9
        // density-independent pixels. A time shorter than 8 characters makes setSpan throw.
        SpannableStringBuilder ssb = new SpannableStringBuilder(time);
        AbsoluteSizeSpan ssSpan = new AbsoluteSizeSpan(9,true);
        ssb.setSpan(ssSpan,5,8,0);
        return ssb;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean isMon() {
        return isMon;
    }

    public void setIsMon(boolean isMon) {
        this.isMon = isMon;
    }

    public boolean isTue() {
        return isTue;
    }

    public void setIsTue(boolean isTue) {
        this.isTue = isTue;
    }

    public boolean isWed() {
        return isWed;
    }

    public void setIsWed(boolean isWed) {
        this.isWed = isWed;
    }

    public boolean isThu() {
        return isThu;
    }

    public void setIsThu(boolean isThu) {
        this.isThu = isThu;
    }

    public boolean isFri() {
        return isFri;
    }

    public void setIsFri(boolean isFri) {
        this.isFri = isFri;
    }

    public boolean isSat() {
        return isSat;
    }

    public void setIsSat(boolean isSat) {
        this.isSat = isSat;
    }

    public boolean isSun() {
        return isSun;
    }

    public void setIsSun(boolean isSun) {
        this.isSun = isSun;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setIsFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    public boolean isEnabledToday() {
        boolean isEnabledToday = false;
        // Uses the device's default time zone and locale calendar, then maps the current weekday
        // to its matching flag.
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.SUNDAY:
                isEnabledToday = isSun;
                break;
            case Calendar.MONDAY:
                isEnabledToday = isMon;
                break;
            case Calendar.TUESDAY:
                isEnabledToday = isTue;
                break;
            case Calendar.WEDNESDAY:
                isEnabledToday = isWed;
                break;
            case Calendar.THURSDAY:
                isEnabledToday = isThu;
                break;
            case Calendar.FRIDAY:
                isEnabledToday = isFri;
                break;
            case Calendar.SATURDAY:
                isEnabledToday = isSat;
                break;
        }
        return  isEnabledToday;
    }
    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
    public boolean isRepeat() {
        return isRepeat;
    }

    public void setIsRepeat(boolean isRepeat) {
        this.isRepeat = isRepeat;
    }

    public String getRepeatDays() {
        // For example, Monday and Friday give "Mon, Fri, ", and the trim below removes the
        // trailing ", " to give "Mon, Fri".
        String days = "";
        days+=isMon?"Mon, ":"";
        days+=isTue?"Tue, ":"";
        days+=isWed?"Wed, ":"";
        days+=isThu?"Thu, ":"";
        days+=isFri?"Fri, ":"";
        days+=isSat?"Sat, ":"";
        days+=isSun?"Sun, ":"";
        // With no day set the string has no comma and stays empty, so the substring cannot go
        // negative.
        if(days.contains(","))
            days = days.substring(0,days.length()-2);
        return days;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; each boolean comes back from a
     * byte, where any nonzero value is true.
     */
    protected ScheduledAlert(Parcel in) {
        id = in.readInt();
        name = in.readString();
        time = in.readString();
        ringtone = in.readString();
        contacts = in.readString();
        isEnabled = in.readByte() != 0;
        isMon = in.readByte() != 0;
        isTue = in.readByte() != 0;
        isWed = in.readByte() != 0;
        isThu = in.readByte() != 0;
        isFri = in.readByte() != 0;
        isSat = in.readByte() != 0;
        isSun = in.readByte() != 0;
        isFinished = in.readByte() != 0;
        isRepeat = in.readByte() != 0;
    }

    /**
     * Android uses CREATOR to rebuild alerts from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<ScheduledAlert> CREATOR = new Creator<ScheduledAlert>() {
        @Override
        public ScheduledAlert createFromParcel(Parcel in) {
            return new ScheduledAlert(in);
        }

        @Override
        public ScheduledAlert[] newArray(int size) {
            return new ScheduledAlert[size];
        }
    };

    public String getFutureTime(Context context) {
        try {
            // The pattern parses with the default locale, so the AM/PM marker in time must match
            // that locale's markers, or parsing fails and an empty string is returned.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
            Date parsed = sdf.parse(time);
            Calendar calendar = Calendar.getInstance();
            // Copies the parsed hour (24-hour, so "07:30 PM" gives 19) and minute onto today's
            // date; seconds and milliseconds keep their current values.
            calendar.set(Calendar.HOUR_OF_DAY,parsed.getHours());
            calendar.set(Calendar.MINUTE,parsed.getMinutes());
            // Commons.nextOccurrence supplies the target instant. The text is relative to now at
            // minute resolution, and the flags allow a date and time to be shown.
            CharSequence text = DateUtils.getRelativeTimeSpanString(Commons.nextOccurrence(calendar).getTimeInMillis(),
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
            );
            return text.toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        /*:id, name, time, ringtone, contacts
        isEnabled, isMon, isTue, isWed, isThu, isFri, isSat, isSun, isFinished, isRepeat*/
        dest.writeInt(id);
        // Write order must match the Parcel constructor field for field. Each boolean is stored as
        // a byte, 1 or 0, and isSelected is left out.
        dest.writeString(name);
        dest.writeString(time);
        dest.writeString(ringtone);
        dest.writeString(contacts);
        dest.writeByte((byte) (isEnabled ? 1 : 0));
        dest.writeByte((byte) (isMon ? 1 : 0));
        dest.writeByte((byte) (isTue ? 1 : 0));
        dest.writeByte((byte) (isWed ? 1 : 0));
        dest.writeByte((byte) (isThu ? 1 : 0));
        dest.writeByte((byte) (isFri ? 1 : 0));
        dest.writeByte((byte) (isSat ? 1 : 0));
        dest.writeByte((byte) (isSun ? 1 : 0));
        dest.writeByte((byte) (isFinished ? 1 : 0));
        dest.writeByte((byte) (isRepeat ? 1 : 0));
    }
}
