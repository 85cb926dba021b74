package com.solrilix.utils;

import android.util.Log;

public class LogUtils {

	public enum Tags {
		GetAddress, TrackService, TrackActivity
	}

	public void logD(Tags tag, String msg) {
		Log.d(tag.name(), msg);
	}

	public void logE(Tags tag, String msg) {
		Log.e(tag.name(), msg);
	}
}
