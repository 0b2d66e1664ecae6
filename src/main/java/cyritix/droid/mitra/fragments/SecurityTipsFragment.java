/*
 * Shows security tips parsed from tips.json, which is read through Commons.readStringFromFile.
 * Gson turns the value under "Security Tips" into SecurityTip objects. Each tip is listed with its
 * toString() as the title. A tap opens the first thing the tip has: inline content in
 * WebViewActivity, else its PDF through the Google Docs viewer, else its image gallery screen.
 */
package cyritix.droid.mitra.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cyritix.droid.mitra.R;
import cyritix.droid.mitra.activities.HomeFragmentActivity;
import cyritix.droid.mitra.activities.HomeFragmentActivity.Screen;
import cyritix.droid.mitra.activities.WebViewActivity;
import cyritix.droid.mitra.util.Commons;
import cyritix.droid.mitra.util.model.SecurityTip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the list of security tips
 *
 */
public class SecurityTipsFragment extends Fragment {

	ListView lvTips;

	ArrayList<SecurityTip> securityTips;

	JSONObject tipsJson;

	View.OnClickListener onMenuBackClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().onBackPressed();
		}
	};

	AdapterView.OnItemClickListener onTipItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SecurityTip tip = securityTips.get(position);

			// Empty strings count as missing, so a tip with empty content but a PDF falls through
			// to the PDF branch. A tip with none of the three does nothing.
			if (tip.getContent() != null && !tip.getContent().equalsIgnoreCase("")) {
				Intent i = new Intent(getActivity(), WebViewActivity.class);
				i.putExtra("content", tip.getContent());
				startActivity(i);
			} else if (tip.getPdf() != null && !tip.getPdf().equalsIgnoreCase("")) {
				Intent i = new Intent(getActivity(), WebViewActivity.class);
				i.putExtra("url", "https://docs.google.com/viewer?url="+tip.getPdf());
				startActivity(i);
			} else if (tip.getSecurity_image() != null && tip.getSecurity_image().size() > 0) {
				Bundle args = new Bundle();
				args.putStringArrayList("security_images", tip.getSecurity_image());
				HomeFragmentActivity.defaultInstance().changeFragment(Screen.TIPS_IMAGES, args);
			}
		}
	};

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_security_tips, container, false);
		v.findViewById(R.id.ivMenuBack).setOnClickListener(onMenuBackClick);

		try {
			// If the value under the key is an array, getString returns its JSON text, which Gson
			// then parses. A missing key or bad JSON throws JSONException, and a null result from
			// the file read surfaces as NullPointerException; both are only logged.
			tipsJson = new JSONObject(Commons.readStringFromFile(getActivity(), "tips.json"));

			Gson gson = new Gson();
			securityTips = gson.fromJson(tipsJson.getString("Security Tips"), new TypeToken<List<SecurityTip>>(){}.getType());

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// A failed parse leaves the list null. Replacing it with an empty list lets the adapter
		// and click handler run with no rows.
		if (securityTips == null) securityTips = new ArrayList<>();

		lvTips = (ListView) v.findViewById(R.id.lvTips);
		ArrayAdapter<SecurityTip> adapter = new ArrayAdapter<>(getActivity(), R.layout.row_helpline, R.id.tvTitle, securityTips);
		lvTips.setAdapter(adapter);
		lvTips.setOnItemClickListener(onTipItemClick);

		return v;
	}

}
