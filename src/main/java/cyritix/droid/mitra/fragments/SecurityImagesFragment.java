/*
 * Pages through the security images of one tip. The image ids arrive in the "security_images"
 * argument in onCreate. A FragmentStatePagerAdapter then creates one SingleSecurityImageFragment
 * per id and passes the id as that page's argument.
 */
package cyritix.droid.mitra.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cyritix.droid.mitra.R;

import java.util.ArrayList;

public class SecurityImagesFragment extends Fragment {

	ViewPager mViewPager;

	ArrayList<String> securityImages = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before this fragment is created; without them getArguments()
		// returns null and this line throws.
		securityImages = getArguments().getStringArrayList("security_images");
	}

	View.OnClickListener onMenuBackClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().onBackPressed();
		}
	};

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_security_images, container, false);
		v.findViewById(R.id.ivMenuBack).setOnClickListener(onMenuBackClick);
		mViewPager = (ViewPager) v.findViewById(R.id.imageViewPager);
		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		mViewPager.setAdapter(new ImagePagerAdapter(getChildFragmentManager()));

		return v;
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			SingleSecurityImageFragment single = new SingleSecurityImageFragment();
			Bundle args = new Bundle();
			args.putString("iamge_id", securityImages.get(position));
			single.setArguments(args);
			return single;
		}

		@Override
		public int getCount() {
			// The page count follows the list size, so an empty list shows no pages.
			return securityImages.size();
		}
	}
}
