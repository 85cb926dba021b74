/*
 * SQLiteOpenHelper for tracker.db at version 1. On first open, onCreate makes three tables:
 * trackers keyed by mobile number, fixes with an autoincrement id, and per-tracker monitor
 * settings keyed by mobile number. Callers of query get a Cursor they must close themselves.
 */
package com.solrilix;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB extends SQLiteOpenHelper {
	private static final String DB_NAME = "tracker.db";
	private static final int DB_VERSION = 1;

	public DB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// locate_status defaults to 6 while the other status columns default to 0;
		// ContactsInfo.int_to_locate_status turns the stored integer back into a LocateStatus.
		db.execSQL("create table t_tracker_info (mobile_number text primary key, tracker_id text, name text,"
				+ " monitoring_condition integer default 0, way integer default 0, track_status integer default 0,"
				+ " alarm_status integer default 0, locate_status integer default 6, alarmed_mask integer default 0)");
		db.execSQL("create table t_mark_info (id integer primary key autoincrement, tracker_id text, mark_time text,"
				+ " locate_type integer, lbs text, lat_org real, lng_org real, lat_cal real, lng_cal real,"
				+ " speed integer, battery integer, alarm_type integer, address text)");
		db.execSQL("create table t_monitor_info (mobile_number text primary key, alarm_enable integer,"
				+ " track_enable integer, sound_alarm_delay integer, sound_alarm_operation integer,"
				+ " alarm_area_value integer, alarm_vibration_delay integer, track_timing_value integer,"
				+ " track_distance_value integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Runs the given SQL as it stands and returns its rows. */
	public Cursor query(String sql) {
		return getReadableDatabase().rawQuery(sql, null);
	}
}
