/*
 * Manages SMS command exchanges with one tracker phone number through two state machines: one
 * applies the tracking and alarm settings, and one runs single locate requests. Requests go in
 * through process_single_locate_req, Tracker_process_req and tracker_clean. Replies come back
 * through auto_ack and once_ack, which pass them to the machines' sms_ack. Each machine's result
 * callback writes function or locate status to the database and broadcasts LOCATION_STATE_NOTIC,
 * with ONCE_LOCATE_MODE saying which machine sent it. A received fix goes through an address
 * lookup and is then stored, broadcast, shown as an alarm screen for alarm types 1 to 3, and
 * announced with a sound.
 */
package com.solrilix.service;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.solrilix.AlarmHintAct;
import com.solrilix.App;
import com.solrilix.DB_Operation;
import com.solrilix.R;
import com.solrilix.data.AppConstant;
import com.solrilix.data.ContactsInfo;
import com.solrilix.data.MonitorInfo;

public class TrackerCtrl {
	
	/**
	 * Count of trailing characters compared by isTeleNumSame; if either number is shorter than
	 * this, the whole strings must match exactly.
	 */
	private static int JUDGE_NUMBER_LEN = 7;

	
	/**
	 * Number of this tracker; it keys every database write and is sent with each broadcast. cancle
	 * sets it to null.
	 */
	public String mTelephoneNumber = null;
	public SmsCtrlStateMechine mSetAuto_Mechine = null;
	public SmsCtrlStateMechine mSetOnce_Mechine = null;
	private Context mContext = null;
	public boolean confirm_on_off = false;
	/**
	 * Read by once_ack; while it is null, the IMEI update for a tracker of unknown type is
	 * skipped.
	 */
	public TrackerCtrlReq mCurrentReq = null;
	
	/**
	 * Holds at most one sound at a time; any earlier player is released before a new one is
	 * created.
	 */
	private MediaPlayer media_player = null;

