/*
 * Shows a settings screen with a repeat-delay spinner and a video checkbox. Both are loaded from
 * the default shared preferences when the view is built and written back only when OK is pressed.
 * Close and the back arrow leave without saving, so any edits are discarded.
 */
package cyritix.droid.mitra.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import cyritix.droid.mitra.R;

public class SettingsFragment extends Fragment {
    Spinner spinnerRepeat;
    CheckBox cbVideoState;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor spEditor;

    View.OnClickListener onMenuBackClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };

    View.OnClickListener onOkClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            spEditor = sharedPreferences.edit();
            // Stores the spinner's position index, not a time value, so reordering the spinner's
            // items changes what an already saved value means.
            spEditor.putInt("repeat_delay", spinnerRepeat.getSelectedItemPosition());
            spEditor.putBoolean("is_video_enabled", cbVideoState.isChecked());
            // apply writes in the background, so the screen can close at once without waiting for
            // the disk.
            spEditor.apply();

            Toast.makeText(getActivity(), "Your preferences saved successfully", Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }
    };

    View.OnClickListener onCloseClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings, container, false);

        view.findViewById(R.id.btnOk).setOnClickListener(onOkClick);
        view.findViewById(R.id.btnClose).setOnClickListener(onCloseClick);
        view.findViewById(R.id.ivMenuBack).setOnClickListener(onMenuBackClick);

        spinnerRepeat = (Spinner) view.findViewById(R.id.btnPickRepeat);
        cbVideoState = (CheckBox) view.findViewById(R.id.cbVideoState);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // On first run the defaults of 0 and false apply, which selects the first spinner item and
        // leaves video off.
        spinnerRepeat.setSelection(sharedPreferences.getInt("repeat_delay", 0));
        cbVideoState.setChecked(sharedPreferences.getBoolean("is_video_enabled", false));

        return view;
    }
}
