package cyritix.droid.mitra;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import cyritix.droid.mitra.activities.HomeFragmentActivity;
import cyritix.droid.mitra.util.DatabaseHelper;
import cyritix.droid.mitra.util.Prop;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as the launcher does (data sync against the backend stand-in included) and gives
 * the tests the user's moves: taps, typing, dialogs, and running the services the app started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseAppTest {
    protected Application app;
    protected ActivityController<HomeFragmentActivity> controller;
    protected HomeFragmentActivity activity;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics outlive a test's application: start each test as a fresh process would.
        newProcess();
        Prop.CURRENT_LOCATION = null;
        Prop.PRESS_COUNT = 0;
        Prop.LAST_PRESS_MILLISEC = 0;
        Prop.REPEATED_COUNT = 0;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Forgets the database singleton, which a new process starts without. */
    protected void newProcess() throws Exception {
        Field helper = DatabaseHelper.class.getDeclaredField("databaseHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @After
    public void closeDatabase() {
        DatabaseHelper.getInstance(app).closeDatabase();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected void back() {
        activity.onBackPressed();
        idle();
    }

    protected void pickDialogItem(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(item)) {
                shadowOf(dialog).clickOnItem(i);
            }
        }
        idle();
    }

    /** Saves the settings: the repeat choice at that index, and video on or off. */
    protected void settings(int repeatIndex, boolean video) {
        click(R.id.btnSettings);
        ((Spinner) activity.findViewById(R.id.btnPickRepeat)).setSelection(repeatIndex);
        ((CheckBox) activity.findViewById(R.id.cbVideoState)).setChecked(video);
        click(R.id.btnOk);
    }

    /** Adds an emergency contact from the dashboard, as a user does. */
    protected void addContact(String name, String phone, String email) {
        click(R.id.btnEmgcyContacts);
        click(R.id.ivMenuAdd);
        type(R.id.etName, name);
        type(R.id.etPhone, phone);
        type(R.id.etEmail, email);
        click(R.id.btnOk);
        back();
    }

    /** Runs the IntentServices the app started, in order, as the system would. */
    @SuppressWarnings("unchecked")
    protected void runServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent();
        }
        idle();
    }

    /** The texts sent so far, as "number: message" (Commons.sendSMS logs each one it sends). */
    protected List<String> sentTexts() {
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("Sms to ")) {
                texts.add(item.tag.substring(7) + ": " + item.msg.substring(5));
            }
        }
        return texts;
    }
}
