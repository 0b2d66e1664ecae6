/*
 * Shows one level of a helpline directory read from bundled JSON and routes taps to the next
 * level. The helpline_level argument picks the source: level 1 lists the Categories array of
 * helplines.json, level 2 lists the array stored under the chosen category name, and any other
 * level lists the HelpLine array of police_contact.json. Tapping a level-1 title opens this same
 * screen at level 2, while tapping at any other level passes the JSON under that title to the
 * details screen.
 */
package cyritix.droid.mitra.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cyritix.droid.mitra.R;
import cyritix.droid.mitra.activities.HomeFragmentActivity;
import cyritix.droid.mitra.util.Commons;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HelplinesFragment extends Fragment {

  ArrayList<String> helplineTitles;
  ListView lvHelpline;
  int level;
  TextView tvTitle;
  /**
   * Kept after onCreateView because the click listener looks titles up in it; at the police level
   * it holds police_contact.json instead.
   */
  JSONObject helpJson;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_helplines, container, false);

    view.findViewById(R.id.ivMenuBack).setOnClickListener(onMenuBackClick);
    level = getArguments().getInt("helpline_level");
    tvTitle = (TextView) view.findViewById(R.id.title);

    try {
      helpJson = new JSONObject(Commons.readStringFromFile(getActivity(), "helplines.json"));
      if (level == 1) {
        helplineTitles = new Gson().fromJson(helpJson.getString("Categories"), new TypeToken<List<String>>() {
        }.getType());
      } else if (level == 2) {
        String subTitle = getArguments().getString("helpline_sub_title");
        try {
          // The sub-title set by level 1 is used as a key into helplines.json; Gson throws when
          // its value cannot be read as a list of strings, which is what sends control to the
          // catch block.
          helplineTitles = new Gson().fromJson(helpJson.getString(subTitle), new TypeToken<List<String>>() {
          }.getType());
        } catch (Exception e) {
          // Entry is not a list of titles: replace this screen with its helpline details
          HomeFragmentActivity.defaultInstance().getSupportFragmentManager().popBackStack();
          e.printStackTrace();
          Bundle detailBundle = new Bundle();
          detailBundle.putString("helplines", helpJson.getString(subTitle));
          detailBundle.putString("helpline_sub_title", subTitle);
          HomeFragmentActivity.defaultInstance().changeFragment(HomeFragmentActivity.Screen.HELPLINES_DETAILS, detailBundle);
        }
      } else {
        tvTitle.setText("Police Contacts");
        helpJson = new JSONObject(Commons.readStringFromFile(getActivity(), "police_contact.json"));
        helplineTitles = new Gson().fromJson(helpJson.getString("HelpLine"), new TypeToken<List<String>>() {
        }.getType());
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }

    // Parse failures and the level-2 redirect leave the titles null; an empty list keeps the
    // adapter usable and shows an empty screen.
    if (helplineTitles == null) {
      helplineTitles = new ArrayList<>();
    }
    lvHelpline = (ListView) view.findViewById(R.id.lvHelplines);
    ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout
        .row_helpline, R.id.tvTitle, helplineTitles);
    lvHelpline.setAdapter(adapter);
    lvHelpline.setOnItemClickListener(onHelplineItemClick);
    return view;
  }

  View.OnClickListener onMenuBackClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      getActivity().onBackPressed();
    }
  };

  AdapterView.OnItemClickListener onHelplineItemClick = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Bundle bundle = new Bundle();
      if (level == 1) {
        // Level 2 receives the tapped category name as its sub-title.
        bundle.putString("helpline_sub_title", helplineTitles.get(position));
        bundle.putInt("helpline_level", 2);
        HomeFragmentActivity.defaultInstance().changeFragment(HomeFragmentActivity.Screen.HELPLINES_LEVEL_TWO, bundle);
      } else {
        try {
          // The value under the title is forwarded as JSON text, which org.json's getString
          // produces for an array too; the details screen decodes it into Helpline objects.
          bundle.putString("helplines", helpJson.getString(helplineTitles.get(position)));
          bundle.putString("helpline_sub_title", helplineTitles.get(position));
          HomeFragmentActivity.defaultInstance().changeFragment(HomeFragmentActivity.Screen.HELPLINES_DETAILS, bundle);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  };

}
