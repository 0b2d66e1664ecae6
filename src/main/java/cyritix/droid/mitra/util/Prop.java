/*
 * Holds app-wide constants and a few mutable static fields that other classes read and write
 * directly. The constants cover extra and argument keys, preference keys, bundled page URLs,
 * location and video intervals, local cache file names and backend endpoint URLs. Each backend URL
 * joins URL_BASE, a path and the query built from KEY_NAME and KEY_VALUE.
 */
package cyritix.droid.mitra.util;

import android.location.Location;
import android.os.Environment;

public class Prop {
    /**
     * KEY_NAME and KEY_VALUE together form the "name=value" query appended to every backend URL
     * below, so changing either one changes all request URLs at once.
     */
    public static final String KEY_NAME = "hashkey";
    public static final String KEY_VALUE = "YOUR_HASH_KEY";

    public static final int SPLASH_TIMEOUT = 3000;

    /**
     * These four fields are mutable static state with no accessors; any caller can read or
     * overwrite them, and the values last only as long as the process.
     */
    public static Location CURRENT_LOCATION;
    public static long LAST_PRESS_MILLISEC = 0;
    public static int PRESS_COUNT = 0;
    public static int REPEATED_COUNT = 0;

    /**
     * Alert type codes are compared by int value, so the three values must stay distinct.
     */
    public static final int ALERT_TYPE_TEN = 0;
    public static final int ALERT_TYPE_FIVE = 1;
    public static final int ALERT_TYPE_ZERO = 2;

    /**
     * Built once when the class loads, by appending a file name to the external storage directory
     * path.
     */
    public static final String EMGCY_VIDEO_PATH = Environment.getExternalStorageDirectory() + "/video.mp4";

    /**
     * The string value, not the field name, is what gets stored, so the code that puts an argument
     * and the code that reads it must use the same constant.
     */
    public final static String ARG_ALERT = "alert";
    public final static String ARG_URL = "url";
    public final static String ARG_CONTENT = "content";
    public final static String ARG_NAME = "name";
    public final static String ARG_IS_EDIT = "is_edit";
    public final static String ARG_IS_USER_PROFILE = "is_user_profile";
    public final static String ARG_ALERT_CONTACTS = "alert_contacts";
    public final static String ARG_ALERT_TYPE = "alert_type";
    public final static String ARG_ALERT_ID = "alert_id";
    public final static String ARG_PHONE_NO = "phone_no";
    public final static String ARG_TONE_URI = "ringtone_uri";
    public final static String ARG_SHOW_ZOOM = "is_show_zoom";
    public static final String ARG_HELPLINES = "helplines";
    public static final String ARG_SECURITY_IMAGES = "security_images";
    public static final String ARG_IMAGE_URL = "iamge_id";
    public static final String ARG_HELPLINE_LEVEL = "helpline_level";
    public static final String ARG_HELPLINE_SUB_TITLE = "helpline_sub_title";



    /**
     * Keys under which settings are saved and read back in preferences.
     */
    public static final String PREF_REPEAT_DELAY = "repeat_delay";
    public static final String PREF_IS_VIDEO_ENABLED = "is_video_enabled";
    public static final String PREF_IS_CONFIGURED = "is_configured";

    public static final String LEARN_URL = "file:///android_asset/learn.html";
    public static final String ABOUT_URL = "file:///android_asset/about.html";

    /**
     * The fast location interval is half the regular one (15000 against 30000).
     */
    public static  final int LOCATION_FAST_INTERVAL = 15000;
    public static  final int LOCATION_INTERVAL = 30000;
    public static final int VIDEO_INTERVAL = 12000;

    public static final String FILENAME_POLICE_CONTACT = "police_contact.json";
    public static final String URL_BASE = "http://backend.example/mitra/public/api/";
    /**
     * For example, URL_TIPS resolves to URL_BASE + "accident/security?hashkey=" + KEY_VALUE.
     */
    public static final String URL_TIPS = URL_BASE + "accident/security" + "?" + KEY_NAME + "=" + KEY_VALUE;
    public static final String FILENAME_TIPS = "tips.json";
    public static final String FILENAME_HELPLINES = "helplines.json";
    public static final String URL_HELPLINES = URL_BASE + "accident/helpline" + "?" + KEY_NAME + "=" + KEY_VALUE;
    /**
     * The query string on its own, starting with "?", for appending to a path built elsewhere.
     */
    public static final String URL_HASH_KEY = "?" + KEY_NAME + "=" + KEY_VALUE;
    /**
     * Four map page URLs in a fixed order, so code that picks one by index depends on this order.
     */
    public static final String[] POLICE_MAP_URLS = new String[]{
            "http://police.py.gov.in/Map%20all%20region%20ok/Puducherry%20Map%2010.08.18.htm",
            "http://police.py.gov.in/Map%20all%20region%20ok/karaikal%20map%2010.08.18.htm",
            "http://police.py.gov.in/Map%20all%20region%20ok/mahe%20MAP%2010.08.18.htm",
            "http://police.py.gov.in/Map%20all%20region%20ok/Yanam%20Map%2010.08.18.htm"
    };

    public static final String URL_POLICE_CONTACT = URL_BASE + "accident/policecontact" + "?" + KEY_NAME + "=" + KEY_VALUE;

}
