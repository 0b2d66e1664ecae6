/*
 * Presents an info menu whose entries each start another screen or app. One shared click listener
 * branches on the clicked view's id: about and learn both open PDFViewActivity and differ only in
 * an IS_ABOUT flag of true or false, share sends a fixed plain-text message through the system
 * chooser, and the privacy entry opens WebViewActivity with a fixed address passed as the url
 * extra.
 */
package cyritix.droid.mitra.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cyritix.droid.mitra.R;
import cyritix.droid.mitra.activities.PDFViewActivity;
import cyritix.droid.mitra.activities.WebViewActivity;

public class InfoFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
      savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_info, container, false);

    view.findViewById(R.id.ivMenuBack).setOnClickListener(onMenuBackClick);
    view.findViewById(R.id.tvAbout).setOnClickListener(onItemMenuClick);
    view.findViewById(R.id.tvLearn).setOnClickListener(onItemMenuClick);
    view.findViewById(R.id.tvShare).setOnClickListener(onItemMenuClick);
    view.findViewById(R.id.tvPrivacyPolicy).setOnClickListener(onItemMenuClick);
    return view;
  }

  View.OnClickListener onMenuBackClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      getActivity().onBackPressed();
    }
  };

  View.OnClickListener onItemMenuClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.tvAbout: {
          Intent intent = new Intent(getActivity(), PDFViewActivity.class);
          // The same key carries true here and false for the learn entry, so one activity serves
          // both entries.
          intent.putExtra("cyritix.droid.mitra.activities.IS_ABOUT", true);
          startActivity(intent);
          break;
        }
        case R.id.tvLearn: {
          Intent intent = new Intent(getActivity(), PDFViewActivity.class);
          intent.putExtra("cyritix.droid.mitra.activities.IS_ABOUT", false);
          startActivity(intent);
          break;
        }
        case R.id.tvShare: {
          Intent sendIntent = new Intent();
          sendIntent.setAction(Intent.ACTION_SEND);
          sendIntent.putExtra(Intent.EXTRA_TEXT, "Found a great app to Secure our life, " +
              "\nPlease download MITRA from Google Play Store.");
          sendIntent.setType("text/plain");
          // createChooser makes the system show the picker every time instead of reusing a default
          // app for text/plain.
          startActivity(Intent.createChooser(sendIntent, "Share Through"));
          break;
        }
        case R.id.tvPrivacyPolicy: {
          Intent intent = new Intent(getActivity(), WebViewActivity.class);
          intent.putExtra("url", "http://privacy.example/public/privacypolicy");
          startActivity(intent);
          break;
        }
      }
    }
  };

}
