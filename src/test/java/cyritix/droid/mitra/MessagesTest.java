/*
 * Tests the messages the app sends: the notice from btnSafe, the five-press emergency alert with
 * its repeat alarm, the variant that records video first, and crime and accident reports. Each
 * test starts a GreenMail SMTP server on a free port and points the mitra.smtp system properties
 * at it; mail from the app is then read back from that server. Two contacts are added before each
 * test, and only the first has an email. Services the app starts stay queued until runServices, so
 * texts and mail are checked only after it runs.
 */
package cyritix.droid.mitra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import cyritix.droid.mitra.fragments.ReportConfirmDialogFragment;
import cyritix.droid.mitra.receivers.EmergencyRepeatReceiver;
import cyritix.droid.mitra.receivers.StopVideoReceiver;
import cyritix.droid.mitra.services.BackgroundVideoRecorder;
import cyritix.droid.mitra.util.Commons;
import cyritix.droid.mitra.util.GMailSender;
import cyritix.droid.mitra.util.Prop;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.mail.AuthenticationFailedException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

public class MessagesTest extends BaseAppTest {
    /**
     * Emergency texts begin with this and end with either a maps link or "Location unknown".
     */
    private static final String SOS = "A Mitra user is in an emergency and needs help. ";
    /**
     * The bytes written as the recorded file, later compared with the mail attachment.
     */
    private static final byte[] VIDEO = {0, 0, 0, 24};
    private GreenMail greenMail;
    private ShadowAlarmManager alarms;

