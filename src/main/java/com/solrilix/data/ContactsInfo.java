/*
 * Serializable record for one tracked contact: phone number, name, a tracker id encoding IMEI and
 * model, track, alarm and locate statuses, and a few integer settings. Static helpers split the
 * tracker id on underscores to get the model or the IMEI, and convert the status enums to and from
 * their ordinal ints.
 */
package com.solrilix.data;

import java.io.Serializable;

public class ContactsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mobile_number = null;
	private String tracker_id    = null;
	private String name          = null;
	
	private FuncStatus track_status  = FuncStatus.UNKNOW;
	private FuncStatus alarm_status = FuncStatus.UNKNOW;
	
	private LocateStatus locate_status = LocateStatus.INVALID;
	
	private int monitoring_condition = -1;
	private int way                  = 0;
	private int alarmed_mask         = 0;
	
	
	public enum TrackerType{
		UNKNOW,
		GT03A,
		GT03B,
		LB01BG,
		LB01BS,
	}
	public TrackerType getTrackerType(){
		return getTrackerType(this.tracker_id);
	}
	// The id has the form "<IMEI>_<device type>".
	public static TrackerType getTrackerType(String IMEI_device_type){
		    // Only an id with exactly one underscore splits into two parts; more or fewer, or an
		    // unrecognised model suffix, leave UNKNOW. E.g. "123_GT03B" gives GT03B, while
		    // "123_GT03B_x" gives UNKNOW.
		    TrackerType type = TrackerType.UNKNOW;
		    if(IMEI_device_type != null){
		    	String[] params = IMEI_device_type.split("_");
		    	if(2 == params.length){
		    		if(params[1].equals("GT03A")){
		    			type = TrackerType.GT03A;
		    		}else if(params[1].equals("GT03B")){
		    			type = TrackerType.GT03B;
		    		}else if(params[1].equals("LB01BG")){
		    			type = TrackerType.LB01BG;
		    		}else if(params[1].equals("LB01BS")){
		    			type = TrackerType.LB01BS;
		    		}
		    	}
		    }
		    
		    return type;
	}
	
	/**
	 * Returns the part before the single underscore, or null when the id is null, doesn't split
	 * into exactly two parts, or starts with the underscore; e.g. "_GT03B" splits into "" and
	 * "GT03B" and gives null.
	 */
	public String getTrackerImei(){
		String imei = null;
		
		if(this.tracker_id != null){
			String[] params = this.tracker_id.split("_");
	    	if(2 == params.length){
	    		if(!params[0].equals("")){
	    			imei = params[0];
	    		}
	    	}
		}
		return imei;
	}
	
	
	public enum FuncStatus {
		UNKNOW,
		NO_RESPOND,
		SEND_SMS_FAILED,
		CMD_ERROR,
		DEVICE_FAILTURE,
		OPENED,
		OPENING,
		CLOSED,
		CLOSING
	}
	
	public enum  LocateStatus {
		NO_RESPOND,
		SEND_SMS_FAILED,
		CMD_ERROR,
		DEVICE_FAILTURE,
		NO_PERMISSION,
		NETWORK_ERROR,
		INVALID,
		LOCATING,
		SUCCESS
	}
	
    public FuncStatus  getTrack_status() {
		return track_status;
	}

	public void setTrack_status(FuncStatus track_status) {
		this.track_status = track_status;
	}

	public FuncStatus getAlarm_status() {
		return alarm_status;
	}

	public void setAlarm_status(FuncStatus alarm_status) {
		this.alarm_status = alarm_status;
	}

	public LocateStatus getLocate_status() {
		return locate_status;
	}

	public void setLocate_status(LocateStatus locate_status) {
		this.locate_status = locate_status;
	}

	/**
	 * Ordinals follow declaration order, so reordering or inserting FuncStatus constants changes
	 * the ints produced here and read back by int_to_function_status; a null status throws.
	 */
	public static int function_status_to_int(FuncStatus status){
    	
    	return status.ordinal();
    	
    }
	
	/**
	 * Valid inputs are 0..8, e.g. 5 maps to OPENED; anything else throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public  static FuncStatus int_to_function_status(int value ){
		
		return FuncStatus.values()[value];
		
	}
	
	public static int locate_status_to_int(LocateStatus status){
		
		return status.ordinal();
		
	}
	
	/**
	 * Same ordinal rule: 0..8 are valid, and 6 gives INVALID, the field's default.
	 */
	public static LocateStatus int_to_locate_status(int value){
		
		return LocateStatus.values()[value];
		
	}
	
    public String getMobile_number() {
		return mobile_number;
	}
	public void setMobile_number(String mobileNumber) {
		mobile_number = mobileNumber;
	}
	public String getTracker_id() {
		return tracker_id;
	}
	public void setTracker_id(String trackerId) {
		tracker_id = trackerId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getMonitoring_condition() {
		return monitoring_condition;
	}
	public void setMonitoring_condition(int monitoringCondition) {
		monitoring_condition = monitoringCondition;
	}
	public int getWay() {
		return way;
	}
	public void setWay(int way) {
		this.way = way;
	}
	public int getAlarmed_mask() {
		return alarmed_mask;
	}
	public void setAlarmed_mask(int alarmed_mask) {
		this.alarmed_mask = alarmed_mask;
	}

}
