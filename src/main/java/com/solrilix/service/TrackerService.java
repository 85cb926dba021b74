package com.solrilix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.solrilix.App;
import com.solrilix.DB_Operation;
import com.solrilix.data.AppConstant;
import com.solrilix.utils.LogUtils;

/**
 * Keeps one TrackerCtrl per tracker, answers the locate requests the screens broadcast, and lets
 * IncomingCallReceiver hear the trackers' calls.
 */
public class TrackerService extends Service {

	private IncomingCallReceiver mCallReceiver = null;

	private BroadcastReceiver mReqReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String number = intent.getStringExtra(AppConstant.IntentValues.LOCATION_TELEPHONE_NUMBER);
			log(action + " tel:" + number);

			TrackerCtrl ctrl = SmsParserCommon.get_ctrl(number);
			if (null == ctrl) {
				ctrl = add_ctrl(number);
			}

			if (AppConstant.IntentAction.ONCE_LOCATION_REQUEST.equals(action)) {
				ctrl.process_single_locate_req(number);
			} else if (AppConstant.IntentAction.UPDATE_LOCATION_TASK.equals(action)) {
				TrackerCtrlReq req = new TrackerCtrlReq();
				req.type = TrackerCtrlReq.CtrlReqType.AUTO_LOCATE;
				req.telephone_number = number;
				req.contacts_info = DB_Operation.get_tracker_info(number);
				req.monitor_info = DB_Operation.selectMonitorInfo(number);
				ctrl.mCurrentReq = req;
				ctrl.Tracker_process_req(req);
			} else {
				ctrl.tracker_clean();
				stop_ctrl(ctrl);
				SmsParserCommon.mCtrlList.remove(ctrl);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		SmsParserCommon.mCtrlList.clear();
		Cursor c = App.getInstance().getDB().query("select mobile_number from t_tracker_info");
		while (c.moveToNext()) {
			add_ctrl(c.getString(0));
		}
		c.close();
		log("trackers:" + SmsParserCommon.mCtrlList.size());

		mCallReceiver = new IncomingCallReceiver(this);
		registerReceiver(mCallReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

		IntentFilter filter = new IntentFilter(AppConstant.IntentAction.ONCE_LOCATION_REQUEST);
		filter.addAction(AppConstant.IntentAction.UPDATE_LOCATION_TASK);
		filter.addAction(AppConstant.IntentAction.DELETE_LOCATION_TASK);
		registerReceiver(mReqReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mCallReceiver);
		unregisterReceiver(mReqReceiver);
		for (TrackerCtrl ctrl : SmsParserCommon.mCtrlList) {
			stop_ctrl(ctrl);
		}
		SmsParserCommon.mCtrlList.clear();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private TrackerCtrl add_ctrl(String number) {
		TrackerCtrl ctrl = new TrackerCtrl(number, this);
		SmsParserCommon.mCtrlList.add(ctrl);
		return ctrl;
	}

	private static void stop_ctrl(TrackerCtrl ctrl) {
		ctrl.mSetAuto_Mechine.stop();
		ctrl.mSetOnce_Mechine.stop();
	}

	private void log(String msg) {
		App.getInstance().getLog().logD(LogUtils.Tags.TrackService, msg);
	}
}
