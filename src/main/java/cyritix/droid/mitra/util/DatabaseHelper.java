/*
 * SQLite storage for two tables in mitra.db. The profile table holds the user's own profile (type
 * 1) alongside emergency contacts (any other type), keyed by phone. The alert table holds
 * scheduled alerts with an auto-increment id and per-weekday repeat flags stored as 0/1 integers.
 * Callers take the shared instance from getInstance and must call openDatabase before any query or
 * write, because only that call sets db. closeDatabase ends the session. The sel and selArgs
 * fields are rebuilt by each method before use, so nothing carries over between calls.
 */
package cyritix.droid.mitra.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cyritix.droid.mitra.util.model.Profile;
import cyritix.droid.mitra.util.model.ScheduledAlert;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    //Constants
    private final static String DB_NAME = "mitra.db";
    /**
     * Table names; onUpgrade uses them and must match the names created in onCreate.
     */
    private final static String TB_PROFILE = "profile";
    private final static String TB_ALERT ="alert";

    /**
     * Shared instance handed out by getInstance; openDatabase opens its connection from this
     * instance.
     */
    private static DatabaseHelper databaseHelper;
    /**
     * Set only by openDatabase; every query and write goes through it, so it is null until
     * openDatabase runs.
     */
    private SQLiteDatabase db;

    //Selections and Selection arguments
    private String sel;
    /**
     * Bound to the ? placeholders in sel by the methods that use placeholders; the methods that
     * inline ids leave it unused.
     */
    private String[] selArgs;

    /**
     * Constructor
     */
    public DatabaseHelper(Context context) {
        // Schema version 1; raising it runs onUpgrade, which drops both tables.
        super(context, DB_NAME, null, 1);
    }

    /**
     * Provides SingleTon instance.
     */
    public static DatabaseHelper getInstance(Context context) {
        // The first context passed here is kept; contexts passed on later calls are ignored.
        if (databaseHelper == null)
            databaseHelper = new DatabaseHelper(context);
        return databaseHelper;
    }

    /**
     * Checks for DatabaseHelper instance and creates writable database.
     */
    public void openDatabase() {
        // Does nothing until getInstance has created the shared instance. It reopens only when db
        // is missing or closed, so repeated calls reuse one connection.
        if (databaseHelper != null) {
            if (db == null || !db.isOpen()) {
                db = databaseHelper.getWritableDatabase();
            }
        }
    }

    /**
     * Closes the database.
     */
    public void closeDatabase() {
        // Requires an earlier openDatabase, since db is null before then.
        if (db.isOpen())
            db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Phone is the primary key and unique, so two profiles cannot share a number; photo holds
        // raw image bytes.
        db.execSQL("CREATE TABLE `profile` (\n" +
                "\t`phone`\tTEXT NOT NULL UNIQUE,\n" +
                "\t`name`\tTEXT,\n" +
                "\t`telno`\tTEXT,\n" +
                "\t`address1`\tTEXT,\n" +
                "\t`address2`\tTEXT,\n" +
                "\t`city`\tTEXT,\n" +
                "\t`pincode`\tTEXT,\n" +
                "\t`email`\tTEXT,\n" +
                "\t`type`\tINTEGER,\n" +
                "\t`photo`\tBLOB,\n" +
                "\tPRIMARY KEY(phone)\n" +
                ");");
        // Boolean flags are INTEGER columns holding 0 or 1. Contacts and time are free text,
        // stored exactly as the ScheduledAlert gives them.
        db.execSQL("CREATE TABLE `alert` (\n" +
                "\t`id`\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "\t`name`\tTEXT,\n" +
                "\t`time`\tTEXT,\n" +
                "\t`is_enabled`\tINTEGER,\n" +
                "\t`is_repeat_mon`\tINTEGER,\n" +
                "\t`is_repeat_tue`\tINTEGER,\n" +
                "\t`is_repeat_wed`\tINTEGER,\n" +
                "\t`is_repeat_thu`\tINTEGER,\n" +
                "\t`is_repeat_fri`\tINTEGER,\n" +
                "\t`is_repeat_sat`\tINTEGER,\n" +
                "\t`is_repeat_sun`\tINTEGER,\n" +
                "\t`ringtone_uri`\tTEXT,\n" +
                "\t`is_finished`\tINTEGER,\n" +
                "\t`is_repeat`\tINTEGER,\n" +
                "\t`contacts`\tTEXT\n" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all profiles and alerts, then recreates empty tables through
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TB_PROFILE);
        db.execSQL("DROP TABLE IF EXISTS " + TB_ALERT);
        onCreate(db);
    }

    public boolean isProfileSet() {
        Cursor c = null;
        // True when at least one row has type 1, meaning the user's own profile exists.
        sel = ProfileCollumns.TYPE + " = ?";
        selArgs = new String[]{"1"};
        try {
            c = db.query(TB_PROFILE, null, sel, selArgs, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isProfilePresent = c.moveToFirst();
        c.close();
        return isProfilePresent;
    }

    /**
     * Creates the user profile
     */
    public boolean createProfile(Profile profile) {
        ContentValues values = new ContentValues();
        values.put(ProfileCollumns.NAME, profile.getName());
        values.put(ProfileCollumns.PHONE, profile.getPhone());
        values.put(ProfileCollumns.TEL_NO, profile.getTelno());
        values.put(ProfileCollumns.ADD1, profile.getAdd1());
        values.put(ProfileCollumns.ADD2, profile.getAdd2());
        values.put(ProfileCollumns.CITY, profile.getCity());
        values.put(ProfileCollumns.PINCODE, profile.getPincode());
        values.put(ProfileCollumns.EMAIL, profile.getEmail());
        values.put(ProfileCollumns.PHOTO, profile.getPhotoBytes());
        values.put(ProfileCollumns.TYPE, profile.getType());
        // insert returns -1 when the row can't be added, for example when the phone already
        // exists, so false signals a duplicate or other failure.
        long id = db.insert(TB_PROFILE, null, values);
        return id != -1;
    }

    /**
     * Updates the user profile.
     */
    public boolean updateProfile(Profile profile, String prevPhone) {
        boolean updated = false;
        // Rows are matched by the old phone, so the phone column itself can be changed. The type
        // column is not written and keeps its stored value.
        sel = ProfileCollumns.PHONE + " = ?";
        selArgs = new String[]{String.valueOf(prevPhone)};
        ContentValues values = new ContentValues();
        values.put(ProfileCollumns.NAME, profile.getName());
        values.put(ProfileCollumns.PHONE, profile.getPhone());
        values.put(ProfileCollumns.TEL_NO, profile.getTelno());
        values.put(ProfileCollumns.ADD1, profile.getAdd1());
        values.put(ProfileCollumns.ADD2, profile.getAdd2());
        values.put(ProfileCollumns.CITY, profile.getCity());
        values.put(ProfileCollumns.PINCODE, profile.getPincode());
        values.put(ProfileCollumns.EMAIL, profile.getEmail());
        values.put(ProfileCollumns.PHOTO, profile.getPhotoBytes());
        // Stays 0 if the new phone collides with another row; the constraint error is logged and
        // the method returns false.
        int _id = 0;
        try {
            _id = db.update(TB_PROFILE, values, sel, selArgs);
        } catch (SQLiteConstraintException e) {
            Log.e("Test", e.toString());
        }
        if (_id > 0)
            updated = true;
        return updated;
    }

    public void deleteProfiles(ArrayList<String> profiles) {
        // Builds one ? per phone; for two phones sel becomes "phone IN (?,?)" after the trailing
        // comma is cut. Expects at least one entry.
        sel = ProfileCollumns.PHONE + " IN (";
        selArgs = new String[profiles.size()];
        int index = 0;
        for (String id :
                profiles) {
            sel = sel + "?" + ",";
            selArgs[index++] = String.valueOf(id);
        }
        // Drops the comma left after the last placeholder.
        sel = sel.substring(0, sel.length()-1);
        sel = sel + ")";
        db.delete(TB_PROFILE, sel, selArgs);
    }

    /**
     * Fetches the user profile
     */
    public Profile getUserProfile() {
        // Returns the first row with type 1, or null if none exists.
        sel = ProfileCollumns.TYPE + " = 1";
        Cursor c = db.query(TB_PROFILE, null, sel, null, null, null, null);
        Profile profile = null;
        if (c.moveToFirst())
            profile = getProfileFromCursor(c);
        c.close();

        return profile;
    }

    public Profile getProfile(String profileId) {
        sel = ProfileCollumns.PHONE + " = ?";
        selArgs = new String[]{String.valueOf(profileId)};
        Cursor c = db.query(TB_PROFILE, null, sel, selArgs, null, null, null);
        Profile profile = null;
        if (c.moveToFirst())
            profile = getProfileFromCursor(c);
        c.close();

        return profile;
    }

    /**
     * Fetch the contacts existing(not the user profile).
     */
    public ArrayList<Profile> getEmergencyContacts() {
        ArrayList<Profile> profiles = new ArrayList<>();
        // Every row that is not the user's own profile, in the order SQLite returns them.
        sel = ProfileCollumns.TYPE + " <> 1";
        Cursor c = db.query(TB_PROFILE, null, sel, null, null, null, null);
        // On an empty result isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        c.moveToFirst();
        while (!c.isAfterLast()){
            profiles.add(getProfileFromCursor(c));
            c.moveToNext();
        }
        c.close();
        return profiles;
    }

    /**
     * Creates the alert
     */
    public long createAlert(ScheduledAlert alert){
        ContentValues values = new ContentValues();
        values.put(AlertCollumns.NAME, alert.getName());
        values.put(AlertCollumns.TIME, alert.getTime());
        values.put(AlertCollumns.IS_ENABLED, alert.isEnabled());
        values.put(AlertCollumns.REPEAT_MON, alert.isMon());
        values.put(AlertCollumns.REPEAT_TUE, alert.isTue());
        values.put(AlertCollumns.REPEAT_WED, alert.isWed());
        values.put(AlertCollumns.REPEAT_THU, alert.isThu());
        values.put(AlertCollumns.REPEAT_FRI, alert.isFri());
        values.put(AlertCollumns.REPEAT_SAT, alert.isSat());
        values.put(AlertCollumns.REPEAT_SUN, alert.isSun());
        values.put(AlertCollumns.RINGTONE, alert.getRingtone());
        values.put(AlertCollumns.CONTACTS, alert.getContacts());
        // New alerts always start unfinished; the returned value is the new row id, or -1 if the
        // insert failed.
        values.put(AlertCollumns.FINISHED, 0);
        values.put(AlertCollumns.REPEAT, alert.isRepeat());

        return db.insert(TB_ALERT, null, values);
    }

    public boolean updateAlert(ScheduledAlert alert) {
        // The id is written straight into the WHERE clause instead of a placeholder; true means at
        // least one row changed.
        sel = AlertCollumns.ID + " = " + alert.getId();
        ContentValues values = new ContentValues();
        values.put(AlertCollumns.NAME, alert.getName());
        values.put(AlertCollumns.TIME, alert.getTime());
        values.put(AlertCollumns.IS_ENABLED, alert.isEnabled());
        values.put(AlertCollumns.REPEAT_MON, alert.isMon());
        values.put(AlertCollumns.REPEAT_TUE, alert.isTue());
        values.put(AlertCollumns.REPEAT_WED, alert.isWed());
        values.put(AlertCollumns.REPEAT_THU, alert.isThu());
        values.put(AlertCollumns.REPEAT_FRI, alert.isFri());
        values.put(AlertCollumns.REPEAT_SAT, alert.isSat());
        values.put(AlertCollumns.REPEAT_SUN, alert.isSun());
        values.put(AlertCollumns.RINGTONE, alert.getRingtone());
        values.put(AlertCollumns.CONTACTS, alert.getContacts());
        // Saving an alert resets its finished flag to 0, so an edited alert counts as pending
        // again.
        values.put(AlertCollumns.FINISHED, 0);
        values.put(AlertCollumns.REPEAT, alert.isRepeat());
        int i = db.update(TB_ALERT, values, sel, null);
        return i > 0;
    }

    public boolean setAlertFinished(ScheduledAlert alert) {
        sel = AlertCollumns.ID + " = " + alert.getId();
        ContentValues values = new ContentValues();
        // Touches only is_finished; every other column keeps its stored value.
        values.put(AlertCollumns.FINISHED, 1);
        int i = db.update(TB_ALERT, values, sel, null);
        return i > 0;
    }

    public void deleteAlerts(ArrayList<Integer> alerts) {
        // Ids are inlined as numbers: [3, 7] gives "id IN (3,7)" after the trailing comma is cut.
        // Expects at least one id.
        sel = AlertCollumns.ID + " IN (";
        for (Integer id :
                alerts) {
            sel = sel + id + ",";
        }
        sel = sel.substring(0, sel.length()-1);
        sel = sel + ")";
        db.delete(TB_ALERT, sel, null);
    }

    public ScheduledAlert getAlert(int alertId) {
        // Returns null when no row has this id.
        sel = AlertCollumns.ID + " = " + alertId;
        Cursor c = db.query(TB_ALERT, null, sel, null, null, null, null);
        ScheduledAlert alert = null;
        if (c.moveToFirst())
            alert = getAlertFromCursor(c);
        c.close();

        return alert;
    }

    public ArrayList<ScheduledAlert> getAllAlerts() {
        ArrayList<ScheduledAlert> alerts = new ArrayList<>();
        // A null selection reads every alert, finished or not.
        Cursor c = db.query(TB_ALERT, null, null, null, null, null, null);
        c.moveToFirst();
        while (!c.isAfterLast()){
            alerts.add(getAlertFromCursor(c));
            c.moveToNext();
        }
        c.close();
        return alerts;
    }

    private ScheduledAlert getAlertFromCursor(Cursor c) {
        ScheduledAlert alert = new ScheduledAlert();
        // Columns are looked up by name, so the cursor must come from a query that returns these
        // columns; the null projection used here returns all of them. Each flag is true only when
        // stored as exactly 1.
        alert.setId(c.getInt(c.getColumnIndex(AlertCollumns.ID)));
        alert.setName(c.getString(c.getColumnIndex(AlertCollumns.NAME)));
        alert.setTime(c.getString(c.getColumnIndex(AlertCollumns.TIME)));
        alert.setIsEnabled(c.getInt(c.getColumnIndex(AlertCollumns.IS_ENABLED)) == 1);
        alert.setIsMon(c.getInt(c.getColumnIndex(AlertCollumns.REPEAT_MON)) == 1);
        alert.setIsTue(c.getInt(c.getColumnIndex(AlertCollumns.REPEAT_TUE)) == 1);
        alert.setIsWed(c.getInt(c.getColumnIndex(AlertCollumns.REPEAT_WED)) == 1);
        alert.setIsThu(c.getInt(c.getColumnIndex(AlertCollumns.REPEAT_THU)) == 1);
        alert.setIsFri(c.getInt(c.getColumnIndex(AlertCollumns.REPEAT_FRI)) == 1);
        alert.setIsSat(c.getInt(c.getColumnIndex(AlertCollumns.REPEAT_SAT)) == 1);
        alert.setIsSun(c.getInt(c.getColumnIndex(AlertCollumns.REPEAT_SUN)) == 1);
        alert.setRingtone(c.getString(c.getColumnIndex(AlertCollumns.RINGTONE)));
        alert.setContacts(c.getString(c.getColumnIndex(AlertCollumns.CONTACTS)));
        alert.setIsFinished(c.getInt(c.getColumnIndex(AlertCollumns.FINISHED)) == 1);
        alert.setIsRepeat(c.getInt(c.getColumnIndex(AlertCollumns.REPEAT)) == 1);
        return alert;
    }

    private Profile getProfileFromCursor(Cursor c) {
        Profile profile = new Profile();
        // Reads every profile column by name, including the photo blob and the integer type.
        profile.setName(c.getString(c.getColumnIndex(ProfileCollumns.NAME)));
        profile.setPhone(c.getString(c.getColumnIndex(ProfileCollumns.PHONE)));
        profile.setTelno(c.getString(c.getColumnIndex(ProfileCollumns.TEL_NO)));
        profile.setAdd1(c.getString(c.getColumnIndex(ProfileCollumns.ADD1)));
        profile.setAdd2(c.getString(c.getColumnIndex(ProfileCollumns.ADD2)));
        profile.setCity(c.getString(c.getColumnIndex(ProfileCollumns.CITY)));
        profile.setPincode(c.getString(c.getColumnIndex(ProfileCollumns.PINCODE)));
        profile.setEmail(c.getString(c.getColumnIndex(ProfileCollumns.EMAIL)));
        profile.setPhoto(c.getBlob(c.getColumnIndex(ProfileCollumns.PHOTO)));
        profile.setType(c.getInt(c.getColumnIndex(ProfileCollumns.TYPE)));
        return profile;
    }

    /**
     * Column names for the profile table; they must match the CREATE TABLE text in onCreate.
     */
    private class ProfileCollumns {
        public static final String TYPE = "type";
        public static final String NAME = "name";
        public static final String PHONE = "phone";
        public static final String TEL_NO = "telno";
        public static final String ADD1 = "address1";
        public static final String ADD2 = "address2";
        public static final String CITY = "city";
        public static final String PINCODE = "pincode";
        public static final String EMAIL = "email";
        public static final String PHOTO = "photo";
    }

    /**
     * Column names for the alert table; they must match the CREATE TABLE text in onCreate.
     */
    private class AlertCollumns {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String TIME = "time";
        public static final String IS_ENABLED = "is_enabled";
        public static final String REPEAT_MON = "is_repeat_mon";
        public static final String REPEAT_TUE = "is_repeat_tue";
        public static final String REPEAT_WED = "is_repeat_wed";
        public static final String REPEAT_THU = "is_repeat_thu";
        public static final String REPEAT_FRI = "is_repeat_fri";
        public static final String REPEAT_SAT = "is_repeat_sat";
        public static final String REPEAT_SUN = "is_repeat_sun";
        public static final String RINGTONE = "ringtone_uri";
        public static final String FINISHED = "is_finished";
        public static final String REPEAT = "is_repeat";
        public static final String CONTACTS = "contacts";
    }
}
