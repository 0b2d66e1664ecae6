/*
 * Checks that the launcher opens the dashboard, that each of nine dashboard buttons opens its own
 * screen with Back returning to the dashboard, and that the crime button offers a ten-item dialog.
 */
package cyritix.droid.mitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cyritix.droid.mitra.fragments.DashbaordFragment;
import cyritix.droid.mitra.fragments.EditProfileFragment;
import cyritix.droid.mitra.fragments.EmergencyContactsFragment;
import cyritix.droid.mitra.fragments.HelplinesFragment;
import cyritix.droid.mitra.fragments.InfoFragment;
import cyritix.droid.mitra.fragments.PondicherryPoliceFragment;
import cyritix.droid.mitra.fragments.SafeFragment;
import cyritix.droid.mitra.fragments.ScheduledAlertsFragment;
import cyritix.droid.mitra.fragments.SettingsFragment;
import cyritix.droid.mitra.fragments.WomenSafetyFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends BaseAppTest {

    @Test
    public void launcherShowsTheDashboardAndEachButtonOpensItsScreen() {
        assertTrue(shown() instanceof DashbaordFragment);
        // Buttons and screens pair by index, so both arrays must keep the same order; the loop
        // counts buttons, so a shorter screens array throws.
        int[] buttons = {R.id.btnProfile, R.id.btnEmgcyContacts, R.id.btnSafe, R.id.btnPolice, R.id.btnAlerts,
                R.id.btnHelplines, R.id.btnInfo, R.id.btnSettings, R.id.btnWoman};
        Class<?>[] screens = {EditProfileFragment.class, EmergencyContactsFragment.class, SafeFragment.class,
                PondicherryPoliceFragment.class, ScheduledAlertsFragment.class, HelplinesFragment.class,
                InfoFragment.class, SettingsFragment.class, WomenSafetyFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            // getClass must match exactly, so a subclass of the expected screen fails.
            assertEquals(screens[i], shown().getClass());
            back();
            // click finds ids among the activity's views, so the dashboard must be back before the
            // next button is clicked.
            assertTrue(shown() instanceof DashbaordFragment);
        }

        click(R.id.btnCrime);
        assertEquals(10, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
    }
}
