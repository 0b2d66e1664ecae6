/*
 * Tests the user's own profile and the emergency contacts through their screens, checking both the
 * views and what DatabaseHelper stores. text and visible read views of whatever screen is shown.
 * row builds each row view afresh from the adapter, so listedNames reflects the adapter's data
 * rather than laid-out children. Contacts come from BaseAppTest.addContact, which starts and ends
 * on the dashboard.
 */
package cyritix.droid.mitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cyritix.droid.mitra.fragments.EditProfileFragment;
import cyritix.droid.mitra.fragments.ViewProfileFragment;
import cyritix.droid.mitra.util.Commons;
import cyritix.droid.mitra.util.DatabaseHelper;
import cyritix.droid.mitra.util.model.Profile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends BaseAppTest {

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private ListView contactList() {
        return (ListView) activity.findViewById(R.id.lvContacts);
    }

    private View row(int position) {
        return contactList().getAdapter().getView(position, null, contactList());
    }

    private ArrayList<String> listedNames() {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < contactList().getCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    @Test
    public void userProfileIsCreatedOnFirstTapThenViewedAndEdited() {
        // With no profile saved yet, the first tap opens the edit form.
        click(R.id.btnProfile);
        assertTrue(shown() instanceof EditProfileFragment);
        type(R.id.etName, "Asha Rao");
        type(R.id.etPhone, "9000000001");
        type(R.id.etCity, "Puducherry");
        type(R.id.etPincode, "605001");
        click(R.id.btnOk);
        assertEquals("Profile saved successfully", ShadowToast.getTextOfLatestToast());

        click(R.id.btnProfile);
        assertTrue(shown() instanceof ViewProfileFragment);
        assertEquals("User Profile", text(R.id.tvTitle));
        assertEquals("Asha Rao", text(R.id.tvName));
        // City and pincode are joined as "City - Pincode".
        assertEquals("Puducherry - 605001", text(R.id.tvAddress3));
        assertFalse(visible(R.id.tvAddress1));
        assertFalse(visible(R.id.llTeleBlock));
        assertFalse(visible(R.id.llEmailBlock));

        click(R.id.ivMenuEdit);
        // The edit form comes up filled with the saved values.
        assertEquals("9000000001", text(R.id.etPhone));
        type(R.id.etName, "Asha R");
        type(R.id.etTelNo, "0413-2220000");
        click(R.id.btnOk);
        assertTrue(shown() instanceof ViewProfileFragment);
        assertEquals("Asha R", text(R.id.tvName));
        assertEquals("0413-2220000", text(R.id.tvTeleNo));
        // The user's profile is stored with type 1 and does not appear among the emergency
        // contacts.
        assertEquals(1, DatabaseHelper.getInstance(app).getUserProfile().getType());
        assertTrue(DatabaseHelper.getInstance(app).getEmergencyContacts().isEmpty());
    }

    @Test
    public void contactsAreAddedEditedAndDeleted() {
        addContact("Ravi", "111", "");
        addContact("Meena", "222", "meena@example.com");
        click(R.id.btnEmgcyContacts);
        assertEquals("[Ravi, Meena]", listedNames().toString());

        // Tap Ravi, edit his number: the row is found under the previous number.
        contactList().performItemClick(row(0), 0, 0);
        idle();
        assertEquals("Emergency Contact", text(R.id.tvTitle));
        click(R.id.ivMenuEdit);
        type(R.id.etPhone, "333");
        click(R.id.btnOk);
        // The view screen finds nothing under the old number and gives way to the list.
        assertEquals("[Ravi, Meena]", listedNames().toString());
        // The edit replaced the number, so nothing remains under 111.
        assertNull(DatabaseHelper.getInstance(app).getProfile("111"));
        assertEquals("Ravi", DatabaseHelper.getInstance(app).getProfile("333").getName());

        // A long press enters edit mode with Ravi ticked; untick him, tick Meena, trash.
        ImageView menu = (ImageView) activity.findViewById(R.id.ivMenuAdd);
        // Calls the long-click listener directly, which enters edit mode with row 0 ticked.
        contactList().getOnItemLongClickListener().onItemLongClick(contactList(), row(0), 0, 0);
        // Unticks Ravi; the next click ticks Meena.
        row(0).findViewById(R.id.cbState).performClick();
        row(1).findViewById(R.id.cbState).performClick();
        // In edit mode the add icon acts as delete.
        click(R.id.ivMenuAdd);
        assertEquals("Selected contacts are removed", ShadowToast.getTextOfLatestToast());
        assertEquals("[Ravi]", listedNames().toString());
        // The menu icon still shows the trash image after the deletion.
        assertEquals(R.drawable.trash_icon, shadowOf(menu.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEmptyNameOrATakenPhoneSavesNothing() {
        addContact("Ravi", "111", "");
        click(R.id.btnEmgcyContacts);
        click(R.id.ivMenuAdd);
        type(R.id.etPhone, "444");
        click(R.id.btnOk);
        // A missing name is rejected and the edit form stays shown.
        assertEquals("Name and phone number cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof EditProfileFragment);

        type(R.id.etName, "Other");
        type(R.id.etPhone, "111");
        click(R.id.btnOk);
        // 111 already belongs to Ravi, so the save fails and the form stays.
        assertEquals("Unable to save, check the phone number", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof EditProfileFragment);
        ArrayList<Profile> contacts = DatabaseHelper.getInstance(app).getEmergencyContacts();
        assertEquals(1, contacts.size());
        assertEquals("Ravi", contacts.get(0).getName());
    }

    @Test
    public void aPickedPhotoIsStoredAndMarksThePictureChanged() {
        // A 40 by 30 red PNG is served at a content URI, so the app reads it as the picked photo.
        Bitmap picked = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        click(R.id.btnProfile);
        click(R.id.ivProfilePic);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Hands the picked URI back as if the picker returned RESULT_OK.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        // The flag is set as soon as the photo is picked, before the profile is saved.
        assertTrue(Commons.isProfilePictureChanged(app));

        type(R.id.etName, "Asha");
        type(R.id.etPhone, "9000000001");
        click(R.id.btnOk);
        click(R.id.btnProfile);
        // The view screen shows the stored photo at its 40 px width, and the database copy keeps
        // the 30 px height and the red pixels.
        assertEquals(40, ((ImageView) activity.findViewById(R.id.ivProfilePic)).getDrawable().getIntrinsicWidth());
        Bitmap stored = DatabaseHelper.getInstance(app).getUserProfile().getPhoto();
        assertEquals(30, stored.getHeight());
        assertEquals(Color.RED, stored.getPixel(5, 5));
    }
}