	public TrackerCtrl(String telephone_number, Context context) {
		mTelephoneNumber = telephone_number;
		mContext = context;
		
		// The contact row and the monitor row are read again for every event, so the status
		// written reflects the settings stored at that moment.
		mSetAuto_Mechine = new SmsCtrlStateMechine("auto", mContext, mTelephoneNumber, new SmsCtrlStateMechine.CtrlResault() {
					
					@Override
					public void resault(SmsCtrlStateMechine.CtrlLayerState event, int user_param) {
						DB_Operation db_o = App.getInstance().getDB_Operation();
						ContactsInfo contacts_Info = db_o.get_tracker_info(mTelephoneNumber);
						MonitorInfo monitor_info = db_o.selectMonitorInfo(mTelephoneNumber);
						// If either row is missing, the callback returns without writing anything
						// and without broadcasting.
						if(null == contacts_Info) {
							return ;
						}
						else if(null == monitor_info) {
							return ;
						}
						
						boolean alarm_enable = monitor_info.isAlarm_enable();
						boolean track_enable = monitor_info.isTrack_enable();
						
						switch(event) {
						case CMD_ACK_OK:	//自动命令成功
							// Status mirrors the requested settings: for example track_enable true
							// and alarm_enable false store OPENED and CLOSED. The alarmed mask is
							// reset to 0.
							App.getInstance().getDB_Operation().storeTrackStatus(track_enable?ContactsInfo.FuncStatus.OPENED:ContactsInfo.FuncStatus.CLOSED, mTelephoneNumber);
							App.getInstance().getDB_Operation().storeAlarmStatus(alarm_enable?ContactsInfo.FuncStatus.OPENED:ContactsInfo.FuncStatus.CLOSED, mTelephoneNumber);
							App.getInstance().getDB_Operation().storeAlarmedMask(0, mTelephoneNumber);
							break;
						case CMD_ACK_ERROR:
							// Error results only overwrite a status that is neither OPENED nor
							// CLOSED, so a setting confirmed earlier survives a later failed
							// command. Tracking and alarm are checked separately. NO_RESPOND and
							// SEND_SMS_FAILED follow the same rule.
							if((ContactsInfo.FuncStatus.CLOSED != contacts_Info.getTrack_status()) && (ContactsInfo.FuncStatus.OPENED != contacts_Info.getTrack_status())) {
								App.getInstance().getDB_Operation().storeTrackStatus(ContactsInfo.FuncStatus.CMD_ERROR, mTelephoneNumber);
							}
							
							if((ContactsInfo.FuncStatus.CLOSED != contacts_Info.getAlarm_status()) && (ContactsInfo.FuncStatus.OPENED != contacts_Info.getAlarm_status())) {
								App.getInstance().getDB_Operation().storeAlarmStatus(ContactsInfo.FuncStatus.CMD_ERROR, mTelephoneNumber);
							}
						
							break;
						// Device failure overrides every status unconditionally, including the
						// locate status.
						case DEVICE_FAILTURE:
							App.getInstance().getDB_Operation().storeTrackStatus(ContactsInfo.FuncStatus.DEVICE_FAILTURE, mTelephoneNumber);
							App.getInstance().getDB_Operation().storeAlarmStatus(ContactsInfo.FuncStatus.DEVICE_FAILTURE, mTelephoneNumber);
							App.getInstance().getDB_Operation().storeLocateStatus(ContactsInfo.LocateStatus.DEVICE_FAILTURE, mTelephoneNumber);
							break;
						case NO_RESPOND:
							if((ContactsInfo.FuncStatus.CLOSED != contacts_Info.getTrack_status()) && (ContactsInfo.FuncStatus.OPENED != contacts_Info.getTrack_status())) {
								App.getInstance().getDB_Operation().storeTrackStatus(ContactsInfo.FuncStatus.NO_RESPOND, mTelephoneNumber);
							}
							
							if((ContactsInfo.FuncStatus.CLOSED != contacts_Info.getAlarm_status()) && (ContactsInfo.FuncStatus.OPENED != contacts_Info.getAlarm_status())) {
								App.getInstance().getDB_Operation().storeAlarmStatus(ContactsInfo.FuncStatus.NO_RESPOND, mTelephoneNumber);
							}
							break;
						case SEND_SMS_FAILED:
							if((ContactsInfo.FuncStatus.CLOSED != contacts_Info.getTrack_status()) && (ContactsInfo.FuncStatus.OPENED != contacts_Info.getTrack_status())) {
								App.getInstance().getDB_Operation().storeTrackStatus(ContactsInfo.FuncStatus.SEND_SMS_FAILED, mTelephoneNumber);
							}
							
							if((ContactsInfo.FuncStatus.CLOSED != contacts_Info.getAlarm_status()) && (ContactsInfo.FuncStatus.OPENED != contacts_Info.getAlarm_status())) {
								App.getInstance().getDB_Operation().storeAlarmStatus(ContactsInfo.FuncStatus.SEND_SMS_FAILED, mTelephoneNumber);
							}
							break;
							
						default:
							break;
						}
						
						// Sent after every event, including ones the switch ignores, with
						// ONCE_LOCATE_MODE false to set it apart from the once machine's
						// broadcast.
						Intent intent = new Intent();
						intent.putExtra(AppConstant.IntentValues.LOCATION_TELEPHONE_NUMBER, mTelephoneNumber);
						intent.putExtra(AppConstant.IntentValues.ONCE_LOCATE_MODE, false);
						intent.setAction(AppConstant.IntentAction.LOCATION_STATE_NOTIC);
						mContext.sendBroadcast(intent);
					}
				});
		
		// Maps each event of a single locate to a locate status. Only DEVICE_FAILTURE also marks
		// tracking and alarm.
		mSetOnce_Mechine = new SmsCtrlStateMechine("once", mContext, mTelephoneNumber, new SmsCtrlStateMechine.CtrlResault() {
			
			@Override
			public void resault(SmsCtrlStateMechine.CtrlLayerState event, int user_param) {
				switch(event) {
				case WAITING_ACK:
					App.getInstance().getDB_Operation().storeLocateStatus(ContactsInfo.LocateStatus.LOCATING, mTelephoneNumber);
					break;
					
				case CMD_ACK_OK:
					App.getInstance().getDB_Operation().storeLocateStatus(ContactsInfo.LocateStatus.SUCCESS, mTelephoneNumber);
					break;
					
				case CMD_ACK_ERROR:
				{
					App.getInstance().getDB_Operation().storeLocateStatus(ContactsInfo.LocateStatus.CMD_ERROR, mTelephoneNumber);
					break;
				}
					
				case DEVICE_FAILTURE:
					App.getInstance().getDB_Operation().storeTrackStatus(ContactsInfo.FuncStatus.DEVICE_FAILTURE, mTelephoneNumber);
					App.getInstance().getDB_Operation().storeAlarmStatus(ContactsInfo.FuncStatus.DEVICE_FAILTURE, mTelephoneNumber);
					App.getInstance().getDB_Operation().storeLocateStatus(ContactsInfo.LocateStatus.DEVICE_FAILTURE, mTelephoneNumber);
					break;
					
				case NO_RESPOND:
					App.getInstance().getDB_Operation().storeLocateStatus(ContactsInfo.LocateStatus.NO_RESPOND, mTelephoneNumber);
					break;
					
				case SEND_SMS_FAILED:
					App.getInstance().getDB_Operation().storeLocateStatus(ContactsInfo.LocateStatus.SEND_SMS_FAILED, mTelephoneNumber);
					break;
					
				case NO_PERMISSION:
					App.getInstance().getDB_Operation().storeLocateStatus(ContactsInfo.LocateStatus.NO_PERMISSION, mTelephoneNumber);
					break;
					
				case NETWORK_ERROR:
					App.getInstance().getDB_Operation().storeLocateStatus(ContactsInfo.LocateStatus.NETWORK_ERROR, mTelephoneNumber);
					break;
					
				case LOCATE_INVALID:
					App.getInstance().getDB_Operation().storeLocateStatus(ContactsInfo.LocateStatus.INVALID, mTelephoneNumber);
				
				default:
					break;
				}
				
				// The list is notified after every event, whichever case ran.
				noticeListAct(mContext);
			}
		});
	}
	
	
	/**
	 * Same action as the auto machine's broadcast, but with ONCE_LOCATE_MODE true.
	 */
	private void noticeListAct(Context context){
		Intent intent = new Intent();
		intent.putExtra(AppConstant.IntentValues.LOCATION_TELEPHONE_NUMBER, mTelephoneNumber);
		intent.putExtra(AppConstant.IntentValues.ONCE_LOCATE_MODE, true);
		intent.setAction(AppConstant.IntentAction.LOCATION_STATE_NOTIC);
		context.sendBroadcast(intent);
	}
	
