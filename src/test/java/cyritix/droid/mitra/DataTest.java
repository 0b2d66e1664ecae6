/*
 * Tests the app's reference data and the screens built on it: the sync broadcast that rewrites the
 * JSON files, the helpline and police contact menus, security tips, info links, settings and the
 * dial buttons. Each test drives the home activity through the BaseAppTest helpers. It then reads
 * the result from Robolectric's queue of started activities, from files on disk, or from the
 * WebView of the activity that was launched. JUnit runs addDialer after the superclass's startApp,
 * so the activity already exists when it runs. next() removes one started intent per call, so
 * assertions must follow the order in which the app launches things.
 */
package cyritix.droid.mitra;

import static android.content.Intent.ACTION_CALL;
import static android.content.Intent.ACTION_DIAL;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import cyritix.droid.mitra.activities.PDFViewActivity;
import cyritix.droid.mitra.activities.WebViewActivity;
import cyritix.droid.mitra.fragments.SecurityTipsFragment;
import cyritix.droid.mitra.receivers.DataSyncReceiver;
import cyritix.droid.mitra.util.Commons;
import cyritix.droid.mitra.util.DownloadDataTask;
import cyritix.droid.mitra.util.Prop;
import cyritix.droid.mitra.util.TelephonyInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class DataTest extends BaseAppTest {
    /**
     * The same list id serves the helpline levels and the police contacts screen, so rows(LIST)
     * and tapRow(LIST, …) work on both.
     */
    static final int LIST = R.id.lvHelplines;
    /**
     * An ACTION_DIAL intent with an empty tel: URI. Registering a resolver for it makes the
     * package manager report an installed dialer; the last test removes it and the app switches to
     * ACTION_CALL.
     */
    final Intent DIAL_PROBE = new Intent(ACTION_DIAL, Uri.parse("tel:"));

    @Before
    public void addDialer() {
        // Drops whatever startup launched, so the first next() in a test sees only what that test
        // triggers.
        shadowOf(activity).clearNextStartedActivities();
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(DIAL_PROBE, dialer);
    }

    @Test
    public void dataSyncRestoresTheFilesAndNearestStationComesFromThem() throws Exception {
        // assertTrue on delete also proves that the startup sync wrote each file; each file is
        // then restored by one broadcast and compared with the copy under stubs/backend/data.
        for (String name : new String[] {"helplines.json", "tips.json", "police_contact.json"}) {
            assertTrue(new File(app.getFilesDir(), name).delete());
            // The download inside the receiver runs inline, because BaseAppTest set the AsyncTask
            // executor to Runnable::run; idle() delivers the broadcast on the main looper.
            app.sendBroadcast(new Intent(app, DataSyncReceiver.class));
            idle();
            assertEquals(read("stubs/backend/data/" + name), Commons.readStringFromFile(app, name));
        }
        // The point 10.93, 79.79 must resolve to Thirunallar from the police_contact.json that the
        // loop just restored.
        Location near = new Location("gps");
        near.setLatitude(10.93);
        near.setLongitude(79.79);
        assertEquals("Thirunallar Police Station", Commons.getNearestPoliceStation(app, near).getName());
        assertEquals(read("src/main/assets/police_helpline.json"), Commons.readHelplineStringFromAssetFile(app));
        // With two SIM slots reported by the telephony shadow, isDualSIM returns true.
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneCount(2);
        assertTrue(TelephonyInfo.getInstance(app).isDualSIM(app));
    }

    @Test
    public void helplineMenusLeadToDetailsThatDial() {
        click(R.id.btnHelplines);
        // Row 1 is "Women & Children"; tapping it opens the second level.
        assertEquals(asList("Emergency", "Women & Children", "Travel", "Other Services"), rows(LIST));
        tapRow(LIST, 1);
        assertEquals(asList("Women Helplines", "Child Helplines"), rows(LIST));
        tapRow(LIST, 0); // its helplines
        // Row 1 carries one number, 181, and is dialled directly; row 0 carries several and opens
        // a picker dialog first.
        tapRow(LIST, 1);
        dialled(ACTION_DIAL, "181");
        tapRow(LIST, 0);
        assertEquals("Pick Number to Dial", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        pickDialogItem("1091");
        dialled(ACTION_DIAL, "1091");

        // Two backs climb from the helplines to the top-level categories.
        back();
        back();
        // A category holding helplines itself goes straight to them; back returns to level 1.
        tapRow(LIST, 0);
        tapRow(LIST, 2);
        dialled(ACTION_DIAL, "101");
        back();
        // After one back the first row is "Emergency" again, so the list is back at level 1.
        assertEquals("Emergency", rows(LIST).get(0));
    }

    @Test
    public void swipingARowRightDialsIt() {
        click(R.id.btnHelplines);
        tapRow(LIST, 0);
        ListView list = shown().getView().findViewById(LIST);
        // The swipe spans the screen from 5 px in on each side, so it counts as a full swipe.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // 5 px below the top of the third row, which is 101 in the Emergency list (the same row
        // the menu test dials).
        int y = list.getChildAt(2).getTop() + 5;
        swipe(list, 5, width - 5, y);
        dialled(ACTION_DIAL, "101");
        // A short drag snaps back, and a left swipe does nothing.
        swipe(list, 5, width / 4, y);
        // A translation of 0 means the row returned to its place after the quarter-width drag.
        assertEquals(0f, list.getChildAt(2).getTranslationX(), 0f);
        swipe(list, width - 5, 5, y);
        // Null means neither the short drag nor the left swipe started an activity, since no other
        // call consumed the queue in between.
        assertNull(next());
    }

    @Test
    public void policeMenuOpensTipsSitesContactsAndMaps() {
        click(R.id.btnPolice);
        click(R.id.tvTips);
        assertTrue(shown() instanceof SecurityTipsFragment);
        back();
        click(R.id.tvWebsite);
        // opened() consumes the WebViewActivity intent, builds that activity and reads the URL it
        // loaded.
        assertEquals(app.getString(R.string.police_website), opened());
        click(R.id.tvChart);
        assertEquals(app.getString(R.string.police_chart), opened());
        click(R.id.tvMaps);
        pickDialogItem("Mahe");
        // "Mahe" is the third map choice, so its URL is index 2.
        assertEquals(Prop.POLICE_MAP_URLS[2], opened());
        click(R.id.tvPoliceContacts);
        assertEquals(asList("Puducherry Region", "Karaikal Region", "Mahe and Yanam"), rows(LIST));
        tapRow(LIST, 1); // its stations
        // The second Karaikal station dials 04368-236400.
        tapRow(LIST, 1);
        dialled(ACTION_DIAL, "04368-236400");
    }

    @Test
    public void securityTipsOpenTheirTextPdfOrImagePages() throws Exception {
        click(R.id.btnPolice);
        click(R.id.tvTips);
        tapRow(R.id.lvTips, 0);
        // Tip 0 is text: its HTML goes in through loadDataWithBaseURL, not as a URL.
        String text = webView(WebViewActivity.class).getLastLoadDataWithBaseURL().data;
        assertTrue(text.startsWith("<h3>Travelling Alone</h3>"));
        tapRow(R.id.lvTips, 3);
        // Tip 3 is a PDF, opened through the Google Docs viewer with the PDF's address as the url
        // parameter.
        assertEquals("https://docs.google.com/viewer?url=https://data.example/mitra/public/docs/road-safety.pdf",
                opened());
        tapRow(R.id.lvTips, 4);
        // Tip 4 is an image tip, shown as a two-page ViewPager inside the container.
        ViewPager pager = shown().getView().findViewById(R.id.imageViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The first page shows the placeholder until Picasso has the stub's image.
        ImageView image = pager.findViewById(R.id.ivSecurityImage);
        // Picasso loads off the main thread. Each pass sleeps 50 ms of real time and then advances
        // the main looper 100 ms to deliver the result, giving up after 200 passes (about 10 s).
        for (int i = 0; i < 200 && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.placeholder; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // 120 px is the width of the image file the server returns.
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        back(); // the pages go with their screen
        // Only the shown fragment is left, so the page fragments were removed along with their
        // screen.
        assertEquals(asList(shown()), activity.getSupportFragmentManager().getFragments());
    }

    @Test
    public void aSyncTheServerAnswersWithAnErrorKeepsTheFilesAndFails() throws Exception {
        // The file the server returns for helplines.json; the working directory is the project
        // root.
        Path served = Paths.get("target/backend-data/helplines.json");
        byte[] data = Files.readAllBytes(served);
        Files.delete(served); // the stand-in answers 404
        // An array so the lambda can write to it; it starts true, so false proves that the
        // callback reported a failure.
        boolean[] downloaded = {true};
        try {
            new DownloadDataTask(app, ok -> downloaded[0] = ok).execute();
            idle();
        } finally {
            // Restored in finally, so later tests that sync still find the file even if this test
            // fails.
            Files.write(served, data);
        }
        assertFalse(downloaded[0]);
        // The failed download leaves the local copy unchanged.
        assertEquals(read("stubs/backend/data/helplines.json"), Commons.readStringFromFile(app, "helplines.json"));
    }

    @Test
    public void infoOpensAboutLearnShareAndPrivacyPolicy() {
        click(R.id.btnInfo);
        click(R.id.tvAbout);
        // About and Learn open PDFViewActivity, not WebViewActivity, each loading its Prop URL.
        assertEquals(Prop.ABOUT_URL, webView(PDFViewActivity.class).getLastLoadedUrl());
        click(R.id.tvLearn);
        assertEquals(Prop.LEARN_URL, webView(PDFViewActivity.class).getLastLoadedUrl());
        click(R.id.tvShare);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND intent in a chooser.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(R.id.tvPrivacyPolicy);
        assertTrue(opened().startsWith("http"));
    }

    @Test
    public void settingsAreSavedAndShownAgain() {
        settings(2, true);
        click(R.id.btnSettings);
        Spinner repeat = activity.findViewById(R.id.btnPickRepeat);
        assertEquals(2, repeat.getSelectedItemPosition());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbVideoState)).isChecked());
        // Repeat index 2 is stored as 600000 ms, which is ten minutes.
        assertEquals(600000, Commons.getRepeatInterval(app));
        assertTrue(Commons.isVideoEnabled(app));
        repeat.setSelection(0);
        click(R.id.btnOk);
        // Index 0 is stored as -1.
        assertEquals(-1, Commons.getRepeatInterval(app));
    }

    @Test
    public void fireAndAmbulanceDialTheirNumbers() {
        click(R.id.btnFire);
        // Fire dials 101 and ambulance dials 108, consumed in the order pressed.
        dialled(ACTION_DIAL, "101");
        click(R.id.btnAmbulance);
        dialled(ACTION_DIAL, "108");
        // Without a dialer app, the call intent instead.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(DIAL_PROBE, "dialer");
        click(R.id.btnFire);
        dialled(ACTION_CALL, "101");
    }

    private static String read(String path) throws Exception {
        // Reads a project file relative to the working directory, as UTF-8.
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }

    /**
     * Consumes the next started activity and checks its action and its tel: URI.
     */
    private void dialled(String action, String number) {
        Intent intent = next();
        assertEquals(action, intent.getAction());
        assertEquals("tel:" + number, intent.getData().toString());
    }

    private Intent next() {
        // Removes the intent from the queue; returns null when nothing is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String opened() {
        return webView(WebViewActivity.class).getLastLoadedUrl();
    }

    /** Builds the activity just started, of that type, and returns its WebView. */
    private ShadowWebView webView(Class<? extends Activity> type) {
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the intent it was started with. The WebView is taken as the
        // first child of android.R.id.content, so the activity must set a WebView as its whole
        // content view.
        ViewGroup content = Robolectric.buildActivity(type, intent).setup().get().findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0));
    }

    /**
     * Collects the adapter items themselves; the assertions compare them with strings, so items
     * must equal those strings.
     */
    private List<Object> rows(int listId) {
        ListView list = shown().getView().findViewById(listId);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(list.getItemAtPosition(i));
        }
        return rows;
    }

    private void tapRow(int listId, int position) {
        ListView list = shown().getView().findViewById(listId);
        // The row view is built fresh from the adapter, and the position is passed as the id too,
        // which fires the list's item-click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private void swipe(ListView list, int fromX, int toX, int y) {
        long t = SystemClock.uptimeMillis();
        // Down, move and up at the same y, 50 ms apart, all sharing the down time t. The move is a
        // single event, so the list sees one jump from fromX to toX.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }
}
