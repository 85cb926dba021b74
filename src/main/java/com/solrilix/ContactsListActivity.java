/*
 * Lists every row of t_tracker_info. update_tracker_list reads each mobile number, loads the full
 * ContactsInfo through DB_Operation.get_tracker_info into mTrackers, and tells the adapter to
 * redraw. The list reloads on create and on each LOCATION_STATE_NOTIC or CONTACTSCHANGE broadcast
 * while the receiver is registered, from onCreate to onDestroy. Each row shows name, number, the
 * three statuses as words, and an indicator that flashes while any status is in a busy state.
 */
package com.solrilix;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrilix.data.AppConstant;
import com.solrilix.data.ContactsInfo;
import com.solrilix.data.ContactsInfo.FuncStatus;

import java.util.ArrayList;

/** The tab that lists the trackers with their track, alarm and locate status. */
public class ContactsListActivity extends ListActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance() is null whenever this tab's
	 * activity is not alive.
	 */
	private static ContactsListActivity instance = null;
	private final ArrayList<ContactsInfo> mTrackers = new ArrayList<ContactsInfo>();
	private ArrayAdapter<ContactsInfo> mAdapter = null;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			update_tracker_list();
		}
	};

	public static ContactsListActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Resource id 0 is passed because getView inflates contacts_item itself and never uses the
		// ArrayAdapter's own layout.
		mAdapter = new ArrayAdapter<ContactsInfo>(this, 0, mTrackers) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.contacts_item, parent, false);
				}
				final ContactsInfo info = getItem(position);
				// Words are picked by enum ordinal, so func_status needs an entry for each
				// FuncStatus constant and locate_status one for each LocateStatus constant, in
				// declaration order.
				final String[] func = getResources().getStringArray(R.array.func_status);
				((TextView) view.findViewById(R.id.contacts_name)).setText(info.getName());
				((TextView) view.findViewById(R.id.contacts_number)).setText(info.getMobile_number());
				((TextView) view.findViewById(R.id.contacts_states)).setText(getString(R.string.contacts_states,
						func[info.getTrack_status().ordinal()], func[info.getAlarm_status().ordinal()],
						getResources().getStringArray(R.array.locate_status)[info.getLocate_status().ordinal()]));
				((StateFlash) view.findViewById(R.id.contacts_flash)).set_animation(
						isBusy(info.getTrack_status()) || isBusy(info.getAlarm_status())
						|| ContactsInfo.LocateStatus.LOCATING == info.getLocate_status());
				return view;
			}
		};
		setListAdapter(mAdapter);
		IntentFilter filter = new IntentFilter(AppConstant.IntentAction.LOCATION_STATE_NOTIC);
		filter.addAction(AppConstant.IntentAction.CONTACTSCHANGE);
		registerReceiver(mReceiver, filter);
		update_tracker_list();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		instance = null;
		super.onDestroy();
	}

	/**
	 * OPENING or CLOSING make the row flash; the other FuncStatus values do not.
	 */
	private static boolean isBusy(FuncStatus status) {
		return FuncStatus.OPENING == status || FuncStatus.CLOSING == status;
	}

	/** Reads the trackers again from the database. */
	public void update_tracker_list() {
		mTrackers.clear();
		final Cursor data = App.getInstance().getDB().query("select mobile_number from t_tracker_info");
		while (data.moveToNext()) {
			mTrackers.add(DB_Operation.get_tracker_info(data.getString(0)));
		}
		data.close();
		mAdapter.notifyDataSetChanged();
	}
}
