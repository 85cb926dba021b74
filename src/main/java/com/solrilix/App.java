/*
 * Holds process-wide singletons: onCreate stores the Application in a static field and builds the
 * logger, the SQLite helper, the DB_Operation and the network manager once, and other classes
 * reach them through getInstance(). getInstance() returns null until onCreate has run.
 */
package com.solrilix;

import android.app.Application;

import com.solrilix.utils.LogUtils;
import com.solrilix.utils.NetWorkManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class App extends Application {
	private static App instance = null;

	private LogUtils mLog = null;
	private DB mDB = null;
	private DB_Operation mDB_Operation = null;
	private NetWorkManager mNetWorkManager = null;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mLog = new LogUtils();
		mDB = new DB(this);
		mDB_Operation = new DB_Operation();
		mNetWorkManager = new NetWorkManager(this);
	}

	public LogUtils getLog() {
		return mLog;
	}

	public DB getDB() {
		return mDB;
	}

	public DB_Operation getDB_Operation() {
		return mDB_Operation;
	}

	public NetWorkManager getNetWorkManager() {
		return mNetWorkManager;
	}

	/** The device's short date pattern, or null when it has none. */
	public String getDateFormatDate() {
		DateFormat format = android.text.format.DateFormat.getDateFormat(this);
		// Only a SimpleDateFormat has toPattern, so any other DateFormat yields null.
		return format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : null;
	}

	public static String getCurTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
