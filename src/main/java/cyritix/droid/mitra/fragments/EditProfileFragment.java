/*
 * Builds a Profile from the form and stores it through DatabaseHelper, as type 1 for the user or 2
 * for an emergency contact. The arguments read in onCreate decide whether a new row is created or
 * the row under the original phone number is updated. The Profile object is loaded or made once
 * and then kept in a field, so a photo chosen through the image picker stays until OK writes every
 * field. After a successful save, and on back, the fragment leaves through the activity's
 * onBackPressed.
 */
package cyritix.droid.mitra.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cyritix.droid.mitra.R;
import cyritix.droid.mitra.util.Commons;
import cyritix.droid.mitra.util.DatabaseHelper;
import cyritix.droid.mitra.util.RoundImage;
import cyritix.droid.mitra.util.model.Profile;

import java.io.FileNotFoundException;

/**
 * Creates or edits the user's profile or an emergency contact. "is_edit" picks the mode, and edit
 * mode loads the profile stored under "phone_no".
 */
public class EditProfileFragment extends Fragment {
    /**
     * Matched in onActivityResult to recognise the image picker's answer.
     */
    private static final int PICK_IMAGE = 3333;

    boolean isEdit = false;
    boolean isUserProfile = false;
    /**
     * The original number is kept apart from the form, because the user may change the phone field
     * and the update must still find the old row.
     */
    String phoneNo;
    Profile profile;

    ImageView ivProfilePic;
    EditText etName, etPhone, etTelNo, etAdd1, etAdd2, etCity, etPincode, etEmail;

    View.OnClickListener onMenuBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden before leaving, so it does not stay open over the previous
            // screen.
            Commons.closeKeyPad(v);
            getActivity().onBackPressed();
        }
    };

    View.OnClickListener onPhotoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        }
    };

    View.OnClickListener onOkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Commons.closeKeyPad(v);
            // Only name and phone are required, and trimming makes whitespace-only input count as
            // empty.
            if (etName.getText().toString().trim().isEmpty() || etPhone.getText().toString().trim().isEmpty()) {
                Toast.makeText(getActivity(), "Name and phone number cannot be empty", Toast.LENGTH_SHORT).show();
                return;
            }
            profile.setName(etName.getText().toString().trim());
            profile.setPhone(etPhone.getText().toString().trim());
            profile.setTelno(etTelNo.getText().toString().trim());
            profile.setAdd1(etAdd1.getText().toString().trim());
            profile.setAdd2(etAdd2.getText().toString().trim());
            profile.setCity(etCity.getText().toString().trim());
            profile.setPincode(etPincode.getText().toString().trim());
            profile.setEmail(etEmail.getText().toString().trim());
            profile.setType(isUserProfile ? 1 : 2);
            if (profile.getPhoto() == null) {
                // A profile saved without a picked photo stores the default image.
                profile.setPhoto(BitmapFactory.decodeResource(getResources(), R.drawable.default_user_image));
            }
            // The phone number is unique, so a number already stored fails the save.
            boolean saved = isEdit ? DatabaseHelper.getInstance(getActivity()).updateProfile(profile, phoneNo)
                    : DatabaseHelper.getInstance(getActivity()).createProfile(profile);
            // On failure the fragment stays open with the input kept, so the user can correct the
            // number.
            if (!saved) {
                Toast.makeText(getActivity(), "Unable to save, check the phone number", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getActivity(), "Profile saved successfully", Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null; missing keys read as false or null, so an empty Bundle
        // means creating a new emergency contact.
        isEdit = getArguments().getBoolean("is_edit");
        isUserProfile = getArguments().getBoolean("is_user_profile");
        phoneNo = getArguments().getString("phone_no");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        view.findViewById(R.id.ivMenuBack).setOnClickListener(onMenuBackClick);
        view.findViewById(R.id.btnClose).setOnClickListener(onMenuBackClick);
        view.findViewById(R.id.btnOk).setOnClickListener(onOkClick);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(isUserProfile ? "User Profile" : "Emergency Contact");

        ivProfilePic = (ImageView) view.findViewById(R.id.ivProfilePic);
        ivProfilePic.setOnClickListener(onPhotoClick);
        etName = (EditText) view.findViewById(R.id.etName);
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        etTelNo = (EditText) view.findViewById(R.id.etTelNo);
        etAdd1 = (EditText) view.findViewById(R.id.etAddress1);
        etAdd2 = (EditText) view.findViewById(R.id.etAddress2);
        etCity = (EditText) view.findViewById(R.id.etCity);
        etPincode = (EditText) view.findViewById(R.id.etPincode);
        etEmail = (EditText) view.findViewById(R.id.etEmail);

        // Kept across a view recreation, so a picked photo stays.
        if (profile == null) {
            profile = isEdit ? DatabaseHelper.getInstance(getActivity()).getProfile(phoneNo) : new Profile();
        }
        // In create mode the fields stay empty; in edit mode they are refilled from the kept
        // profile every time the view is created.
        if (isEdit) {
            etName.setText(profile.getName());
            etPhone.setText(profile.getPhone());
            etTelNo.setText(profile.getTelno());
            etAdd1.setText(profile.getAdd1());
            etAdd2.setText(profile.getAdd2());
            etCity.setText(profile.getCity());
            etPincode.setText(profile.getPincode());
            etEmail.setText(profile.getEmail());
        }
        showPhoto();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a content Uri, is ignored.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                // decodeStream returns null for data that is not an image, which the check below
                // reports.
                Bitmap photo = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(data.getData()));
                if (photo == null) {
                    Toast.makeText(getActivity(), "Unable to read the picture", Toast.LENGTH_SHORT).show();
                    return;
                }
                profile.setPhoto(photo);
                if (isUserProfile) {
                    // The change flag is set as soon as a photo is picked, before the profile is
                    // saved.
                    Commons.setProfilePictureChanged(getActivity(), true);
                }
                showPhoto();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Unable to read the picture", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showPhoto() {
        // The default image is only shown here; it is stored only when OK saves a profile that has
        // no photo.
        ivProfilePic.setImageDrawable(new RoundImage(profile.getPhoto() != null ? profile.getPhoto()
                : BitmapFactory.decodeResource(getResources(), R.drawable.default_user_image)));
    }
}
