/*
 * Shows the stored emergency contacts in a list and switches between a browse mode and an edit
 * mode for deleting them. The list is loaded from the DatabaseHelper singleton when the view is
 * built and reloaded after each deletion. The adapter reads the shared contacts field directly, so
 * the list refreshes by replacing that field and then calling notifyDataSetChanged. A long press
 * flips isEditMode, which swaps the top-right icon between add and trash and shows each row's
 * checkbox. That icon then either opens the profile editor or deletes the checked contacts, while
 * tapping a row opens that contact's profile view.
 */
package cyritix.droid.mitra.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cyritix.droid.mitra.R;
import cyritix.droid.mitra.activities.HomeFragmentActivity;
import cyritix.droid.mitra.util.DatabaseHelper;
import cyritix.droid.mitra.util.model.Profile;

import java.util.ArrayList;

public class EmergencyContactsFragment extends Fragment {
  /**
   * Shared by the adapter and all listeners; each Profile carries its own selected flag, which the
   * checkboxes write and the delete action reads.
   */
  ArrayList<Profile> contacts = new ArrayList<>();
  ListView lvContacts;

  private ContactAdapter mContactAdapter;
  private ImageView ivMenuRight;

  boolean isEditMode = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_emergency_contacts, container, false);
    contacts = DatabaseHelper.getInstance(getActivity()).getEmergencyContacts();

    view.findViewById(R.id.ivMenuBack).setOnClickListener(onMenuBackClick);
    ivMenuRight = (ImageView) view.findViewById(R.id.ivMenuAdd);
    ivMenuRight.setOnClickListener(onMenuAddClick);
    lvContacts = (ListView) view.findViewById(R.id.lvContacts);
    mContactAdapter = new ContactAdapter();
    lvContacts.setAdapter(mContactAdapter);
    lvContacts.setOnItemClickListener(onContactClicked);
    lvContacts.setOnItemLongClickListener(onItemLongClickListener);
    // The icon follows isEditMode rather than a fixed image, so a view rebuilt for this fragment
    // instance keeps the mode it was in.
    ivMenuRight.setImageResource(isEditMode ? R.drawable.trash_icon : R.drawable.add_icon);
    return view;
  }

  AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      // Each long press toggles the mode for the whole list. Entering edit mode pre-selects the
      // pressed row, and leaving it clears only that row's flag, so other rows keep their
      // selection.
      isEditMode = !isEditMode;
      contacts.get(position).setIsSelected(isEditMode);
      mContactAdapter.notifyDataSetChanged();
      ivMenuRight.setImageResource(isEditMode ? R.drawable.trash_icon : R.drawable.add_icon);
      // Returning true consumes the long press, so the item click listener does not also fire and
      // open the profile.
      return true;
    }
  };

  View.OnClickListener onMenuBackClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      getActivity().onBackPressed();
    }
  };

  View.OnClickListener onMenuAddClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (isEditMode) {
        ArrayList<String> selectedNos = new ArrayList<>();
        // Selected profiles are collected by phone number, which is what deleteProfiles receives.
        for (Profile p : contacts) {
          if (p.isSelected()) {
            selectedNos.add(p.getPhone());
          }
        }
        if (selectedNos.size() > 0) {
          DatabaseHelper.getInstance(getActivity()).deleteProfiles(selectedNos);
          Toast.makeText(getActivity(), "Selected contacts are removed", Toast.LENGTH_SHORT).show();
          // Reloading from the database, rather than removing items locally, keeps the list in
          // step with what remains stored.
          contacts = DatabaseHelper.getInstance(getActivity()).getEmergencyContacts();
          // With nothing left to select, drop back to browse mode so the icon returns to add.
          if (contacts.size() < 1) {
            isEditMode = false;
            ivMenuRight.setImageResource(isEditMode ? R.drawable.trash_icon : R.drawable.add_icon);
          }
          mContactAdapter.notifyDataSetChanged();
        } else {
          Toast.makeText(getActivity(), "Please select atleast one contact to remove", Toast
              .LENGTH_SHORT)
              .show();
        }
      } else {
        // Add contact
        Bundle bundle = new Bundle();
        // The PROFILE_EDIT screen receives both flags as false, the combination used here for
        // adding a contact.
        bundle.putBoolean("is_edit", false);
        bundle.putBoolean("is_user_profile", false);
        HomeFragmentActivity.defaultInstance().changeFragment(HomeFragmentActivity.Screen.PROFILE_EDIT, bundle);
      }
    }
  };

  /**
   * Holds no copy of the data: every call reads the fragment's current contacts field, so a
   * reassigned list shows after the next notifyDataSetChanged.
   */
  private class ContactAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return EmergencyContactsFragment.this.contacts.size();
    }

    @Override
    public Object getItem(int i) {
      return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
      // Every row reports id 0; the click listeners work from position instead.
      return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
      ContactViewHolder holder;
      if (view == null) {
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
            .row_emergency_contact, viewGroup, false);
        holder = new ContactViewHolder(view);
        view.setTag(holder);
      } else {
        holder = (ContactViewHolder) view.getTag();
      }
      holder.bindContact(contacts.get(position));
      // A new listener is set on every bind because recycled rows move between positions;
      // capturing the final position ties the checkbox to the profile now shown in this row.
      view.findViewById(R.id.cbState).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          CheckBox cbState = (CheckBox) view;
          contacts.get(position).setIsSelected(cbState.isChecked());
        }
      });
      return view;
    }

    private class ContactViewHolder {
      ImageView ivProfilePic;
      TextView tvName;
      CheckBox cbState;

      public ContactViewHolder(View itemView) {
        ivProfilePic = (ImageView) itemView.findViewById(R.id.ivProfilePic);
        tvName = (TextView) itemView.findViewById(R.id.tvName);
        cbState = (CheckBox) itemView.findViewById(R.id.cbState);
      }

      public void bindContact(Profile p) {
        ivProfilePic.setImageBitmap(p.getPhoto());
        tvName.setText(p.getName());
        // INVISIBLE rather than GONE keeps the checkbox's space, so the row layout is the same in
        // both modes.
        cbState.setVisibility(EmergencyContactsFragment.this.isEditMode ? View.VISIBLE : View
            .INVISIBLE);
        cbState.setChecked(p.isSelected());
      }
    }
  }

  AdapterView.OnItemClickListener onContactClicked = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Bundle bundle = new Bundle();
      // The profile view is told which contact to show only by its phone number.
      bundle.putString("phone_no", contacts.get(position).getPhone());
      HomeFragmentActivity.defaultInstance().changeFragment(HomeFragmentActivity.Screen.PROFILE_VIEW, bundle);
    }
  };

}
