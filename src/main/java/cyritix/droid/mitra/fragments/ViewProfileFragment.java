/*
 * Shows one stored profile, looked up in the database by phone number, either as the user's own
 * profile or as an emergency contact. The phone number comes from the arguments in onCreate or
 * from setPhoneNo, and it must be set before onCreateView loads the profile. updateProfileView
 * fills the fields and hides any telephone, address or email block that has nothing to show. The
 * edit button hands the same phone number to the profile edit screen.
 */
package cyritix.droid.mitra.fragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cyritix.droid.mitra.R;
import cyritix.droid.mitra.activities.HomeFragmentActivity;
import cyritix.droid.mitra.util.Commons;
import cyritix.droid.mitra.util.DatabaseHelper;
import cyritix.droid.mitra.util.RoundImage;
import cyritix.droid.mitra.util.model.Profile;

public class ViewProfileFragment extends Fragment {

    private ImageView profilePic, ivTel, ivLoc, ivEmail;
    private TextView tvName, tvPhoneNo, tvTelNo, tvAdd1, tvAdd2, tvAdd3, tvEmail, tvTitle;

    private View llTeleBlock, llAddBlock, llEmailBlock;
    private Profile profile;
    private String phoneNo;

    View.OnClickListener onMenuBackClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };

    View.OnClickListener onMenuEditClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_edit", true);
            // A profile type of 1 marks the user's own profile, and the title in updateProfileView
            // uses the same test.
            bundle.putBoolean("is_user_profile", profile.getType() == 1);
            bundle.putString("phone_no", phoneNo);
            HomeFragmentActivity.defaultInstance().changeFragment(HomeFragmentActivity.Screen.PROFILE_EDIT, bundle);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments phoneNo keeps whatever setPhoneNo gave it, which lets a caller
            // supply the number directly instead of through a Bundle.
            phoneNo = getArguments().getString("phone_no");
        }
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_view_profile, container, false);

        // The lookup runs each time the view is created, so a recreated view shows the current
        // database contents.
        profile = DatabaseHelper.getInstance(getActivity()).getProfile(phoneNo);

        // With no matching profile the screen removes itself from the back stack and returns no
        // view, so none of the fields below are bound and updateProfileView is never reached.
        if (profile == null) {
            getActivity().getSupportFragmentManager().popBackStack();
            return null;
        }

        llTeleBlock = rootView.findViewById(R.id.llTeleBlock);
        llAddBlock = rootView.findViewById(R.id.llAddBlock);
        llEmailBlock = rootView.findViewById(R.id.llEmailBlock);
        profilePic = (ImageView) rootView.findViewById(R.id.ivProfilePic);

        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvName = (TextView) rootView.findViewById(R.id.tvName);
        tvPhoneNo = (TextView) rootView.findViewById(R.id.tvPhoneNo);
        tvTelNo = (TextView) rootView.findViewById(R.id.tvTeleNo);
        tvAdd1 = (TextView) rootView.findViewById(R.id.tvAddress1);
        tvAdd2 = (TextView) rootView.findViewById(R.id.tvAddress2);
        tvAdd3 = (TextView) rootView.findViewById(R.id.tvAddress3);
        tvEmail = (TextView) rootView.findViewById(R.id.tvEmail);

        ivTel = (ImageView) rootView.findViewById(R.id.ivTel);
        ivLoc = (ImageView) rootView.findViewById(R.id.ivLoc);
        ivEmail = (ImageView) rootView.findViewById(R.id.ivEmail);

        rootView.findViewById(R.id.ivMenuBack).setOnClickListener(onMenuBackClick);
        rootView.findViewById(R.id.ivMenuEdit).setOnClickListener(onMenuEditClick);

        // This must come after all the findViewById calls, because it writes into those fields.
        updateProfileView();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void updateProfileView() {

        tvTitle.setText(profile.getType() == 1 ? "User Profile" : "Emergency Contact");
        tvName.setText(profile.getName());
        tvPhoneNo.setText(profile.getPhone());

        if (TextUtils.isEmpty(profile.getTelno())) {
            llTeleBlock.setVisibility(View.GONE);
        } else {
            tvTelNo.setText(profile.getTelno());
        }

        // The whole address block is hidden only when all four parts are empty; otherwise each
        // line is shown or hidden on its own.
        if (TextUtils.isEmpty(profile.getAdd1()) && TextUtils.isEmpty(profile.getAdd2())
                && TextUtils.isEmpty(profile.getCity()) && TextUtils.isEmpty(profile.getPincode())) {
            llAddBlock.setVisibility(View.GONE);
        } else {

            if (TextUtils.isEmpty(profile.getAdd1())) {
                tvAdd1.setVisibility(View.GONE);
            } else {
                tvAdd1.setText(profile.getAdd1());
            }

            if (TextUtils.isEmpty(profile.getAdd2())) {
                tvAdd2.setVisibility(View.GONE);
            } else {
                tvAdd2.setText(profile.getAdd2());
            }

            // The third line joins city and pincode, so "Springfield" and "12345" give
            // "Springfield - 12345". With only one of them, that one is shown alone, and with
            // neither the line is hidden.
            if (!TextUtils.isEmpty(profile.getCity()) && !TextUtils.isEmpty(profile.getPincode())) {
                tvAdd3.setText(profile.getCity() + " - " + profile.getPincode());
            } else if (!TextUtils.isEmpty(profile.getCity())) {
                tvAdd3.setText(profile.getCity());
            } else if (!TextUtils.isEmpty(profile.getPincode())) {
                tvAdd3.setText(profile.getPincode());
            } else {
                tvAdd3.setVisibility(View.GONE);
            }

        }

        if (TextUtils.isEmpty(profile.getEmail())) {
            llEmailBlock.setVisibility(View.GONE);
        } else {
            tvEmail.setText(profile.getEmail());
        }

        // The stored photo is shown first. It is then replaced by the bundled default image when
        // Commons reports that the profile picture was not changed, and this replacement also
        // overwrites the photo in the in-memory Profile object.
        profilePic.setImageDrawable(new RoundImage(profile.getPhoto()));

        if (!Commons.isProfilePictureChanged(getActivity())) {
            profile.setPhoto(BitmapFactory.decodeResource(getResources(),
                    R.drawable.default_user_image));
            profilePic.setImageDrawable(new RoundImage(profile.getPhoto()));
        }

    }
}
