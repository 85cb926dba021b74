/*
 * Maps between the SQLite tables and the data objects. Trackers and monitor settings are read or
 * updated by mobile number, and fixes are inserted, updated and deleted in t_mark_info by id or
 * tracker_id. Every call gets the writable database from the App singleton, so App.onCreate must
 * have run first. The static readers return null for a null number or a missing row, and the
 * updaters change zero rows when no row matches and never insert.
 */
package com.solrilix;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrilix.data.ContactsInfo;
import com.solrilix.data.MonitorInfo;
import com.solrilix.service.LocateMessage;

/** Reads and writes the trackers, their monitor settings and their fixes. */
public class DB_Operation {
	private static final String TRACKER = "t_tracker_info";
	private static final String MARK = "t_mark_info";
	private static final String MONITOR = "t_monitor_info";
	private static final String BY_NUMBER = "mobile_number=?";

	/**
	 * Id of the last row addMarkInfo inserted, kept per DB_Operation instance. It is -1 before any
	 * insert, and also -1 after a failed insert, because SQLiteDatabase.insert returns -1 on
	 * error.
	 */
	private int mLastAddId = -1;

	private static SQLiteDatabase db() {
		return App.getInstance().getDB().getWritableDatabase();
	}

	/**
	 * All columns of the rows whose mobile_number equals number; callers read only the first, and
	 * both tables queried this way have mobile_number as primary key.
	 */
	private static Cursor row(String table, String number) {
		return db().query(table, null, BY_NUMBER, new String[] { number }, null, null, null);
	}

	private static void update(String table, ContentValues values, String number) {
		db().update(table, values, BY_NUMBER, new String[] { number });
	}

	/**
	 * Writes one integer column of t_tracker_info; the four store methods for statuses and mask go
	 * through here.
	 */
	private static void update(String column, int value, String number) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		update(TRACKER, values, number);
	}

	public static ContactsInfo get_tracker_info(String number) {
		if (number == null) {
			return null;
		}
		Cursor c = row(TRACKER, number);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			// Status columns are decoded with ContactsInfo's int_to_* converters; the store
			// methods below encode with the matching *_to_int ones.
			ContactsInfo info = new ContactsInfo();
			info.setMobile_number(c.getString(c.getColumnIndexOrThrow("mobile_number")));
			info.setTracker_id(c.getString(c.getColumnIndexOrThrow("tracker_id")));
			info.setName(c.getString(c.getColumnIndexOrThrow("name")));
			info.setMonitoring_condition(c.getInt(c.getColumnIndexOrThrow("monitoring_condition")));
			info.setWay(c.getInt(c.getColumnIndexOrThrow("way")));
			info.setTrack_status(ContactsInfo.int_to_function_status(c.getInt(c.getColumnIndexOrThrow("track_status"))));
			info.setAlarm_status(ContactsInfo.int_to_function_status(c.getInt(c.getColumnIndexOrThrow("alarm_status"))));
			info.setLocate_status(ContactsInfo.int_to_locate_status(c.getInt(c.getColumnIndexOrThrow("locate_status"))));
			info.setAlarmed_mask(c.getInt(c.getColumnIndexOrThrow("alarmed_mask")));
			return info;
		} finally {
			c.close();
		}
	}

	public static MonitorInfo selectMonitorInfo(String number) {
		if (number == null) {
			return null;
		}
		Cursor c = row(MONITOR, number);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			MonitorInfo info = new MonitorInfo();
			// Flags are kept as integers; any non-zero value reads as true.
			info.setAlarm_enable(c.getInt(c.getColumnIndexOrThrow("alarm_enable")) != 0);
			info.setTrack_enable(c.getInt(c.getColumnIndexOrThrow("track_enable")) != 0);
			info.setSound_alarm_delay(c.getInt(c.getColumnIndexOrThrow("sound_alarm_delay")));
			info.setSound_alarm_operation(c.getInt(c.getColumnIndexOrThrow("sound_alarm_operation")));
			info.setAlarm_area_value(c.getInt(c.getColumnIndexOrThrow("alarm_area_value")));
			info.setAlarm_vibration_delay(c.getInt(c.getColumnIndexOrThrow("alarm_vibration_delay")));
			info.setTrack_timing_value(c.getInt(c.getColumnIndexOrThrow("track_timing_value")));
			info.setTrack_distance_value(c.getInt(c.getColumnIndexOrThrow("track_distance_value")));
			return info;
		} finally {
			c.close();
		}
	}

	public static void update_imei(String number, String imei) {
		ContentValues values = new ContentValues();
		values.put("tracker_id", imei);
		update(TRACKER, values, number);
	}

	public void storeTrackStatus(ContactsInfo.FuncStatus status, String number) {
		update("track_status", ContactsInfo.function_status_to_int(status), number);
	}

	public void storeAlarmStatus(ContactsInfo.FuncStatus status, String number) {
		update("alarm_status", ContactsInfo.function_status_to_int(status), number);
	}

	public void storeLocateStatus(ContactsInfo.LocateStatus status, String number) {
		update("locate_status", ContactsInfo.locate_status_to_int(status), number);
	}

	public void storeAlarmedMask(int mask, String number) {
		update("alarmed_mask", mask, number);
	}

	public void store_alarm_enable(String number, boolean enable) {
		ContentValues values = new ContentValues();
		values.put("alarm_enable", enable ? 1 : 0);
		update(MONITOR, values, number);
	}

	public void addMarkInfo(LocateMessage msg) {
		ContentValues values = new ContentValues();
		values.put("tracker_id", msg.getIMEI());
		values.put("mark_time", msg.getTime());
		values.put("locate_type", msg.getLocate_type().ordinal());
		values.put("lbs", msg.getLbs());
		values.put("speed", msg.getSpeed());
		values.put("battery", msg.getBattery());
		values.put("alarm_type", msg.getAlarm_type());
		putPosition(values, msg);
		// The long row id is narrowed to int, the type LocateMessage.getId and deleteMarkInfo use.
		mLastAddId = (int) db().insert(MARK, null, values);
	}

	public int get_locate_id_just_add() {
		return mLastAddId;
	}

	public void deleteMarkInfo(LocateMessage msg) {
		// The id is bound as text; the integer affinity of the id column makes SQLite compare it
		// as a number.
		db().delete(MARK, "id=?", new String[] { String.valueOf(msg.getId()) });
	}

	public void deleteMarkInfo(String trackerId) {
		// Removes every fix stored under this tracker_id, that is one tracker's whole history.
		db().delete(MARK, "tracker_id=?", new String[] { trackerId });
	}

	/** Stores the fix's address and coordinates in the row of the given id. */
	public void updateMarkInfo(LocateMessage msg, int id) {
		// Only position and address columns change; tracker, time, type and alarm fields of the
		// row stay as inserted.
		ContentValues values = new ContentValues();
		putPosition(values, msg);
		db().update(MARK, values, "id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * Shared by addMarkInfo and updateMarkInfo so both write the same five columns.
	 */
	private static void putPosition(ContentValues values, LocateMessage msg) {
		values.put("lat_org", msg.getLat_org());
		values.put("lng_org", msg.getLng_org());
		values.put("lat_cal", msg.getLat_cal());
		values.put("lng_cal", msg.getLng_cal());
		values.put("address", msg.getAddress());
	}
}
