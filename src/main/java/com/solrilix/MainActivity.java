/*
 * Starts TrackerService, then builds three tabs, each hosting its own activity: index 0 the map, 1
 * the fix list, 2 the tracker list. The options menu drives the map tab through TrackActivity's
 * static instance. One item toggles the map mode and relabels itself, and the other leaves browse
 * mode and is visible only while the map is in it. ShowSwitcher shows the tab bar and hides it
 * again after five seconds if the map tab is then current.
 */
package com.solrilix;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import com.solrilix.service.TrackerService;

/** The start: tabs holding the map, the list of its fixes and the list of trackers. */
public class MainActivity extends TabActivity {
	private static final int MENU_MAP_MODE = 1;
	private static final int MENU_EXIT_BROWSE = 2;
	private static final long HIDE_TABS_DELAY = 5000;
	private static MainActivity instance = null;

	private final Handler mHandler = new Handler();
	/**
	 * Kept from onCreateOptionsMenu; null until the menu is first built, so the update methods do
	 * nothing before then.
	 */
	private Menu mMenu = null;

	/** Hides the tab bar while the map is shown. */
	private final Runnable hideTabs = new Runnable() {
		public void run() {
			if (getTabHost().getCurrentTab() == 0) {
				getTabWidget().setVisibility(View.GONE);
			}
		}
	};

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		startService(new Intent(this, TrackerService.class));
		addTab("map", R.string.tab_map, TrackActivity.class);
		addTab("marks", R.string.tab_marks, MarkActivity.class);
		addTab("trackers", R.string.tab_trackers, ContactsListActivity.class);
	}

	private void addTab(String tag, int label, Class<?> activity) {
		TabHost host = getTabHost();
		host.addTab(host.newTabSpec(tag).setIndicator(getString(label)).setContent(new Intent(this, activity)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		// The title is left empty here and set by updateTransferMode just below.
		menu.add(Menu.NONE, MENU_MAP_MODE, 0, "");
		menu.add(Menu.NONE, MENU_EXIT_BROWSE, 1, R.string.menu_exit_track);
		updateTransferMode();
		updateExitBrowerItem();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// TrackActivity.getInstance() must be non-null here, that is the map tab's activity must
		// exist.
		TrackActivity map = TrackActivity.getInstance();
		switch (item.getItemId()) {
		case MENU_MAP_MODE:
			map.transferMode();
			map.reDrawMark();
			updateTransferMode();
			return true;
		case MENU_EXIT_BROWSE:
			map.browseExit();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/** Names the map mode that a press of the item switches to. */
	public void updateTransferMode() {
		if (mMenu != null) {
			mMenu.findItem(MENU_MAP_MODE).setTitle(
					TrackActivity.getInstance().isTransfer() ? R.string.menu_map_mode : R.string.menu_satellite_mode);
		}
	}

	public void updateExitBrowerItem() {
		if (mMenu != null) {
			mMenu.findItem(MENU_EXIT_BROWSE).setVisible(TrackActivity.getInstance().mapIsBrowerMode());
		}
	}

	public void ShowSwitcher() {
		// Removing the pending hide first restarts the five-second countdown on each call instead
		// of stacking runnables.
		mHandler.removeCallbacks(hideTabs);
		getTabWidget().setVisibility(View.VISIBLE);
		mHandler.postDelayed(hideTabs, HIDE_TABS_DELAY);
	}

	public void closeToolbar() {
		closeOptionsMenu();
	}
}
