/*
 * Police menu screen: every menu row shares one click listener that branches on the tapped view's
 * id. A row either swaps the host activity's fragment to another screen or launches
 * WebViewActivity with a "url" extra. The Maps row first shows a region picker, and the chosen
 * position selects the map URL. The back arrow hands off to the activity's back handling.
 */
package cyritix.droid.mitra.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cyritix.droid.mitra.R;
import cyritix.droid.mitra.activities.HomeFragmentActivity;
import cyritix.droid.mitra.activities.HomeFragmentActivity.Screen;
import cyritix.droid.mitra.activities.WebViewActivity;
import cyritix.droid.mitra.util.Prop;

public class PondicherryPoliceFragment extends Fragment {

	View.OnClickListener onMenuBackClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().onBackPressed();
		}
	};

	View.OnClickListener onItemMenuClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Built up front for the two rows that open a web page; the Tips, Contacts and Maps
			// branches leave it unused.
			Intent openWebView = new Intent(getActivity(), WebViewActivity.class);
			Bundle args;

			switch (v.getId()) {
				case R.id.tvTips:
					HomeFragmentActivity.defaultInstance().changeFragment(Screen.TIPS, null);
					break;
				case R.id.tvWebsite:
					openWebView.putExtra("url", getString(R.string.police_website));
					startActivity(openWebView);
					break;
				case R.id.tvPoliceContacts:
					args = new Bundle();
					// The helplines screen gets the level twice: as the chosen Screen value and as
					// the "helpline_level" argument, here 3.
					args.putInt("helpline_level", 3);
					HomeFragmentActivity.defaultInstance().changeFragment(Screen.HELPLINES_LEVEL_THREE, args);
					break;
				case R.id.tvChart:
					openWebView.putExtra("url", getString(R.string.police_chart));
					startActivity(openWebView);
					break;
				case R.id.tvMaps:
					// These names only label the dialog. The tapped index picks the URL, so
					// tapping "Karaikal" (index 1) opens POLICE_MAP_URLS[1]. That array must
					// therefore keep the same region order and hold at least four entries.
					final CharSequence[] items = {"Puducherry", "Karaikal", "Mahe", "Yanam"};

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Select Region");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							Intent openWebView = new Intent(getActivity(), WebViewActivity.class);
							openWebView.putExtra("url", Prop.POLICE_MAP_URLS[item]);
							startActivity(openWebView);
						}
					});
					// A null listener means Cancel only dismisses the dialog, with no further
					// action.
					builder.setNegativeButton("Cancel", null);
					builder.show();

					break;
			}
		}
	};

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_pondicherry_police, container, false);

		v.findViewById(R.id.tvTips).setOnClickListener(onItemMenuClick);
		v.findViewById(R.id.tvMaps).setOnClickListener(onItemMenuClick);
		v.findViewById(R.id.tvChart).setOnClickListener(onItemMenuClick);
		v.findViewById(R.id.tvWebsite).setOnClickListener(onItemMenuClick);
		v.findViewById(R.id.tvPoliceContacts).setOnClickListener(onItemMenuClick);

		v.findViewById(R.id.ivMenuBack).setOnClickListener(onMenuBackClick);
		return v;
	}
}
