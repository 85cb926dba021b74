package com.solrilix.service;

import android.content.Context;

public class SmsCtrlStateMechine {
	public enum CtrlLayerState { WAITING_ACK, CMD_ACK_OK, CMD_ACK_ERROR, DEVICE_FAILTURE, NO_RESPOND, SEND_SMS_FAILED, NO_PERMISSION, NETWORK_ERROR, LOCATE_INVALID }
	public enum SMS_CTRL_EVENT { ACK_OK, ACK_ERROR }
	public interface CtrlResault {
		void resault(CtrlLayerState event, int user_param);
	}
	public SmsCtrlStateMechine(String name, Context context, String number, CtrlResault resault) {
	}
	public void send_sms_cmd(TrackerCtrlReq req) {
	}
	public void sms_ack(SMS_CTRL_EVENT event, int user_param) {
	}
	public void stop() {
	}
}
