package com.solrilix.service;

import java.util.ArrayList;

/** The trackers' controllers, found by phone number for what comes from the trackers. */
public class SmsParserCommon {

	/** Filled and emptied by TrackerService. */
	static final ArrayList<TrackerCtrl> mCtrlList = new ArrayList<TrackerCtrl>();

	/** The controller whose number is the same by TrackerCtrl.isTeleNumSame, else null. */
	public static TrackerCtrl get_ctrl(String number) {
		for (TrackerCtrl ctrl : mCtrlList) {
			if (TrackerCtrl.isTeleNumSame(ctrl.mTelephoneNumber, number)) {
				return ctrl;
			}
		}
		return null;
	}
}