	/**
	 * The request carries the number passed in, not mTelephoneNumber.
	 */
	public void process_single_locate_req(String telephone_number) {
		TrackerCtrlReq req = new TrackerCtrlReq();
		req.telephone_number = telephone_number;
		req.type = TrackerCtrlReq.CtrlReqType.ONCE_LOCATE;
		
		mSetOnce_Mechine.send_sms_cmd(req);
	}
	
	public void Tracker_process_req(TrackerCtrlReq req) {
		mSetAuto_Mechine.send_sms_cmd(req);
	}

	/**
	 * Sends an auto request with both alarm and tracking disabled and an empty contact record. The
	 * request is handed to the machine before stop is called.
	 */
	public void tracker_clean() {
		TrackerCtrlReq req = new TrackerCtrlReq();
		req.telephone_number = mTelephoneNumber;
		req.type = TrackerCtrlReq.CtrlReqType.AUTO_LOCATE;
		req.monitor_info = new MonitorInfo();
		req.monitor_info.setAlarm_enable(false);
		req.monitor_info.setTrack_enable(false);
		req.contacts_info = new ContactsInfo();
		
		mSetAuto_Mechine.send_sms_cmd(req);
		mSetAuto_Mechine.stop();
	}
	
	//--------------------发送短信回调----------------------------//
	public void auto_ack(SmsCtrlStateMechine.SMS_CTRL_EVENT event, int user_param, String tel_number, String IMEI) {
		// The machines can be null after cancle, so each use is guarded.
		if(null != mSetAuto_Mechine) {
			mSetAuto_Mechine.sms_ack(event, user_param);
		}

		// The IMEI is stored only on ACK_OK, whether or not the machine still exists.
		if(SmsCtrlStateMechine.SMS_CTRL_EVENT.ACK_OK == event) {
			update_tracker_IMEI(tel_number, IMEI);
		}
	}

