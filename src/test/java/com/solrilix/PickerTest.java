/*
 * These tests open TimePickerDialog for each dialog type and turn its wheels by setting items or
 * by simulated drags. open() builds the dialog with a callback that keeps the confirmed
 * DatePickerInfo in got, then shows it and idles. at() reads the four wheels' positions. Other
 * tests check cancel, the defaults and drag rounding.
 */
package com.solrilix;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.solrilix.TimePickerDialog.DialogType;
import com.solrilix.data.MonitorInfo;
import com.solrilix.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
	/**
	 * Wheel order used by wheel() and at(): index 0 is hours, through hundreds at index 3.
	 */
	private static final int[] WHEELS = { R.id.time_hour, R.id.time_mins, R.id.time_second, R.id.time_hundreds };
	private DatePickerInfo got;

	private TimePickerDialog open(int type, MonitorInfo info) {
		// Reset so a cancelled dialog leaves got null.
		got = null;
		TimePickerDialog d = new TimePickerDialog(RuntimeEnvironment.getApplication(), type, info, i -> got = i);
		d.show();
		ShadowLooper.idleMainLooper();
		return d;
	}

	private static WheelView wheel(TimePickerDialog d, int i) {
		return (WheelView) d.findViewById(WHEELS[i]);
	}

	/** The current items of the visible wheels, GONE ones as -1. */
	private static String at(TimePickerDialog d) {
		String s = "";
		for (int i = 0; i < 4; i++) {
			// Wheels that are not shown read -1, so "-1 2 5 0" has the first wheel hidden.
			s += (wheel(d, i).isShown() ? wheel(d, i).getCurrentItem() : -1) + " ";
		}
		return s.trim();
	}

	/** Drags a wheel by that many item heights (positive: finger down). */
	private static void drag(WheelView w, float items) {
		// One item height is taken as a third of the wheel. The drag goes down, moves halfway,
		// then lifts at the full distance.
		float h = w.getHeight() / 3f;
		w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, h, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, h + items * h / 2, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, h + items * h, 0));
	}

	@Test
	public void eachTypeOpensAtItsValueAndConfirmsTheTurnedOne() {
		MonitorInfo info = new MonitorInfo();
		info.setAlarm_area_value(250);
		info.setAlarm_vibration_delay(90); // minutes, as the dialog stores them
		info.setTrack_timing_value(135);
		info.setTrack_distance_value(1234);
		String[] opened = { "-1 2 5 0", "1 30 -1 -1", "2 15 -1 -1", "1 2 0 0" };
		// Example for type 1: 90 minutes opens at "1 30". Dragging the hour wheel 3 items finger
		// down turns it back from 1 to 22 on 24 items, giving 22*60+30. For type 2, minute -1
		// wraps to 59: 2*60+59 = 179.
		int[] confirmed = { 320, 22 * 60 + 30, 179, 400 };
		for (int type = 0; type < 4; type++) {
			TimePickerDialog d = open(type, info);
			assertEquals(opened[type], at(d));
			switch (type) {
			case DialogType.ALARM_ITERVAL:
				drag(wheel(d, 1), -1);
				wheel(d, 2).setCurrentItem(12);
				break;
			case DialogType.SENSOR_ITERVAL:
				drag(wheel(d, 0), 3);
				break;
			case DialogType.TIMES_ITERVAL:
				wheel(d, 1).setCurrentItem(-1);
				break;
			default:
				drag(wheel(d, 0), 1);
				drag(wheel(d, 1), -2);
			}
			d.findViewById(R.id.time_bt_brower).performClick();
			assertFalse(d.isShowing());
			// The reported type is the dialog type plus one, and the value appears both as text
			// and as values[0].
			assertEquals(type + 1, got.getType());
			assertEquals(confirmed[type] + "", got.getDate());
			assertEquals(confirmed[type], got.getValues()[0]);
		}
	}

	@Test
	public void cancelAndDefaults() {
		TimePickerDialog d = open(DialogType.TIMES_ITERVAL, new MonitorInfo());
		d.findViewById(R.id.time_bt_cancel).performClick();
		assertFalse(d.isShowing());
		assertNull(got);
		d = open(DialogType.TIMES_ITERVAL, null);
		// With no monitor info the interval defaults to 0 hours and 10 minutes.
		assertEquals("0 10 -1 -1", at(d));
		d.findViewById(R.id.time_bt_brower).performClick();
		assertEquals("10", got.getDate());
	}

	@Test
	public void dragTurnsByWholeItemsAndStopsAtEndsUnlessCyclic() {
		WheelView w = wheel(open(DialogType.TIMES_ITERVAL, null), 0);
		// 0.4 items does not turn. 1.4 turns one item back from 0 and wraps to 23. -2.6 rounds to
		// three items forward, from 23 to 2.
		drag(w, 0.4f);
		assertEquals(0, w.getCurrentItem());
		drag(w, 1.4f);
		assertEquals(23, w.getCurrentItem());
		drag(w, -2.6f);
		assertEquals(2, w.getCurrentItem());
		// Without cyclic the wheel stops at its ends, and an out-of-range setCurrentItem leaves it
		// unchanged.
		w.setCyclic(false);
		drag(w, 5);
		assertEquals(0, w.getCurrentItem());
		w.setCurrentItem(30);
		assertEquals(0, w.getCurrentItem());
		drag(w, -30);
		assertEquals(23, w.getCurrentItem());
	}
}
