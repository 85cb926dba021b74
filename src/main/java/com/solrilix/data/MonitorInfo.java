/*
 * Plain holder for one t_monitor_info row. DB_Operation.selectMonitorInfo fills every field from
 * the row and turns the integer alarm_enable and track_enable columns into booleans by testing for
 * non-zero. It keeps no rules of its own: setters store any value unchecked, and an unfilled
 * object reads as all false and zero.
 */
package com.solrilix.data;

import java.io.Serializable;

/** A tracker's alarm and track settings, as kept in t_monitor_info. */
public class MonitorInfo implements Serializable {

	/**
	 * A fixed id keeps serialized objects readable after compatible changes to the class;
	 * otherwise Java derives the id from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Booleans here, but 0 or 1 integers in the table; store_alarm_enable writes 1 for true and 0
	 * for false.
	 */
	private boolean alarm_enable = false;
	private boolean track_enable = false;
	private int sound_alarm_delay = 0;
	private int sound_alarm_operation = 0;
	private int alarm_area_value = 0;
	private int alarm_vibration_delay = 0;
	private int track_timing_value = 0;
	private int track_distance_value = 0;

	public boolean isAlarm_enable() {
		return alarm_enable;
	}

	public void setAlarm_enable(boolean alarm_enable) {
		this.alarm_enable = alarm_enable;
	}

	public boolean isTrack_enable() {
		return track_enable;
	}

	public void setTrack_enable(boolean track_enable) {
		this.track_enable = track_enable;
	}

	public int getSound_alarm_delay() {
		return sound_alarm_delay;
	}

	public void setSound_alarm_delay(int sound_alarm_delay) {
		this.sound_alarm_delay = sound_alarm_delay;
	}

	public int getSound_alarm_operation() {
		return sound_alarm_operation;
	}

	public void setSound_alarm_operation(int sound_alarm_operation) {
		this.sound_alarm_operation = sound_alarm_operation;
	}

	public int getAlarm_area_value() {
		return alarm_area_value;
	}

	public void setAlarm_area_value(int alarm_area_value) {
		this.alarm_area_value = alarm_area_value;
	}

	public int getAlarm_vibration_delay() {
		return alarm_vibration_delay;
	}

	public void setAlarm_vibration_delay(int alarm_vibration_delay) {
		this.alarm_vibration_delay = alarm_vibration_delay;
	}

	public int getTrack_timing_value() {
		return track_timing_value;
	}

	public void setTrack_timing_value(int track_timing_value) {
		this.track_timing_value = track_timing_value;
	}

	public int getTrack_distance_value() {
		return track_distance_value;
	}

	public void setTrack_distance_value(int track_distance_value) {
		this.track_distance_value = track_distance_value;
	}
}
