/*
 * Shows the fixes held in TrackActivity's list without copying them. The adapter reads getList()
 * on each call, so whoever changes that list must then call addMark, clearMark or
 * notifyDataSetChanged. Rows show the mark number, the tracker's name (or the SMS number when no
 * tracker row matches), the time and the address. A tap hands the map both the row's position and
 * its position counted from the end, then switches to tab 0.
 */
package com.solrilix;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrilix.data.ContactsInfo;
import com.solrilix.service.LocateMessage;

import java.util.List;

/** The tab that lists the fixes on the map, newest first; it reads them straight from TrackActivity's list. */
public class MarkActivity extends ListActivity {
	private static MarkActivity instance = null;
	private TextView mTitle = null;

	private final BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			final List<LocateMessage> marks = TrackActivity.getInstance().getList();
			// A null list counts as empty.
			return marks == null ? 0 : marks.size();
		}

		@Override
		public Object getItem(int position) {
			return TrackActivity.getInstance().getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; rows have no stable key.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.mark_item, parent, false);
			}
			final LocateMessage mark = (LocateMessage) getItem(position);
			// One database query for each row drawn.
			final ContactsInfo tracker = DB_Operation.get_tracker_info(mark.getSms_tel_number());
			((TextView) view.findViewById(R.id.mark_number)).setText(String.valueOf(mark.getMarkNumber()));
			((TextView) view.findViewById(R.id.mark_name)).setText(null == tracker ? mark.getSms_tel_number() : tracker.getName());
			((TextView) view.findViewById(R.id.mark_time)).setText(mark.getTimeNorm());
			((TextView) view.findViewById(R.id.mark_address)).setText(mark.getAddress());
			return view;
		}
	};

	public static MarkActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here and cleared in onDestroy, so getInstance() is null while this tab's activity is
		// not alive.
		instance = this;
		setContentView(R.layout.mark_list);
		mTitle = (TextView) findViewById(R.id.mark_title);
		setListAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		final TrackActivity map = TrackActivity.getInstance();
		changeNowTitle(map.getNowDeviceCount(), map.nowDate());
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	/** Shows the chosen fix on the map. */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Example: with 5 fixes, a tap on row 0 passes 0 and 4, and a tap on row 4 passes 4 and 0.
		TrackActivity.getInstance().browerMark(position, mAdapter.getCount() - 1 - position);
		MainActivity.getInstance().getTabHost().setCurrentTab(0);
	}

	public void addMark(LocateMessage msg) {
		mAdapter.notifyDataSetChanged();
	}

	public void clearMark() {
		mAdapter.notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	/** Shows "shown/all trackers" and the date of the fixes over the list. */
	public void changeNowTitle(String count, String date) {
		mTitle.setText(getString(R.string.mark_title, count, date));
	}
}
