package com.solrilix.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;

import com.solrilix.data.AppConstant;
import com.solrilix.data.MonitorInfo;

/**
 * Sends one tracker's SMS commands and reports what becomes of them: WAITING_ACK once the radio has
 * sent the SMS (SEND_SMS_FAILED when it could not), then the tracker's ack, or NO_RESPOND when no ack
 * came within ACK_TIME_OUT, which runs on the thread that built the machine.
 *
 * The command texts, one per request kind ("#" ends each command):
 * ONCE_LOCATE: {@code WHERE#}
 * AUTO_LOCATE: {@code ALARM,ON,<area>,<vibration delay>,<sound delay>,<sound operation>#} or
 * {@code ALARM,OFF#}, then {@code TRACK,ON,<timing>,<distance>#} or {@code TRACK,OFF#}, the values
 * taken from the request's MonitorInfo.
 */
public class SmsCtrlStateMechine {

	public enum CtrlLayerState {
		WAITING_ACK, CMD_ACK_OK, CMD_ACK_ERROR, DEVICE_FAILTURE, NO_RESPOND, SEND_SMS_FAILED, NO_PERMISSION, NETWORK_ERROR, LOCATE_INVALID
	}

	/** ACK_OK and ACK_ERROR come from the tracker's answers; the others from the radio and the clock. */
	public enum SMS_CTRL_EVENT {
		ACK_OK, ACK_ERROR, SMS_SENT, SMS_SEND_FAILED, TIME_OUT
	}

	public interface CtrlResault {
		void resault(CtrlLayerState event, int user_param);
	}

	private static final long ACK_TIME_OUT = 3 * 60 * 1000;
	/** Error codes of TrackerCtrl's own: the address look-up failed, no position to look up. */
	static final int ERROR_NETWORK = 100;
	static final int ERROR_INVALID = 101;

	private Context mContext = null;
	private String mTelephoneNumber = null;
	private CtrlResault mResault = null;
	private String mSentAction = null;
	private Handler mHandler = new Handler();

	private BroadcastReceiver mSentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int code = getResultCode();
			process(Activity.RESULT_OK == code ? SMS_CTRL_EVENT.SMS_SENT : SMS_CTRL_EVENT.SMS_SEND_FAILED, code);
		}
	};

	private Runnable mTimeOut = new Runnable() {
		public void run() {
			process(SMS_CTRL_EVENT.TIME_OUT, 0);
		}
	};

	public SmsCtrlStateMechine(String name, Context context, String number, CtrlResault resault) {
		mContext = context;
		mTelephoneNumber = number;
		mResault = resault;
		mSentAction = context.getPackageName() + ".SMS_SENT." + name + "." + number;
		mContext.registerReceiver(mSentReceiver, new IntentFilter(mSentAction));
	}

	public void send_sms_cmd(TrackerCtrlReq req) {
		String text = "WHERE#";
		if (TrackerCtrlReq.CtrlReqType.AUTO_LOCATE == req.type) {
			MonitorInfo info = req.monitor_info;
			text = (info.isAlarm_enable() ? "ALARM,ON," + info.getAlarm_area_value() + "," + info.getAlarm_vibration_delay()
					+ "," + info.getSound_alarm_delay() + "," + info.getSound_alarm_operation() + "#" : "ALARM,OFF#")
					+ (info.isTrack_enable() ? "TRACK,ON," + info.getTrack_timing_value() + ","
					+ info.getTrack_distance_value() + "#" : "TRACK,OFF#");
		}
		PendingIntent sent = PendingIntent.getBroadcast(mContext, 0, new Intent(mSentAction), PendingIntent.FLAG_IMMUTABLE);
		SmsManager.getDefault().sendTextMessage(mTelephoneNumber, null, text, sent, null);
	}

	public void sms_ack(SMS_CTRL_EVENT event, int user_param) {
		process(event, user_param);
	}

	/** No report after this, and the machine's receiver and time-out are dropped. */
	public void stop() {
		if (null != mResault) {
			mResault = null;
			mHandler.removeCallbacks(mTimeOut);
			mContext.unregisterReceiver(mSentReceiver);
		}
	}

	private void process(SMS_CTRL_EVENT event, int user_param) {
		if (null == mResault) {
			return;
		}
		mHandler.removeCallbacks(mTimeOut);

		CtrlLayerState state;
		switch (event) {
		case SMS_SENT:
			state = CtrlLayerState.WAITING_ACK;
			mHandler.postDelayed(mTimeOut, ACK_TIME_OUT);
			break;
		case SMS_SEND_FAILED:
			state = CtrlLayerState.SEND_SMS_FAILED;
			break;
		case TIME_OUT:
			state = CtrlLayerState.NO_RESPOND;
			break;
		case ACK_OK:
			state = CtrlLayerState.CMD_ACK_OK;
			break;
		default:
			state = ack_error_state(user_param);
			break;
		}
		mResault.resault(state, user_param);
	}

	private static CtrlLayerState ack_error_state(int code) {
		if (ERROR_NETWORK == code) {
			return CtrlLayerState.NETWORK_ERROR;
		} else if (ERROR_INVALID == code) {
			return CtrlLayerState.LOCATE_INVALID;
		} else if (AppConstant.TRACKER_ERROR_CODE.DEVICE_FAULT.ordinal() == code) {
			return CtrlLayerState.DEVICE_FAILTURE;
		} else if (AppConstant.TRACKER_ERROR_CODE.NO_PERMISSION.ordinal() == code) {
			return CtrlLayerState.NO_PERMISSION;
		}
		return CtrlLayerState.CMD_ACK_ERROR;
	}
}
