/*
 * Watches phone-state broadcasts and, when a ringing call comes from a number that SmsParserCommon
 * maps to a tracker, may switch that tracker's alarm off. onReceive looks up the tracker's contact
 * and monitor records by the tracker's own number. For LB01BG and LB01BS types that meet the
 * conditions, it sets a bit in the alarmed mask and calls once_alarm_force_close, which updates
 * the database and broadcasts the change.
 */
package com.solrilix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.solrilix.App;
import com.solrilix.DB_Operation;
import com.solrilix.data.AppConstant;
import com.solrilix.data.ContactsInfo;
import com.solrilix.data.MonitorInfo;
import com.solrilix.utils.LogUtils;

/**
 * Closes the alarm of an LB01 tracker when it rings the phone and the sound alarm is due at once.
 */
class IncomingCallReceiver extends BroadcastReceiver
{
	private ContactsInfo contacts_info = null;
	private MonitorInfo mMonitorInfo = null;
	/**
	 * Holds the context passed to the constructor, which is used for the broadcast instead of the
	 * one onReceive receives.
	 */
	private Context mContext = null;

	public IncomingCallReceiver(Context context)
	{
		mContext = context;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

		String call_number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		
		// Other states, such as idle or off-hook, are ignored.
		if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING))
		{// 如果是拨入
			TrackerCtrl task = SmsParserCommon.get_ctrl(call_number);
			if(task != null){
				String tel_number = task.mTelephoneNumber;
				contacts_info = DB_Operation.get_tracker_info(tel_number);
				mMonitorInfo = DB_Operation.selectMonitorInfo(tel_number);
				
				log("Alarm Call !!!!!  tel:" + tel_number);
				
				if(contacts_info != null && mMonitorInfo != null){
					switch(contacts_info.getTrackerType()){
						case LB01BG:
						case LB01BS:
			            	// Requires the alarm to be enabled, a sound-alarm delay of exactly 0
			            	// and a nonzero sound-alarm operation. Bit value 8 is then set and
			            	// stored for the tracker, e.g. mask 5 becomes 13.
			            	if(mMonitorInfo.isAlarm_enable()&& (0 == mMonitorInfo.getSound_alarm_delay()) && mMonitorInfo.getSound_alarm_operation() != 0) {
			            		int new_mask = contacts_info.getAlarmed_mask() | 8;
			            		contacts_info.setAlarmed_mask(new_mask);
			            		App.getInstance().getDB_Operation().storeAlarmedMask(new_mask, tel_number);
			            		once_alarm_force_close(mContext, contacts_info);
			            	}
							break;
						default:
							break;
					}
				}

			}

		}
	}
	
	private void once_alarm_force_close(Context context, ContactsInfo contacts_info){

		// Stores alarm disabled and status CLOSED. The broadcast then carries the updated object
		// under info, TRACKER_MODIFY as status and the unchanged mobile number under oldeNumber.
		App.getInstance().getDB_Operation().store_alarm_enable(contacts_info.getMobile_number(), false);
		contacts_info.setAlarm_status(ContactsInfo.FuncStatus.CLOSED);
		App.getInstance().getDB_Operation().storeAlarmStatus(ContactsInfo.FuncStatus.CLOSED, contacts_info.getMobile_number());

		Bundle bd = new Bundle();
		bd.putSerializable("info", contacts_info);
		Intent intent = new Intent();

		intent.putExtras(bd);
		intent.putExtra("status", AppConstant.TRACKER_MODIFY);
		intent.putExtra("oldeNumber",contacts_info.getMobile_number());
		intent.setAction(AppConstant.IntentAction.CONTACTSCHANGE);
		context.sendBroadcast(intent);
	}
	
	private void log(String msg){
		App.getInstance().getLog().logD(LogUtils.Tags.TrackService, msg);
    }
}