	public void once_ack(final LocateMessage locate, int error_code) {
		// A null fix means the locate failed; error_code is passed to the machine unchanged.
		if(null == locate) {
			if(null != mSetOnce_Mechine) {
				mSetOnce_Mechine.sms_ack(SmsCtrlStateMechine.SMS_CTRL_EVENT.ACK_ERROR, error_code);
			}
		}
		else {
			/*----------定位成功后，终端类型未知时更新IMEI---------*/
			if(null != mCurrentReq) {
				// When the current request records the tracker type as UNKNOW, the fix's IMEI is
				// stored immediately and the list is notified.
				if(mCurrentReq.contacts_info.getTrackerType() == ContactsInfo.TrackerType.UNKNOW)
				{
					update_tracker_IMEI(locate.getSms_tel_number(), locate.getIMEI());
					noticeListAct(mContext);
				}
			}
			
			GetAddress getAddress = new GetAddress() {};
			
			// The fix is stored and announced whether the lookup succeeds or fails. On failure the
			// machine gets error code ERROR_INVALID for PARAM_ERROR and ERROR_NETWORK for any other
			// reason.
			getAddress.start(locate, new GetAddress.GetAddressResault() {

				@Override
				public void successful(LocateMessage locate) {
					if(null != mSetOnce_Mechine) {
						mSetOnce_Mechine.sms_ack(SmsCtrlStateMechine.SMS_CTRL_EVENT.ACK_OK, 0);
					}

					// ------获取网络地址成功--------------------------------//
					if (null != locate.getAddress()) {
						// An empty address is replaced by the unknown-address text; a null address
						// is left unchanged.
						if (locate.getAddress().equals("")) {
							locate.setAddress(mContext.getResources().getString(R.string.unknow_adress));
						}
					}

					new_locate_msg(locate);
				}

				@Override
				public void failed(LocateMessage locate, CoomixHttp.Reasion reasion) {
					// Only PARAM_ERROR replaces the address with the error text; other failures
					// keep whatever address the fix already has.
					if(reasion == CoomixHttp.Reasion.PARAM_ERROR) {
						locate.setAddress(mContext.getResources().getString(R.string.track_get_address_error));
						if(null != mSetOnce_Mechine) {
							mSetOnce_Mechine.sms_ack(SmsCtrlStateMechine.SMS_CTRL_EVENT.ACK_ERROR, SmsCtrlStateMechine.ERROR_INVALID);
						}
					}
					else if(null != mSetOnce_Mechine) {
						mSetOnce_Mechine.sms_ack(SmsCtrlStateMechine.SMS_CTRL_EVENT.ACK_ERROR, SmsCtrlStateMechine.ERROR_NETWORK);
					}
					
					new_locate_msg(locate);
				}

			});
		}
	}
	//-------------------------------------------------------------//
	
	private void new_locate_msg(LocateMessage locate) {
		// ---------保存到数据库------------------------------------//
		App.getInstance().getDB_Operation().addMarkInfo(locate);
		// The id is read back right after the insert, so the two calls must stay adjacent.
		locate.setId(App.getInstance().getDB_Operation()
				.get_locate_id_just_add());

		// Every saved fix updates the IMEI again, in addition to the updates in auto_ack and
		// once_ack.
		update_tracker_IMEI(locate.getSms_tel_number(), locate.getIMEI());
		notic_map_act(locate);
		open_alarm_hint_act(locate);

		// ---------播放提示音---------------------------------------//
		if (is_alarm(locate)) { // 报警
			start_media(R.raw.alarm_sound);
		} else {
			start_media(R.raw.locate_sound);
		}
	}
	
	
	private void start_media(int media_id) {
		
		// Releasing the previous player first prevents sounds from overlapping and leaves
		// media_player null for the check below.
		stop_media();
		
		if(null == media_player) {
		
			media_player = MediaPlayer.create(mContext, media_id);
			// Full volume on both left and right channels.
			media_player.setVolume(1.0f, 1.0f);
			media_player.start();
		}
	}
	
