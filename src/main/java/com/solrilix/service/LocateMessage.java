/*
 * Carries one fix of a tracker through the app: it travels as a Serializable Intent extra,
 * DB_Operation.addMarkInfo stores it in t_mark_info, and updateMarkInfo later writes its address
 * and coordinates. The static helpers turn an alarm type or a location kind into an icon and a
 * word for a pair of views. Time is kept as a Date and formatted on each call, with seconds for
 * storage and without for display.
 */
package com.solrilix.service;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrilix.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/** One fix of a tracker. IMEI holds the tracker_id ("<IMEI>_<type>"). */
public class LocateMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Location kinds returned by getLocationStatusType; their values index the icon array and the
	 * locate_kinds string array in setLationStatusDisplay.
	 */
	public static final int LOCATION_GPS = 0;
	public static final int LOCATION_LBS = 1;
	public static final int LOCATION_INVALID = 2;

	public enum Locate_Type {
		GPS, LBS
	}

	/**
	 * -1 until set; deleteMarkInfo(LocateMessage) deletes the t_mark_info row with this id.
	 */
	private int id = -1;
	private String IMEI = null;
	private int tag = 0;
	private int markNumber = 0;
	private Locate_Type locate_type = Locate_Type.GPS;
	/**
	 * All four start at 0, and a fix whose original lat and lng are both 0 counts as having no
	 * position.
	 */
	private float lat_org = 0, lng_org = 0, lat_cal = 0, lng_cal = 0;
	private int serial_number = 0;
	private int speed = 0;
	private int battery = 0;
	private int alarm_type = 0;
	private String lbs = null;
	private String sms_tel_number = null;
	private String address = null;
	private int addressStatus = 0;
	private boolean showMap = false;
	private Date time = new Date();

	/** Shows a fix's alarm type (0 a plain fix, 1-3 the alarms) as an icon and a word. */
	public static void setTypeStatusDisplay(Context context, int alarm_type, ImageView image, TextView text) {
		String[] words = context.getResources().getStringArray(R.array.alarm_types);
		// Any type outside 1 to words.length-1 shows as a plain fix. Example: with four words,
		// type 2 shows type_alarm and words[2], and type 7 shows type_locate and words[0].
		boolean alarm = alarm_type > 0 && alarm_type < words.length;
		image.setImageResource(alarm ? R.drawable.type_alarm : R.drawable.type_locate);
		text.setText(words[alarm ? alarm_type : 0]);
	}

	public static int getLocationStatusType(LocateMessage msg) {
		// Zero on both axes is checked before the locate type, so an LBS fix without coordinates
		// is LOCATION_INVALID.
		if (msg.getLat_org() == 0 && msg.getLng_org() == 0) {
			return LOCATION_INVALID;
		}
		return msg.getLocate_type() == Locate_Type.LBS ? LOCATION_LBS : LOCATION_GPS;
	}

	/** Shows the kind of a fix (LOCATION_GPS, LOCATION_LBS, LOCATION_INVALID) as an icon and a word. */
	public static void setLationStatusDisplay(Context context, int status, ImageView image, TextView text) {
		final int[] icons = { R.drawable.loc_gps, R.drawable.loc_lbs, R.drawable.loc_invalid };
		// status must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
		image.setImageResource(icons[status]);
		text.setText(context.getResources().getStringArray(R.array.locate_kinds)[status]);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getMarkNumber() {
		return markNumber;
	}

	public void setMarkNumber(int markNumber) {
		this.markNumber = markNumber;
	}

	public Locate_Type getLocate_type() {
		return locate_type;
	}

	public void setLocate_type(Locate_Type locate_type) {
		this.locate_type = locate_type;
	}

	public void setLocate_type_int(int type) {
		// type is an ordinal: 0 gives GPS and 1 gives LBS, the same ordinal addMarkInfo stores in
		// locate_type; any other value throws ArrayIndexOutOfBoundsException.
		this.locate_type = Locate_Type.values()[type];
	}

	public float getLat_org() {
		return lat_org;
	}

	public void setLat_org(float lat_org) {
		this.lat_org = lat_org;
	}

	public float getLng_org() {
		return lng_org;
	}

	public void setLng_org(float lng_org) {
		this.lng_org = lng_org;
	}

	public float getLat_cal() {
		return lat_cal;
	}

	public void setLat_cal(float lat_cal) {
		this.lat_cal = lat_cal;
	}

	public float getLng_cal() {
		return lng_cal;
	}

	public void setLng_cal(float lng_cal) {
		this.lng_cal = lng_cal;
	}

	public int getSerial_number() {
		return serial_number;
	}

	public void setSerial_number(int serial_number) {
		this.serial_number = serial_number;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public int getAlarm_type() {
		return alarm_type;
	}

	public void setAlarm_type(int alarm_type) {
		this.alarm_type = alarm_type;
	}

	public String getLbs() {
		return lbs;
	}

	public void setLbs(String lbs) {
		this.lbs = lbs;
	}

	public String getSms_tel_number() {
		return sms_tel_number;
	}

	public void setSms_tel_number(String sms_tel_number) {
		this.sms_tel_number = sms_tel_number;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getAddressStatus() {
		return addressStatus;
	}

	public void setAddressStatus(int addressStatus) {
		this.addressStatus = addressStatus;
	}

	public boolean isShowMap() {
		return showMap;
	}

	public void setShowMap(boolean showMap) {
		this.showMap = showMap;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	/** The time as stored in t_mark_info: "yyyy-MM-dd HH:mm:ss". */
	public String getTime() {
		// A new SimpleDateFormat on each call means no formatter is shared between threads; the
		// default time zone applies.
		return new SimpleDateFormat(TIME_FORMAT).format(time);
	}

	public Date getTimeDate() {
		return time;
	}

	/** The time as the user reads it: "yyyy-MM-dd HH:mm". */
	public String getTimeNorm() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
	}
}
