package com.solrilix;

import android.app.Activity;

import com.solrilix.service.LocateMessage;

public class MarkActivity extends Activity {
	private static MarkActivity instance = null;
	public static MarkActivity getInstance() {
		return instance;
	}
	public void addMark(LocateMessage msg) {
	}
	public void clearMark() {
	}
	public void notifyDataSetChanged() {
	}
	public void changeNowTitle(String count, String date) {
	}
}
