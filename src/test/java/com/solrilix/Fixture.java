package com.solrilix;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Rows for the app's own database, and waiting for work that answers on the main thread. */
public class Fixture {
	static SQLiteDatabase db() {
		return App.getInstance().getDB().getWritableDatabase();
	}

	static void tracker(String number, String trackerId, String name, int monitoring, int way) {
		ContentValues v = new ContentValues();
		v.put("mobile_number", number);
		v.put("tracker_id", trackerId);
		v.put("name", name);
		v.put("monitoring_condition", monitoring);
		v.put("way", way);
		db().insertOrThrow("t_tracker_info", null, v);
	}

	static void monitor(String number, boolean alarm, boolean track, int soundDelay, int soundOperation) {
		ContentValues v = new ContentValues();
		v.put("mobile_number", number);
		v.put("alarm_enable", alarm ? 1 : 0);
		v.put("track_enable", track ? 1 : 0);
		v.put("sound_alarm_delay", soundDelay);
		v.put("sound_alarm_operation", soundOperation);
		db().insertOrThrow("t_monitor_info", null, v);
	}

	/** A fix whose original and calculated coordinates are the same; returns its id. */
	static int fix(String trackerId, String time, float lat, float lng, String address, int alarmType) {
		ContentValues v = new ContentValues();
		v.put("tracker_id", trackerId);
		v.put("mark_time", time);
		v.put("locate_type", 0);
		v.put("lat_org", lat);
		v.put("lng_org", lng);
		v.put("lat_cal", lat);
		v.put("lng_cal", lng);
		v.put("address", address);
		v.put("alarm_type", alarmType);
		return (int) db().insertOrThrow("t_mark_info", null, v);
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}
}