	private void stop_media() {
	
		if(null != media_player) {
			if(media_player.isPlaying()) {
				media_player.stop();
			}
			
			media_player.release();
			// Clearing the reference lets the next start_media create a new player.
			media_player = null;
		}
	}
	
	public static void update_tracker_IMEI(String tel_number, String IMEI) {
		// The tracker number and the IMEI must both be non-null and non-empty; otherwise the
		// values are only logged.
		if(null != tel_number && !tel_number.equals("") && null != IMEI && !IMEI.equals("")) {
			DB_Operation.update_imei(tel_number, IMEI);
		}
		else {
			Log.d("TrackerCtrl", "TEl:"+tel_number + "  IMEI:" + IMEI);
			return ;
		}
	}

	private void open_alarm_hint_act(LocateMessage locate) {
		if(is_alarm(locate)){
			Intent hint_intent = new Intent(mContext, AlarmHintAct.class);
			// The context is not guaranteed to be an Activity, and starting an activity from
			// outside one requires FLAG_ACTIVITY_NEW_TASK.
			hint_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle alarm_bundle = new Bundle();
			alarm_bundle.putSerializable(AppConstant.IntentValues.LOCATION_DATA, locate);
			hint_intent.putExtras(alarm_bundle);
			mContext.startActivity(hint_intent);
		}
	}
	
	private boolean is_alarm(LocateMessage locate) {
		// Only alarm types 1, 2 and 3 count as alarms; any other value, such as 0, is treated as a
		// plain fix with the locate sound.
		if(1 == locate.getAlarm_type() 
				|| 2 == locate.getAlarm_type()
				|| 3 == locate.getAlarm_type()) {
			
			return true;
		}
		
		return false;
	}

	// --------------------通知地图activity---------------------------- //
	public void notic_map_act(LocateMessage info) {
		// Sends the whole fix as a serializable extra together with this tracker's number, using
		// the LOCATION_DATA_NOTIC action.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable(AppConstant.IntentValues.LOCATION_DATA, info);
		intent.putExtras(bundle);
		intent.putExtra(AppConstant.IntentValues.LOCATION_TELEPHONE_NUMBER, mTelephoneNumber);
		intent.setAction(AppConstant.IntentAction.LOCATION_DATA_NOTIC);
		mContext.sendBroadcast(intent);
	}

	// --------------------暂停用户的定位------------------------------//
	public void cancle() {
		// Stops any sound and drops the number and both machines.
		stop_media();
		mTelephoneNumber = null;
		mSetAuto_Mechine = null;
		mSetOnce_Mechine = null;
	}

	/**
	 * Example: "+8613800001234" and "13800001234" are both at least 7 long, and their last 7
	 * characters "0001234" match, so the result is true. "12345" and "0012345" fail the length
	 * test and are not equal, so the result is false.
	 */
	public static boolean isTeleNumSame(String number_1, String number_2) {
		boolean ret = false;
		// A null on either side gives false.
		if (number_1 == null || number_2 == null) {
			return ret;
		}

		if (number_1.length() >= JUDGE_NUMBER_LEN
				&& number_2.length() >= JUDGE_NUMBER_LEN) {
			// ------判断后JUDGE_NUMBER_LEN位是否相同,即为同一手机号----------------------//
			String number_1_sub = number_1.substring(
					number_1.length() - JUDGE_NUMBER_LEN, number_1.length());
			String number_2_sub = number_2.substring(
					number_2.length() - JUDGE_NUMBER_LEN, number_2.length());
			
			Log.e("===============", number_1_sub + "  " + number_2_sub);

			if (number_1_sub.equals(number_2_sub)) {
				return true;
			}
		} 
		else if(number_1.equals(number_2)) {
			return true;
		}

		return ret;
	}
}
