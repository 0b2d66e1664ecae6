/*
 * Lists scheduled alerts read through DatabaseHelper and switches between browse and edit modes.
 * In browse mode, a row tap opens the alert editor for that alert and the right icon opens an
 * empty editor. A long press toggles edit mode, which shows row check boxes and turns the right
 * icon into a trash can. The trash can deletes the checked alerts and cancels their alarms. The
 * adapter reads the alerts field on each call, so replacing that list and notifying the adapter
 * refreshes the rows.
 */
package cyritix.droid.mitra.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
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
import cyritix.droid.mitra.activities.HomeFragmentActivity.Screen;
import cyritix.droid.mitra.receivers.ScheduledAlertReceiver;
import cyritix.droid.mitra.util.DatabaseHelper;
import cyritix.droid.mitra.util.Prop;
import cyritix.droid.mitra.util.model.ScheduledAlert;

import java.util.ArrayList;

/**
 * Lists the scheduled alerts and lets the user add, edit or remove them
 *
 */
public class ScheduledAlertsFragment extends Fragment {

	ArrayList<ScheduledAlert> alerts = new ArrayList<>();

	ListView lvAlerts;
	private AlertAdapter mAlertAdapter;

	private ImageView ivMenuRight;

	/**
	 * Controls check-box visibility and what the right icon does; each change is followed by
	 * resetting the icon and notifying the adapter.
	 */
	boolean isEditMode = false;

	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// One long press enters or leaves edit mode. Entering marks the pressed row selected,
			// and leaving clears only that row's flag. Returning true consumes the event so an
			// item click does not also fire.
			isEditMode = !isEditMode;
			alerts.get(position).setIsSelected(isEditMode);
			mAlertAdapter.notifyDataSetChanged();
			ivMenuRight.setImageResource(isEditMode ? R.drawable.trash_icon : R.drawable.add_icon);
			return true;
		}
	};

	AdapterView.OnItemClickListener onAlertItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle args = new Bundle();
			// is_edit true tells the editor to use the passed alert; the add path below sends
			// false and no alert.
			args.putBoolean("is_edit", true);
			args.putParcelable("alert", alerts.get(position));
			HomeFragmentActivity.defaultInstance().changeFragment(Screen.SCHEDULED_ALERTS_EDIT, args);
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
				// Collects the database ids of checked alerts. For example, checking the first and
				// third of three rows gives two ids, deleted in one call.
				ArrayList<Integer> markForDelete = new ArrayList<>();
				for (ScheduledAlert alert : alerts) {
					if (alert.isSelected()) markForDelete.add(alert.getId());
				}

				if (markForDelete.size() > 0) {
					DatabaseHelper.getInstance(getActivity()).deleteAlerts(markForDelete);

					AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
					for (int id: markForDelete) {
						Intent intent = new Intent(getActivity(), ScheduledAlertReceiver.class);
						intent.putExtra("alert_id", id);
						intent.putExtra("alert_type", Prop.ALERT_TYPE_TEN);
						// Cancel matches a pending broadcast by request code and intent target,
						// not extras. Using the alert id as request code with this receiver
						// therefore finds an alarm registered the same way for that alert.
						PendingIntent sender = PendingIntent.getBroadcast(getActivity(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						alarmManager.cancel(sender);
					}

					Toast.makeText(getActivity(), "Selected alerts are removed", Toast.LENGTH_SHORT).show();

					// Reloaded so the list mirrors the database after the delete.
					alerts = DatabaseHelper.getInstance(getActivity()).getAllAlerts();

					// With nothing left, edit mode ends and the add icon returns; otherwise edit
					// mode stays on for further deletions.
					if (alerts.size() < 1) {
						isEditMode = false;
						ivMenuRight.setImageResource(isEditMode ? R.drawable.trash_icon : R.drawable.add_icon);
					}

					mAlertAdapter.notifyDataSetChanged();

				} else {
					Toast.makeText(getActivity(), "Please select atleast one alert to remove", Toast.LENGTH_SHORT).show();
				}
			} else {
				Bundle args = new Bundle();
				args.putBoolean("is_edit", false);
				HomeFragmentActivity.defaultInstance().changeFragment(Screen.SCHEDULED_ALERTS_EDIT, args);
			}
		}
	};

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_scheduled_alerts, container, false);
		v.findViewById(R.id.ivMenuBack).setOnClickListener(onMenuBackClick);
		ivMenuRight = (ImageView) v.findViewById(R.id.ivMenuAdd);
		ivMenuRight.setOnClickListener(onMenuAddClick);

		alerts = DatabaseHelper.getInstance(getActivity()).getAllAlerts();

		lvAlerts = (ListView) v.findViewById(R.id.lvAlerts);
		mAlertAdapter = new AlertAdapter();
		lvAlerts.setAdapter(mAlertAdapter);
		lvAlerts.setOnItemClickListener(onAlertItemClick);
		lvAlerts.setOnItemLongClickListener(onItemLongClickListener);

		ivMenuRight.setImageResource(isEditMode ? R.drawable.trash_icon : R.drawable.add_icon);

		return v;
	}

	/**
	 * Adapter for the List view
	 */
	private class AlertAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return alerts.size();
		}

		@Override
		public Object getItem(int position) {
			return alerts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return alerts.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AlertViewHolder holder;

			if (convertView == null) {
				// A row view is inflated only when none is offered for reuse, and its holder is
				// kept in the tag so reused rows skip the view lookups.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_scheduled_alert, parent, false);
				holder = new AlertViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (AlertViewHolder) convertView.getTag();
			}

			ScheduledAlert alert = alerts.get(position);

			holder.tvName.setText(alert.getName());
			holder.tvTime.setText(alert.getTimeSpan());
			holder.tvFutureTime.setText(alert.getFutureTime(getActivity()));
			holder.tvRepeatDays.setText(alert.getRepeatDays());
			// INVISIBLE rather than GONE keeps the check box's space, so the row layout does not
			// shift when the mode changes.
			holder.cbSelectState.setVisibility(isEditMode ? View.VISIBLE : View.INVISIBLE);
			holder.cbSelectState.setChecked(alert.isSelected());
			// Reset on every bind because a reused check box may still hold a listener for another
			// position; it writes the tick straight into that alert's selection flag.
			holder.cbSelectState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alerts.get(position).setIsSelected(((CheckBox)v).isChecked());
				}
			});
			return convertView;
		}

		private class AlertViewHolder {
			TextView tvName;
			TextView tvTime;
			TextView tvFutureTime;
			TextView tvRepeatDays;
			CheckBox cbSelectState;

			public AlertViewHolder(View parent) {
				this.tvName = (TextView) parent.findViewById(R.id.tvName);
				this.tvTime = (TextView) parent.findViewById(R.id.tvTime);
				this.tvFutureTime = (TextView) parent.findViewById(R.id.tvFutureTime);
				this.tvRepeatDays = (TextView) parent.findViewById(R.id.tvRepeatDays);
				this.cbSelectState = (CheckBox) parent.findViewById(R.id.cbSelectState);
			}
		}
	}
}
