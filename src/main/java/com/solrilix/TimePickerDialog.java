/*
 * Modal picker that edits one of four numeric MonitorInfo settings with wheel views, chosen by the
 * type passed in. onCreate inflates the layout, then init finds the wheels, sizes them for the
 * screen, builds each wheel's range and labels for the type, and finally positions the wheels from
 * the info, using defaults when none was given. On confirm, onClick recombines the wheel positions
 * into one int, wraps it in a DatePickerInfo tagged 1 to 4 and hands it to the inherited callback
 * before dismissing.
 */
package com.solrilix;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrilix.data.MonitorInfo;
import com.solrilix.view.NumericWheelAdapter;
import com.solrilix.view.PublicDialog;
import com.solrilix.view.WheelView;

public class TimePickerDialog extends PublicDialog implements
		android.view.View.OnClickListener {
	private WheelView hour;
	private WheelView minute;
	private WheelView second;
	private WheelView hundreds;
	
	private Button btCancle;
	private Button btConfirm;
	private TextView title;
	private TextView explain;
	
	/**
	 * One of the DialogType codes; it selects the wheel layout, the initial positions and how
	 * confirm combines the wheels.
	 */
	private int type;
	Context context;
	/**
	 * Scratch {min, max, visible rows} reused for each wheel set up; initWheelView and setDate
	 * rely on number[0] staying 0 from init.
	 */
	private int[] number;
	/**
	 * Single-slot array whose element carries the combined value sent on confirm.
	 */
	private int[] values;
	private MonitorInfo info;
	/**
	 * Created on the first confirm and reused by later ones.
	 */
	private DatePickerInfo dInfo = null;
	/**
	 * Type codes 0 to 3; onClick reports them as DatePickerInfo types 1 to 4.
	 */
	public class DialogType{
		public static final int ALARM_ITERVAL = 0;
		public static final int SENSOR_ITERVAL = 1;
		public static final int TIMES_ITERVAL = 2;
		public static final int DISTANCE_ITERVAL = 3;
	}
	public TimePickerDialog(Context context, int type, MonitorInfo info, IDialogCallback dialogCallback) {
		super(context, R.style.Theme_Dialog, dialogCallback);
		this.context = context;
		this.type = type;
		this.info = info;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.contacts_time_or_distance_picker);
		init();
	}

	private void init() {
		values = new int[1];
		number = new int[3];
		number[0] = 0;
		number[1] = 0;
		number[2] = 0;
		btCancle = (Button) findViewById(R.id.time_bt_cancel);
		btConfirm = (Button) findViewById(R.id.time_bt_brower);		
		title = (TextView) findViewById(R.id.time_tv_title);
		explain = (TextView) findViewById(R.id.time_tv_explain);
		hour = (WheelView) findViewById(R.id.time_hour);
		minute = (WheelView) findViewById(R.id.time_mins);
		second = (WheelView) findViewById(R.id.time_second);		
		hundreds = (WheelView) findViewById(R.id.time_hundreds);
		// Only hour and minute show by default; the alarm and distance layouts make these two
		// visible again.
		second.setVisibility(View.GONE);
		hundreds.setVisibility(View.GONE);
		// Order matters: wheels must be found before resizing, and initWheelView must install
		// adapters before initValues moves wheels to positions within their ranges.
		setWindow();
		initWheelView(type);
		setListeners();	
		// Without a MonitorInfo the dialog starts from defaults, e.g. a track timing of 10 puts
		// the times picker at hour 0, minute 10.
		if(this.info == null) {
			this.info = new MonitorInfo();
			info.setAlarm_area_value(0);
			info.setAlarm_vibration_delay(0);
			info.setTrack_timing_value(10);
			info.setTrack_distance_value(0);
			initValues(type);
		} else {
			initValues(type);
		}
	}
	
	/**
	 * Splits the stored value back into wheel positions: decimal digits for alarm and distance,
	 * e.g. distance 1500 gives 1, 5, 0, 0, and hours plus minutes for the two time types, e.g. 90
	 * gives hour 1, minute 30.
	 */
	private void initValues(int type) {
		Log.e("", type+"");
		switch (type) {
		case DialogType.ALARM_ITERVAL:
			this.minute.setCurrentItem(info.getAlarm_area_value() % 1000/100);
			this.second.setCurrentItem(info.getAlarm_area_value() % 100/10);
			this.hundreds.setCurrentItem(info.getAlarm_area_value() % 10);
			break;
		case DialogType.SENSOR_ITERVAL:
			this.hour.setCurrentItem(info.getAlarm_vibration_delay()/60);
			this.minute.setCurrentItem(info.getAlarm_vibration_delay()%60);
			this.second.setCurrentItem(info.getAlarm_vibration_delay()%3600);
			break;
		case DialogType.TIMES_ITERVAL:
			this.hour.setCurrentItem(info.getTrack_timing_value()/60);
			this.minute.setCurrentItem(info.getTrack_timing_value() % 60);
			this.second.setCurrentItem(info.getTrack_timing_value() % 3600);
			break;
		case DialogType.DISTANCE_ITERVAL:
			this.hour.setCurrentItem(info.getTrack_distance_value() % 10000/1000);
			this.minute.setCurrentItem(info.getTrack_distance_value() % 1000/100);
			this.second.setCurrentItem(info.getTrack_distance_value() % 100/10);
			this.hundreds.setCurrentItem(info.getTrack_distance_value() % 10);
			break;
		default:
			break;
		}
	}
	
	private void initWheelView(int type) {
		switch (type) {
		// Alarm layout hides the hour wheel: minute spans 0..4, second 0..9 and hundreds holds
		// only 0, so the confirmed value is at most 490.
		case DialogType.ALARM_ITERVAL://0
			hour.setVisibility(View.GONE);
			second.setVisibility(View.VISIBLE);	
			hundreds.setVisibility(View.VISIBLE);
			// number[0] is still 0 from init, so the minute range is 0..4, shown three rows at a
			// time.
			number[1] = 4;
			number[2] = 3;
			this.setWheelView(minute, number, "", 0);
			number[0] = 0;
			number[1] = 9;
			number[2] = 3;
			this.setWheelView(second, number, "", 0);
			number[0] = 0;
			number[1] = 0;
			this.setWheelView(hundreds, number, "", 0);
			hundreds.setCyclic(false);
			title.setText(context.getResources().getString(R.string.monitor_alarm_distance_title));
			explain.setText(context.getResources().getString(R.string.monitor_alarm_distance_details));
			break;
		case DialogType.SENSOR_ITERVAL://1
			// Both time types share hour 0..23 and minute 0..59 wheels with unit labels, plus a
			// seconds wheel fixed at 0.
			setDate();
			title.setText(context.getResources().getString(R.string.time_picker_sensors_title));
			explain.setText(context.getResources().getString(R.string.time_picker_sensors_details));
			break;
		case DialogType.TIMES_ITERVAL://2
			setDate();
			title.setText(context.getResources().getString(R.string.time_picker_times_title));
			explain.setText(context.getResources().getString(R.string.time_picker_times_details));
			break;
		case DialogType.DISTANCE_ITERVAL://3
			// Distance layout: hour 0..1, minute 0..9, and second and hundreds both fixed at 0, so
			// confirm yields multiples of 100 up to 1900.
			second.setVisibility(View.VISIBLE);	
			hundreds.setVisibility(View.VISIBLE);
			number[1] = 1;
			number[2] = 3;
			this.setWheelView(hour, number, "", 3);
			number[0] = 0;
			number[1] = 9;
			number[2] = 3;			
			this.setWheelView(minute, number, "", 3);
			number[0] = 0;
			number[1] = 0;
			this.setWheelView(second, number, "", 3);
			second.setCyclic(false);
			setWheelView(hundreds, number, "", 3);
			hundreds.setCyclic(false);
			title.setText(context.getResources().getString(R.string.time_picker_distances_title));
			explain.setText(context.getResources().getString(R.string.time_picker_distances_details));
			break;
		default:
			break;
		}
	}

	/**
	 * number[0] is assumed to be 0; setting number[1] to 0 gives the seconds wheel the single
	 * value 0, and it is made non-cyclic.
	 */
	private void setDate() {
		number[1] = 23;
		number[2] = 3;
		this.setWheelView(hour, number, context.getResources().getString(R.string.time_picker_hour_unit), 0);
		number[1] = 59;
		number[2] = 3;
		this.setWheelView(minute, number, context.getResources().getString(R.string.time_picker_minutues_unit), 0);
		number[1] = 0;
		number[2] = 3;
		this.setWheelView(second, number, context.getResources().getString(R.string.time_picker_secondes_unit), 0);
		second.setCyclic(false);
	}

	/**
	 * Installs a fresh numeric adapter for number[0]..number[1], turns cycling on and shows
	 * number[2] rows, so callers wanting a non-cyclic wheel call setCyclic(false) afterwards.
	 * Two-digit padding applies only when type is 2, which no caller here passes.
	 */
	private void setWheelView(WheelView wheel, int[] number, String name, int type) {
		if(type == 2) {
			wheel.setAdapter(new NumericWheelAdapter(number[0], number[1], "%02d"));
		} else {
			wheel.setAdapter(new NumericWheelAdapter(number[0], number[1], "%01d"));
		}		
		wheel.setLabel(name);
		wheel.setCyclic(true);
		wheel.setVisibleItems(number[2]);
	}

	private void setListeners() {
		btCancle.setOnClickListener(this);
		btConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_bt_cancel:
			this.cancel();
			break;
		case R.id.time_bt_brower:
			// Overwritten by each type branch below before anything is sent.
			values[0] = minute.getCurrentItem();
			Log.e("TimePickerDialog", "minute.getCurrentItem()=" + values[0]);
			if(dInfo == null) {
				dInfo = new DatePickerInfo();
			}
			if (type == DialogType.ALARM_ITERVAL) {
				// E.g. minute 2, second 5, hundreds 0 give 250, reported as type 1.
				int date = minute.getCurrentItem() * 100
						+ second.getCurrentItem() * 10 + hundreds.getCurrentItem();
				values[0] = date;
				dInfo.setDate(date+"");
				dInfo.setType(1);
				dInfo.setValues(values);
				this.mCallback.transmitData(dInfo);
				
			} else if (type == DialogType.SENSOR_ITERVAL){
				// Hours count as 60 minutes; the seconds wheel only offers 0, so hour 1 and minute
				// 30 give 90, reported as type 2.
				int date = hour.getCurrentItem() * 60
						+ minute.getCurrentItem() + second.getCurrentItem()/60;
				values[0] = date;
				dInfo.setDate(date+"");
				dInfo.setType(2);
				dInfo.setValues(values);
				this.mCallback.transmitData(dInfo);
				
			} else if(type == DialogType.TIMES_ITERVAL) {
				// Same minute total as the sensor case, reported as type 3.
				int date = hour.getCurrentItem() * 60
						+ minute.getCurrentItem() + second.getCurrentItem()/60;
				values[0] = date;
				dInfo.setDate(date+"");
				dInfo.setType(3);
				dInfo.setValues(values);
				this.mCallback.transmitData(dInfo);
				
			} else if (type == DialogType.DISTANCE_ITERVAL){
				// Digit weights 1000, 100, 10, 1: hour 1 and minute 5 give 1500, reported as type
				// 4.
				int date = hour.getCurrentItem() * 1000
						+ minute.getCurrentItem() * 100 + second.getCurrentItem() * 10
						+ hundreds.getCurrentItem();
				values[0] = date;
				dInfo.setDate(date+"");
				dInfo.setType(4);
				dInfo.setValues(values);
				this.mCallback.transmitData(dInfo);
				
			}
			// Dismisses after confirm even if the type matched no branch and nothing was sent.
			this.dismiss();
			break;

		default:
			break;
		}

	}
	
	private void setWindow() {
		int screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
		// A width of at least 480 or a height of at least 800 switches all four wheels to text
		// size 30 and item offset 6; smaller screens keep what WheelView sets.
		if (screenWidth >= 480 || screenHeight >= 800) {			
			hour.setTEXT_SIZE(30);
			hour.setITEM_OFFSET(6);
			minute.setTEXT_SIZE(30);
			minute.setITEM_OFFSET(6);
			second.setTEXT_SIZE(30);
			second.setITEM_OFFSET(6);			
			hundreds.setTEXT_SIZE(30);
			hundreds.setITEM_OFFSET(6);
			
		}
	}

}
