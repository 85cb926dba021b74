package com.solrilix.service;

public class SmsParserCommon {
	public static TrackerCtrl get_ctrl(String number) {
		return null;
	}
}
