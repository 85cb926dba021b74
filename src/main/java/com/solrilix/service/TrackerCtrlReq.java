/*
 * Holds the type, target number and contact and monitor records for one command passed to the SMS
 * state machines.
 */
package com.solrilix.service;

import com.solrilix.data.ContactsInfo;
import com.solrilix.data.MonitorInfo;

public class TrackerCtrlReq {

	public static enum CtrlReqType {
		AUTO_LOCATE, ONCE_LOCATE
	}

	public CtrlReqType type = null;
	public String telephone_number = null;
	public ContactsInfo contacts_info = null;
	public MonitorInfo monitor_info = null;

	public TrackerCtrlReq() {
	}
}
