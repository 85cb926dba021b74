/*
 * Shared constants: intent action and extra-key strings for contact changes, location state and
 * data, once-only locate requests and location tasks, plus alarm action names, tracker model and
 * error enums, and integer codes for adding, modifying or deleting a tracker.
 */
package com.solrilix.data;

public interface AppConstant {
	
    String AUTORUNALARM_ACTION = "Tracker_Viewer_Auto_Run_Alarm";
    String DURATION_ALARM_ACTION = "DURATION_ALARM_ACTION";
    
	public enum TRACKER_TYPE{
		GT03B,
		LB01BG,
		LB01BS,
	}
	
	/**
	 * Interface fields are implicitly final, so these three edit codes are constants despite
	 * lacking the modifier.
	 */
	public static int TRACKER_ADDING      = 0;
	public static int TRACKER_MODIFY      = 1;
	public static int TRACKER_DELETE      = 2;
	
	enum TRACKER_ERROR_CODE {
		UNKNOW_ERROR,
		CMD_ERROR,
		DEVICE_FAULT,
		NO_PERMISSION;
	}
	
	public static class IntentAction{
    	public static final String CONTACTSCHANGE        = "CONTACTS_CHANGE_STATUS";
    	public static final  String LOCATION_STATE_NOTIC = "Action__LOCATION_STATE_NOTIC";
    	public static final  String LOCATION_DATA_NOTIC  = "Action__LOCATION_DATA_NOTIC";
    	public static final  String ONCE_LOCATION_REQUEST  = "Action__ONCE_LOCATION_REQUEST";
    	public static final  String UPDATE_LOCATION_TASK = "Action__UPDATE_LOCATION_TASK";
    	public static final  String DELETE_LOCATION_TASK = "Action__DELETE_LOCATION_TASK";
    	
    	
    }
	
	public static class IntentValues{
    	public static final String TERIMINAL_STATE         = "TERIMINAL_STATE";
    	public static final String LOCATION_TELEPHONE_NUMBER = "LOCATION_TELEHPONE_NUMBER"; 
    	public static final String LOCATION_DATA           = "LOCATION_DATA";  
    	public static final String ONCE_LOCATE_MODE           = "ONCE_LOCATE_MODE";  
    	
    }
}