    @Before
    public void startMailServerAndAddContacts() {
        // dynamicPort picks a free port, so parallel runs don't clash.
        greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        greenMail.start();
        String user = app.getString(R.string.user);
        // The account uses the app's own R.string.user and R.string.pass, so the app's login
        // succeeds and a different password fails.
        greenMail.setUser(user, user, app.getString(R.string.pass));
        // The tests rely on the app reading these two properties to reach the local server.
        System.setProperty("mitra.smtp.host", "127.0.0.1");
        System.setProperty("mitra.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Ravi's email is empty, so in these tests mail reaches only Asha while texts reach both.
        addContact("Asha", "9000000001", "asha@example.com");
        addContact("Ravi", "9000000002", "");
    }

    @After
    public void stopMailServer() {
        // Cleared and stopped so that no later test talks to a dead port.
        System.clearProperty("mitra.smtp.host");
        System.clearProperty("mitra.smtp.port");
        greenMail.stop();
        // Removed so that a later video test starts without an old file.
        new File(Prop.EMGCY_VIDEO_PATH).delete();
    }

    private void press(int times) {
        for (int i = 0; i < times; i++) {
            // Even passes send SCREEN_OFF and odd ones SCREEN_ON, and each broadcast counts as one
            // press; idle() delivers it before the next one.
            app.sendBroadcast(new Intent(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
            idle();
        }
    }

    /** The user is at 10.92, 79.835, near Karaikal. */
    private void locateTheUser() {
        // Fed to the location manager shadow as a GPS fix, which the app picks up as the current
        // location.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(10.92);
        here.setLongitude(79.835);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
    }

    private static List<String> toContacts(String message) {
        // Texts are logged in contact order, Asha first.
        return Arrays.asList("9000000001: " + message, "9000000002: " + message);
    }

    /** A received mail, read with the app's own mail library. */
    private MimeMessage mail(int i) throws Exception {
        // Parses the raw text GreenMail received into a MimeMessage, with no mail session.
        return new MimeMessage(null, new ByteArrayInputStream(
                GreenMailUtil.getWholeMessage(greenMail.getReceivedMessages()[i]).getBytes()));
    }

    private static String target(ScheduledAlarm alarm) {
        // The class that the alarm's PendingIntent would deliver to.
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void safeOkTextsEveryContactAndMailsThoseWithAnEmail() throws Exception {
        click(R.id.btnSafe);
        click(R.id.btnOk);
        runServices();

        String safe = "A Mitra user is safe. Location unknown";
        assertEquals(toContacts(safe), sentTexts());
        MimeMessage mail = mail(0);
        assertEquals("asha@example.com", mail.getAllRecipients()[0].toString());
        assertEquals("Safe", mail.getSubject());
        // trim drops the line ending that the MIME body carries.
        assertEquals(safe, mail.getContent().toString().trim());
        // The app logs in: the server turns away a wrong password.
        String user = app.getString(R.string.user);
        // GreenMail checks the password, so a wrong one fails at login with
        // AuthenticationFailedException.
        assertThrows(AuthenticationFailedException.class, () -> new GMailSender(user, "wrong")
                .sendMail("Safe", safe, user, "asha@example.com", null));
    }

    @Test
    public void fivePressesUnder3sApartTextContactsAndNearestStationThenRepeat() throws Exception {
        locateTheUser();
        idle();
        // Repeat every ten minutes, video off.
        settings(2, false);

        press(4);
        // Pushing the last press 3001 ms into the past makes the next gap exceed 3 s, so the next
        // four presses count from 1 to 4 and not from 5 to 8.
        Prop.LAST_PRESS_MILLISEC -= 3001; // a gap over 3 s restarts the count
        press(4);
        runServices();
        assertTrue(sentTexts().isEmpty());
        press(1);
        // The fifth press vibrates for 1000 ms.
        assertEquals(1000, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        runServices();
        press(1); // only the fifth press fires
        assertNull(shadowOf(app).getNextStartedService());

        String sos = SOS + "http://maps.google.com/?q=10.92,79.835";
        // The third text goes to 04368-222300, the station nearest 10.92, 79.835.
        List<String> expected = Arrays.asList("9000000001: " + sos, "9000000002: " + sos, "04368-222300: " + sos);
        assertEquals(expected, sentTexts());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm repeat = alarms.getScheduledAlarms().get(0);
        assertEquals(EmergencyRepeatReceiver.class.getName(), target(repeat));
        // The repeat alarm targets EmergencyRepeatReceiver with request code 5555.
        assertEquals(5555, shadowOf(repeat.operation).getRequestCode());
        assertEquals(10 * 60 * 1000, repeat.interval);

        // Four repeats, then the fifth firing cancels the alarm.
        for (int i = 0; i < 5; i++) {
            alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
            idle();
            runServices();
        }
        // 3 texts at first plus 3 for each of 4 repeats makes 15; the last repeat fills indexes 12
        // to 14.
        assertEquals(15, sentTexts().size());
        assertEquals(expected, sentTexts().subList(12, 15));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void videoOnRecordsUntilTheStopAlarmThenSendsTheEmergencyWithTheVideo() throws Exception {
        settings(0, true);
        // Five quick presses with video on start only the recorder; no texts go out until the
        // video stops.
        press(5);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundVideoRecorder.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        ScheduledAlarm stop = alarms.getScheduledAlarms().get(0);
        assertEquals(StopVideoReceiver.class.getName(), target(stop));
        long left = stop.triggerAtTime - System.currentTimeMillis();
        // The stop alarm is due between 11 and 12 seconds from now.
        assertTrue(left > 11000 && left <= 12000);

        ServiceController<BackgroundVideoRecorder> service =
                Robolectric.buildService(BackgroundVideoRecorder.class, started).create().startCommand(0, 1);
        // Reads the service's private mMediaRecorder field to check its state and output path.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) getField(service.get(), "mMediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(Prop.EMGCY_VIDEO_PATH, recorder.getOutputPath());
        // Kept so its release can be checked after the service is destroyed.
        Camera camera = recorder.getCamera();
        // The shadow recorder writes nothing: put down what the camera would have recorded.
        File video = new File(Prop.EMGCY_VIDEO_PATH);
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), VIDEO);

        alarms.fireAlarm(stop);
        idle();
        // The stop alarm makes StopVideoReceiver stop the recorder service.
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        // Robolectric does not destroy a stopped service by itself, so onDestroy is run here,
        // which releases the camera.
        service.destroy();
        assertTrue(shadowOf(camera).isReleased());

        runServices();
        // No location was simulated, so the text ends with "Location unknown".
        assertEquals(toContacts(SOS + "Location unknown"), sentTexts());
        MimeMessage mail = mail(0);
        assertEquals("Emergency", mail.getSubject());
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        // The video goes in as the second MIME part, named video.mp4, holding the bytes written
        // above.
        assertEquals("video.mp4", parts.getBodyPart(1).getFileName());
        assertArrayEquals(VIDEO, parts.getBodyPart(1).getInputStream().readAllBytes());
    }

    @Test
    public void crimeAndAccidentReportsAreTextedAndConfirmed() throws Exception {
        click(R.id.btnCrime);
        pickDialogItem("Robbery");
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Robbery", shadowOf(details).getTitle().toString());
        ((EditText) shadowOf(details).getView()).setText("Two men on a red bike");
        details.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        closeConfirmation();
        runServices();
        assertEquals(toContacts("A Mitra user reports a crime: Robbery. Two men on a red bike. Location unknown"),
                sentTexts());

        reportAnAccident();
        // The accident texts follow the two crime texts, at indexes 2 and 3.
        assertEquals(toContacts("A Mitra user reports an accident. Location unknown"), sentTexts().subList(2, 4));
    }

    @Test
    public void aReportStillReachesTheContactsWhenThePoliceListHasNoStations() throws Exception {
        locateTheUser();
        // Overwrites the police file synced at startup with an empty station list, so no nearest
        // station exists and only the two contacts get texts, still with the maps link.
        Commons.writeStringToFile(app, "{\"HelpLine\": []}", Prop.FILENAME_POLICE_CONTACT);
        reportAnAccident();
        assertEquals(toContacts("A Mitra user reports an accident. http://maps.google.com/?q=10.92,79.835"), sentTexts());
    }

    private DialogFragment dialog(String tag) {
        // Dialogs are looked up by tag; null means dismissed.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Reports an accident from the women's safety screen and confirms it. */
    private void reportAnAccident() throws Exception {
        click(R.id.btnWoman);
        click(R.id.btnAccident);
        // Confirms the report with the dialog's OK button; the report dialog must then be gone and
        // the confirmation shown.
        dialog("report").getView().findViewById(R.id.btnOk).performClick();
        idle();
        assertNull(dialog("report"));
        closeConfirmation();
        runServices();
    }

    private void closeConfirmation() {
        DialogFragment confirm = dialog("report_confirm");
        // Checks the confirmation is a ReportConfirmDialogFragment and visible, then closes it.
        assertTrue(confirm instanceof ReportConfirmDialogFragment);
        assertTrue(confirm.getDialog().isShowing());
        confirm.getView().findViewById(R.id.btnClose).performClick();
        idle();
    }
}
