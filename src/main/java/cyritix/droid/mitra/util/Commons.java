/*
 * Static helpers shared across the app: private-file and asset reading and writing, SMS and mail
 * sending, preference lookups, alarm-time rolling and a nearest-police-station search. The search
 * reads police_contact.json, which DownloadDataTask writes through writeStringToFile. It merges
 * every titled group of Helpline entries into one list, gives each entry a spherical distance from
 * the given Location, sorts the list and returns its first entry. Most helpers report failure only
 * by printing a stack trace, and the value-returning ones then return null, so callers must check
 * for null.
 */
package cyritix.droid.mitra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cyritix.droid.mitra.R;
import cyritix.droid.mitra.util.model.Helpline;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic utility class
 */
public class Commons {

    /**
     * Parsed police_contact.json from the latest getNearestPoliceStation call; replaced on every
     * call.
     */
    private static JSONObject helpJson;
    /**
     * Group keys listed under "HelpLine" in that file; each key names a JSON array of Helpline
     * entries.
     */
    private static ArrayList<String> helplineTitles;

    public static void writeStringToFile(Context c, String string, String fileName) {
        try {
            // MODE_PRIVATE replaces any existing file of this name in the app's private storage,
            // so each call overwrites rather than appends.
            FileOutputStream fou = c.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            fou.write(string.getBytes());
            fou.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readStringFromFile(Context c, String fileName) {
        try {
            FileInputStream fin = c.openFileInput(fileName);
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8.
            int size = fin.available();
            byte[] buffer = new byte[size];
            fin.read(buffer);
            fin.close();
            return new String(buffer, "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after any caught exception, including a missing file, so callers get null
        // instead of an exception.
        return null;
    }

    public static String readHelplineStringFromAssetFile(Context context) {
        String json = null;
        try {
            // Reads the bundled police_helpline.json asset; the method returns null if it can't be
            // opened or read.
            InputStream is = context.getAssets().open("police_helpline.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    public static Bitmap getBitmapFromAssets(Context context, String fileName) {
        AssetManager mngr = context.getAssets();
        InputStream ins = null;
        try {
            ins = mngr.open(fileName);
        } catch (IOException e) {
            // An open failure is only logged; ins stays null and decoding is still attempted with
            // it.
            e.printStackTrace();
        }
        return BitmapFactory.decodeStream(ins);
    }

    public static void sendSMS(String phoneNumber, String message) {
        // Accepts a comma-separated list; empty pieces are skipped, so "111,,222" sends two
        // messages. Pieces are not trimmed.
        String[] numbers = phoneNumber.split(",");
        for (String number : numbers) {
            if (!TextUtils.isEmpty(number)) {
                Log.e("Sms to "+ number, "Msg; " + message);
                SmsManager.getDefault().sendTextMessage(number, null, message, null, null);
            }
        }
    }

    public static void sendMail(Context context,
                                String subject, String messageBody, String to, String from) {
        try {
            // The account name and password come from string resources, and the account name is
            // also passed as the sender address argument. Any exception, including one from
            // GMailSender, is swallowed, so callers cannot tell whether mail went out.
            GMailSender sender = new GMailSender(context.getString(R.string.user),
                    context.getString(R.string.pass));
            sender.sendMail(subject, messageBody, context.getString(R.string.user), to, from);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the four-argument overload, but also hands a file to GMailSender to attach.
     */
    public static void sendMail(Context context,
                                String subject, String messageBody, String to,
                                File file, String from) {
        try {
            GMailSender sender = new GMailSender(context.getString(R.string.user),
                    context.getString(R.string.pass));
            sender.sendMail(subject, messageBody, context.getString(R.string.user), to,
                    file, from);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the stored "repeat_delay" choice to milliseconds in five-minute steps: 1 gives 5
     * minutes, 3 gives 15 * 60 * 1000 = 900000 ms, 6 gives 30 minutes.
     */
    public static long getRepeatInterval(Context context) {
        long time;
        switch (PreferenceManager.getDefaultSharedPreferences(context).getInt("repeat_delay", -1)){
            case 1:
                time = 5 * 60 * 1000;
                break;
            case 2:
                time = 10 * 60 * 1000;
                break;
            case 3:
                time = 15 * 60 * 1000;
                break;
            case 4:
                time = 20 * 60 * 1000;
                break;
            case 5:
                time = 25 * 60 * 1000;
                break;
            case 6:
                time = 30 * 60 * 1000;
                break;

            // An unset preference (read as -1), or any value outside 1 to 6, yields -1, which
            // callers must treat as having no interval.
            default:
                time = -1;

        }
        return time;
    }

    /**
     * Defaults to false when "is_video_enabled" was never stored.
     */
    public static boolean isVideoEnabled(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_video_enabled",
                false);
    }



    /**
     * Moves the given time to tomorrow when its hour and minute are not later than now. Only
     * HOUR_OF_DAY and MINUTE are compared, not the date, and the passed Calendar itself is changed
     * and returned.
     */
    public static Calendar nextOccurrence(Calendar calendar){
        Calendar now = Calendar.getInstance();
        // Example: a target of 08:30 at 09:10 rolls over on the hour check. A target of 09:10 at
        // 09:10 rolls over on the minute check, because equal minutes count as passed. A target of
        // 09:15 stays today.
        if (calendar.get(Calendar.HOUR_OF_DAY) < now.get(Calendar.HOUR_OF_DAY)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        } else if (calendar.get(Calendar.HOUR_OF_DAY) == now.get(Calendar.HOUR_OF_DAY) &&
                calendar.get(Calendar.MINUTE) <= now.get(Calendar.MINUTE)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar;
    }

    /**
     * Hides the soft keyboard attached to this view's window.
     */
    public static void closeKeyPad(View view){
        InputMethodManager imm = (InputMethodManager) view.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Stored under "profile" in the default shared preferences; commit writes synchronously before
     * returning.
     */
    public static void setProfilePictureChanged(Context context, boolean isProfilePictureChanged){
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context
                .getApplicationContext());
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putBoolean("profile", isProfilePictureChanged);
        editor.commit();
    }

    /**
     * Returns false until setProfilePictureChanged has stored a value.
     */
    public static boolean isProfilePictureChanged(Context context){
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context
                .getApplicationContext());
        return myPrefs.getBoolean("profile", false);
    }

    public static Helpline getNearestPoliceStation(Context context, Location location){
        ArrayList<Helpline> helplineArrayList = new ArrayList<>();
        try {
            // Reads the file written by DownloadDataTask. A JSONException stops parsing but keeps
            // whatever groups were already added.
            helpJson = new JSONObject(Commons.readStringFromFile(context, "police_contact.json"));
            // "HelpLine" holds the list of group keys; each key is then looked up as its own array
            // of Helpline objects.
            helplineTitles = new Gson().fromJson(helpJson.getString("HelpLine"),
                    new TypeToken<List<String>>(){}.getType());
            for (String title :
                    helplineTitles) {
                ArrayList<Helpline> helplines = new Gson().fromJson(helpJson.getString(title),
                        new TypeToken<List<Helpline>>(){}.getType());
                helplineArrayList.addAll(helplines);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty list, for example when parsing failed before any group was added, leads to a
        // null result.
        return calculateDistanceAndGetNearest(context, location, helplineArrayList);
    }

    /**
     * Stores each entry's distance on the Helpline itself, sorts by Helpline's own ordering, and
     * returns the first entry, or null for an empty list.
     */
    private static Helpline calculateDistanceAndGetNearest(Context context, Location location,
                                                           ArrayList<Helpline> helplineArrayList){
        for (Helpline helpline :
                helplineArrayList) {
            LatLng startLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            double distance = distanceInMiles(startLatLng, helpline.getLatLng());
            helpline.setDistance(distance);
        }

        // Uses Helpline's compareTo, so which entry comes first depends on that ordering.
        Collections.sort(helplineArrayList);
        for (Helpline helpline : helplineArrayList
                ) {
            Log.e(helpline.getName(), "Phone: " + helpline.getPhone() + " Distance: " +
                    helpline.getDistance() + " LatLng: " + helpline.getLatLng());
        }
        return helplineArrayList.isEmpty() ? null : helplineArrayList.get(0);
    }

    /**
     * Spherical law of cosines: the cosine of the central angle comes from both latitudes and the
     * longitude difference. It is turned back into an angle in degrees, then scaled, so one degree
     * of arc gives 60 * 1.1515 = 69.09 miles.
     */
    private static double distanceInMiles(LatLng startLatLng, LatLng endLatLng){
        double theta = startLatLng.longitude  - endLatLng.longitude;
        double dist = Math.sin(deg2rad(startLatLng.latitude)) * Math.sin(deg2rad(endLatLng.latitude))
                + Math.cos(deg2rad(startLatLng.latitude))
                * Math.cos(deg2rad(endLatLng.latitude))
                * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        return (dist);
    }

    /**
     * Needed because Math.sin and Math.cos take radians; for example, 180 degrees becomes Math.PI.
     */
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
