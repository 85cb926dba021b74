package com.solrilix;

import android.app.Activity;

public class ContactsListActivity extends Activity {
	private static ContactsListActivity instance = null;
	public static ContactsListActivity getInstance() {
		return instance;
	}
	public void update_tracker_list() {
	}
}
