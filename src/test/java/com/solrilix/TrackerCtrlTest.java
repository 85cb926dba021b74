/*
 * These tests cover TrackerCtrl's SMS exchange with one tracker ("Car") and TrackerService's
 * receivers, reading statuses back from the database. setUp makes MediaPlayer accept every source
 * while recording it. sent() plays the radio by firing the last SMS's sent intent with a result
 * code, and pastTimeOut() moves the main looper 10 minutes so pending timeouts run. Broadcasts are
 * read from the application shadow.
 */
package com.solrilix;

import static com.solrilix.data.AppConstant.IntentAction.*;
import static com.solrilix.data.AppConstant.IntentValues.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.solrilix.data.AppConstant.TRACKER_ERROR_CODE;
import com.solrilix.data.ContactsInfo;
import com.solrilix.data.ContactsInfo.FuncStatus;
import com.solrilix.data.ContactsInfo.LocateStatus;
import com.solrilix.service.LocateMessage;
import com.solrilix.service.SmsCtrlStateMechine.SMS_CTRL_EVENT;
import com.solrilix.service.SmsParserCommon;
import com.solrilix.service.TrackerCtrl;
import com.solrilix.service.TrackerCtrlReq;
import com.solrilix.service.TrackerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackerCtrlTest {
	static final String NUM = "13800001234";
	Application app;
	DB_Operation db;
	/**
	 * Every data source MediaPlayer is given, in order; assertPlayed checks the last.
	 */
	List<DataSource> played = new ArrayList<>();

	@Before
	public void setUp() {
		// Robolectric's MediaPlayer needs media info for a source; every source gets a 100 ms one.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		app = RuntimeEnvironment.getApplication();
		db = App.getInstance().getDB_Operation();
		Fixture.tracker(NUM, "111_LB01BG", "Car", 1, 0);
		Fixture.monitor(NUM, true, false, 0, 1);
	}

	static TextSmsParams sms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** Plays the radio: reports the last SMS sent (RESULT_OK) or not. */
	void sent(int code) throws Exception {
		// Delivers the sent intent with the given result code, then idles so the receiver runs
		// before the asserts.
		sms().getSentIntent().send(app, code, null);
		ShadowLooper.idleMainLooper();
	}

	static ContactsInfo info(String number) {
		return DB_Operation.get_tracker_info(number);
	}

	List<Intent> broadcasts() {
		return shadowOf(app).getBroadcastIntents();
	}

	int count(String action) {
		int n = 0;
		for (Intent i : broadcasts()) {
			n += action.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	static void pastTimeOut() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
	}

	@Test
	public void singleLocate() throws Exception {
		TrackerCtrl ctrl = new TrackerCtrl(NUM, app);
		// A single locate texts "WHERE#". A sent OK marks LOCATING and broadcasts a state notice
		// in once mode, and the timeout turns it into NO_RESPOND.
		ctrl.process_single_locate_req(NUM);
		assertEquals(NUM, sms().getDestinationAddress());
		assertEquals("WHERE#", sms().getText());
		sent(Activity.RESULT_OK);
		assertEquals(LocateStatus.LOCATING, info(NUM).getLocate_status());
		Intent state = broadcasts().get(broadcasts().size() - 1);
		assertEquals(LOCATION_STATE_NOTIC, state.getAction());
		assertEquals(NUM, state.getStringExtra(LOCATION_TELEPHONE_NUMBER));
		assertTrue(state.getBooleanExtra(ONCE_LOCATE_MODE, false));
		pastTimeOut();
		assertEquals(LocateStatus.NO_RESPOND, info(NUM).getLocate_status());

		ctrl.process_single_locate_req(NUM);
		// A failed send is final: the later timeout leaves SEND_SMS_FAILED.
		sent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(LocateStatus.SEND_SMS_FAILED, info(NUM).getLocate_status());
		pastTimeOut();
		assertEquals(LocateStatus.SEND_SMS_FAILED, info(NUM).getLocate_status());
	}

	@Test
	public void settingsCommandAndAcks() throws Exception {
		TrackerCtrl ctrl = new TrackerCtrl(NUM, app);
		// The ack OK below clears this mask to 0 and stores the tracker id it carries.
		db.storeAlarmedMask(5, NUM);
		TrackerCtrlReq req = new TrackerCtrlReq();
		req.type = TrackerCtrlReq.CtrlReqType.AUTO_LOCATE;
		req.monitor_info = DB_Operation.selectMonitorInfo(NUM);
		ctrl.Tracker_process_req(req);
		assertEquals("ALARM,ON,0,0,0,1#TRACK,OFF#", sms().getText());
		sent(Activity.RESULT_OK);
		ctrl.auto_ack(SMS_CTRL_EVENT.ACK_OK, 0, NUM, "222_LB01BS");
		ContactsInfo c = info(NUM);
		assertEquals(FuncStatus.CLOSED, c.getTrack_status());
		assertEquals(FuncStatus.OPENED, c.getAlarm_status());
		assertEquals(0, c.getAlarmed_mask());
		assertEquals("222_LB01BS", c.getTracker_id());
		assertFalse(broadcasts().get(broadcasts().size() - 1).getBooleanExtra(ONCE_LOCATE_MODE, true));

		// A command error changes only states still pending: CLOSED and OPENED stay, while OPENING
		// and UNKNOW become CMD_ERROR.
		int cmdError = TRACKER_ERROR_CODE.CMD_ERROR.ordinal();
		ctrl.auto_ack(SMS_CTRL_EVENT.ACK_ERROR, cmdError, NUM, null);
		assertEquals(FuncStatus.CLOSED, info(NUM).getTrack_status());
		assertEquals(FuncStatus.OPENED, info(NUM).getAlarm_status());
		db.storeTrackStatus(FuncStatus.OPENING, NUM);
		db.storeAlarmStatus(FuncStatus.UNKNOW, NUM);
		ctrl.auto_ack(SMS_CTRL_EVENT.ACK_ERROR, cmdError, NUM, null);
		assertEquals(FuncStatus.CMD_ERROR, info(NUM).getTrack_status());
		assertEquals(FuncStatus.CMD_ERROR, info(NUM).getAlarm_status());

		// A device fault marks all three states failed.
		ctrl.auto_ack(SMS_CTRL_EVENT.ACK_ERROR, TRACKER_ERROR_CODE.DEVICE_FAULT.ordinal(), NUM, null);
		c = info(NUM);
		assertEquals(FuncStatus.DEVICE_FAILTURE, c.getTrack_status());
		assertEquals(FuncStatus.DEVICE_FAILTURE, c.getAlarm_status());
		assertEquals(LocateStatus.DEVICE_FAILTURE, c.getLocate_status());
	}

	@Test
	public void cleanSendsBothOffThenReportsNothing() throws Exception {
		TrackerCtrl ctrl = new TrackerCtrl(NUM, app);
		ctrl.tracker_clean();
		assertEquals(NUM, sms().getDestinationAddress());
		assertEquals("ALARM,OFF#TRACK,OFF#", sms().getText());
		sent(Activity.RESULT_OK);
		// After the clean request even a device-fault ack and the timeout broadcast no state and
		// leave the track status UNKNOW.
		ctrl.auto_ack(SMS_CTRL_EVENT.ACK_ERROR, TRACKER_ERROR_CODE.DEVICE_FAULT.ordinal(), NUM, null);
		pastTimeOut();
		assertEquals(0, count(LOCATION_STATE_NOTIC));
		assertEquals(FuncStatus.UNKNOW, info(NUM).getTrack_status());
	}

	@Test
	public void onceAckErrorCodes() throws Exception {
		TrackerCtrl ctrl = new TrackerCtrl(NUM, app);
		ctrl.process_single_locate_req(NUM);
		sent(Activity.RESULT_OK);
		// Codes 100 and 101 are plain numbers, not enum ordinals. The last case also fails the
		// alarm status, and the timeout keeps it.
		Object[][] cases = { { TRACKER_ERROR_CODE.NO_PERMISSION.ordinal(), LocateStatus.NO_PERMISSION },
				{ TRACKER_ERROR_CODE.CMD_ERROR.ordinal(), LocateStatus.CMD_ERROR },
				{ 100, LocateStatus.NETWORK_ERROR }, { 101, LocateStatus.INVALID },
				{ TRACKER_ERROR_CODE.DEVICE_FAULT.ordinal(), LocateStatus.DEVICE_FAILTURE } };
		for (Object[] c : cases) {
			ctrl.once_ack(null, (Integer) c[0]);
			assertEquals(c[1], info(NUM).getLocate_status());
		}
		pastTimeOut();
		assertEquals(LocateStatus.DEVICE_FAILTURE, info(NUM).getLocate_status());
		assertEquals(FuncStatus.DEVICE_FAILTURE, info(NUM).getAlarm_status());
	}

	/** Answers a locate with a fix and waits until its look-up has ended in the given status. */
	LocateMessage located(TrackerCtrl ctrl, int alarmType, float lat, LocateStatus status) throws Exception {
		LocateMessage fix = new LocateMessage();
		fix.setSms_tel_number(NUM);
		fix.setIMEI("111_LB01BG");
		fix.setAlarm_type(alarmType);
		fix.setLat_org(lat);
		// Latitude 0 also zeroes longitude: a fix with no position, which ends INVALID.
		fix.setLng_org(lat == 0 ? 0 : 113.93f);
		// LOCATING is stored first, so waiting for the given status waits for this look-up's end.
		db.storeLocateStatus(LocateStatus.LOCATING, NUM);
		ctrl.once_ack(fix, 0);
		Fixture.idleUntil(() -> info(NUM).getLocate_status() == status);
		assertEquals(status, info(NUM).getLocate_status());
		assertEquals(fix.getAddress(), AddressTest.stored(fix.getId()));
		return fix;
	}

	void assertPlayed(int sound) {
		assertEquals(DataSource.toDataSource("android.resource://com.solrilix/" + sound), played.get(played.size() - 1));
	}

	@Test
	public void onceAckStoresTheLookedUpFix() throws Exception {
		// With the address server up, alarm type 2 starts AlarmHintAct and plays the alarm sound;
		// type 0 starts nothing and plays the locate sound.
		AddressTest.startAddressServer();
		TrackerCtrl ctrl = new TrackerCtrl(NUM, app);
		LocateMessage fix = located(ctrl, 2, 22.533f, LocateStatus.SUCCESS);
		assertEquals(AddressTest.HAIDE, fix.getAddress());
		Intent data = broadcasts().get(broadcasts().size() - 1);
		assertEquals(LOCATION_DATA_NOTIC, data.getAction());
		assertEquals(fix.getId(), ((LocateMessage) data.getSerializableExtra(LOCATION_DATA)).getId());
		assertEquals(AlarmHintAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertPlayed(R.raw.alarm_sound);

		located(ctrl, 0, 22.533f, LocateStatus.SUCCESS);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertPlayed(R.raw.locate_sound);

		// A fix with no position carries the "address error" string.
		assertEquals(app.getString(R.string.track_get_address_error), located(ctrl, 0, 0, LocateStatus.INVALID).getAddress());
		LocateMessage late = new LocateMessage();
		late.setSms_tel_number(NUM);
		late.setLat_org(22.533f);
		late.setLng_org(113.93f);
		TrackerCtrl cancelled = new TrackerCtrl(NUM, app);
		cancelled.once_ack(late, 0);
		// Even after cancle() the pending look-up stores an address for the fix.
		cancelled.cancle(); // the look-up still ends, and its fix is kept
		Fixture.idleUntil(() -> late.getId() > 0);
		assertEquals(AddressTest.HAIDE, AddressTest.stored(late.getId()));
		addressservice.AddressServer.stop();
		// With the server stopped the look-up ends in NETWORK_ERROR and no address.
		assertNull(located(ctrl, 0, 22.533f, LocateStatus.NETWORK_ERROR).getAddress());
	}

	@Test
	public void sameNumberByLastSevenDigits() {
		// Numbers are compared on their last seven digits, but a shorter number must match whole,
		// and null never matches.
		assertTrue(TrackerCtrl.isTeleNumSame("+8613800001234", "0001234"));
		assertFalse(TrackerCtrl.isTeleNumSame("13800001234", "13800001235"));
		assertTrue(TrackerCtrl.isTeleNumSame("10086", "10086"));
		assertFalse(TrackerCtrl.isTeleNumSame("10086", "110086"));
		assertFalse(TrackerCtrl.isTeleNumSame(null, NUM));
		assertFalse(TrackerCtrl.isTeleNumSame(NUM, null));
	}

	void ring(String number) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void trackerCallClosesLb01Alarm() {
		db.storeAlarmedMask(3, NUM);
		Fixture.tracker("13900005678", "333_GT03B", "Bike", 1, 1);
		Fixture.monitor("13900005678", true, false, 0, 1);
		Fixture.tracker("13700009999", "444_LB01BS", "Dog", 1, 2);
		Fixture.monitor("13700009999", true, false, 5, 1);
		Robolectric.buildService(TrackerService.class).create();

		// The "+86" prefix still matches by last seven digits. The call sets the mask from 3 to
		// 11, disables the alarm and broadcasts one change with status 1.
		ring("+86" + NUM);
		assertEquals(11, info(NUM).getAlarmed_mask());
		assertFalse(DB_Operation.selectMonitorInfo(NUM).isAlarm_enable());
		assertEquals(FuncStatus.CLOSED, info(NUM).getAlarm_status());
		Intent change = broadcasts().get(broadcasts().size() - 1);
		assertEquals(CONTACTSCHANGE, change.getAction());
		assertEquals(NUM, ((ContactsInfo) change.getSerializableExtra("info")).getMobile_number());
		assertEquals(1, change.getIntExtra("status", 0));
		assertEquals(NUM, change.getStringExtra("oldeNumber"));

		// The GT03B tracker, the second LB01BS tracker and an unknown number cause no change and
		// no further broadcast.
		for (String number : new String[] { "13900005678", "13700009999", "13600000000" }) {
			ring(number);
		}
		assertEquals(1, count(CONTACTSCHANGE));
		assertEquals(0, info("13900005678").getAlarmed_mask());
		assertTrue(DB_Operation.selectMonitorInfo("13700009999").isAlarm_enable());
		assertEquals(FuncStatus.UNKNOW, info("13700009999").getAlarm_status());
	}

	void request(String action, String number) {
		app.sendBroadcast(new Intent(action).putExtra(LOCATION_TELEPHONE_NUMBER, number));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void serviceAnswersRequests() {
		Robolectric.buildService(TrackerService.class).create();
		// ONCE_LOCATION_REQUEST sends a locate, and UPDATE_LOCATION_TASK sends the settings
		// command with contact and monitor info in the current request.
		request(ONCE_LOCATION_REQUEST, NUM);
		assertEquals("WHERE#", sms().getText());

		request(UPDATE_LOCATION_TASK, NUM);
		assertEquals("ALARM,ON,0,0,0,1#TRACK,OFF#", sms().getText());
		TrackerCtrlReq req = SmsParserCommon.get_ctrl(NUM).mCurrentReq;
		assertEquals("Car", req.contacts_info.getName());
		assertTrue(req.monitor_info.isAlarm_enable());

		// DELETE_LOCATION_TASK sends both off and drops the number's controller.
		request(DELETE_LOCATION_TASK, NUM);
		assertEquals("ALARM,OFF#TRACK,OFF#", sms().getText());
		assertNull(SmsParserCommon.get_ctrl(NUM));

		// A tracker stored with no tracker id is still texted.
		Fixture.tracker("13900005678", null, "New", 1, 1);
		request(ONCE_LOCATION_REQUEST, "13900005678");
		assertEquals("13900005678", sms().getDestinationAddress());
	}
}
