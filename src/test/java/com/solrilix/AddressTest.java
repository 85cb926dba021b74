package com.solrilix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.solrilix.service.CoomixHttp;
import com.solrilix.service.GoogleGetAddress;
import com.solrilix.service.GoomeGetAddress;
import com.solrilix.service.LocateMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import addressservice.AddressServer;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	static final String GAOXIN = "Gaoxin South 4th Road 18, Shenzhen, Guangdong";
	static final String HAIDE = "Haide 2nd Road 107, Shenzhen, Guangdong";
	static final String FUHUA = "Fuhua 3rd Road 3024, Shenzhen, Guangdong";
	static final String CELL = "460,0;9520,3121,-70;9520,3122,-81";
	static final String ID = "860000000000001_GT03B";

	/** Starts the address stand-in (stopping the last one) and points the app's HTTP at it; returns its port. */
	static int startAddressServer() throws IOException {
		AddressServer.stop();
		int port = AddressServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	static class Answer implements GoomeGetAddress.GoomeGetAddressResault {
		GoomeGetAddress.AddressInfo info;
		CoomixHttp.Reasion reasion;
		public void successful(GoomeGetAddress.AddressInfo i) { info = i; }
		public void failed(CoomixHttp.Reasion r) { reasion = r; }
		boolean done() { return info != null || reasion != null; }
		float[] position() { return new float[] { info.lat_org, info.lng_org, info.lat_cal, info.lng_cal }; }
	}

	static Answer ask(Consumer<Answer> start) throws InterruptedException {
		Answer a = new Answer();
		start.accept(a);
		Fixture.idleUntil(a::done);
		return a;
	}

	static String stored(int id) {
		return DatabaseUtils.stringForQuery(Fixture.db(), "select address from t_mark_info where id=?", new String[] { "" + id });
	}

	@Test
	public void goomeLooksUpCellsAndCoordinates() throws Exception {
		startAddressServer();
		GoomeGetAddress g = new GoomeGetAddress();
		Answer a = ask(x -> g.start(CELL, x));
		assertEquals(GAOXIN, a.info.address);
		assertArrayEquals(new float[] { 22.5427f, 113.9519f, 22.5427f, 113.9519f }, a.position(), 0);
		a = ask(x -> g.start(22.533f, 113.93f, x));
		assertEquals(HAIDE, a.info.address);
		assertArrayEquals(new float[] { 22.533f, 113.93f, 22.533f, 113.93f }, a.position(), 0);
		a = ask(x -> g.start("460,0;1,2,-70", x)); // a cell the service cannot place
		assertEquals("", a.info.address);
		assertArrayEquals(new float[4], a.position(), 0);
	}

	@Test
	public void goomeReportsErrorsAndCancels() throws Exception {
		startAddressServer();
		GoomeGetAddress g = new GoomeGetAddress();
		Answer a = new Answer();
		g.start(null, a);
		assertEquals(CoomixHttp.Reasion.PARAM_ERROR, a.reasion);
		assertEquals(CoomixHttp.Reasion.SERVICE_ERROR, ask(x -> g.start("460,0", x)).reasion);
		Answer cancelled = new Answer();
		g.start(22.533f, 113.93f, cancelled);
		g.cancle();
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertFalse(cancelled.done());
	}

	@Test
	public void googleNamesTheNearestPlace() throws Exception {
		startAddressServer();
		GoogleGetAddress g = new GoogleGetAddress();
		String[] got = { "-" };
		g.getAddr(22.5469f, 114.0849f, s -> got[0] = s);
		Fixture.idleUntil(() -> !"-".equals(got[0]));
		assertEquals("GuangdongShenzhenFuhua 3rd Road3024", got[0]);
		g.getAddr(null, null, s -> got[0] = s); // no location: the service answers 400
		Fixture.idleUntil(() -> null == got[0]);
		assertNull(got[0]);
	}

	@Test
	public void googleClosedWhileReadingAnswersNothing() throws Exception {
		startAddressServer();
		GoogleGetAddress g = new GoogleGetAddress();
		String[] got = { "-" };
		CountDownLatch reading = new CountDownLatch(1), closed = new CountDownLatch(1);
		Thread[] http = { null };
		Throwable[] crash = { null };
		ShadowLog.stream = new PrintStream(new OutputStream() { // holds the reply's thread at its first log line
			public void write(int b) {
				if (Thread.currentThread().getName().equals("HttpComm") && http[0] == null) {
					http[0] = Thread.currentThread();
					http[0].setUncaughtExceptionHandler((t, e) -> crash[0] = e);
					reading.countDown();
					try {
						closed.await();
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		});
		g.getAddr(22.5469f, 114.0849f, s -> got[0] = s);
		assertTrue(reading.await(5, TimeUnit.SECONDS));
		g.Close();
		closed.countDown();
		http[0].join();
		ShadowLog.stream = null;
		ShadowLooper.idleMainLooper();
		assertNull(crash[0]);
		assertEquals("-", got[0]);
	}

	@Test
	public void mapFixesGetTheirAddresses() throws Exception {
		startAddressServer();
		String today = App.getCurTime("yyyy-MM-dd ");
		Fixture.tracker("13800000001", ID, "Car", 1, 0);
		int older = Fixture.fix(ID, today + "08:00:00", 0, 0, null, 0); // a cell fix
		Fixture.db().execSQL("update t_mark_info set lbs=? where id=?", new Object[] { CELL, older });
		int newer = Fixture.fix(ID, today + "09:00:00", 22.5468f, 114.0846f, null, 0);
		// holding the main queue's lock keeps the look-ups' answers out until the map is drawn, as a real network's
		synchronized (Looper.getMainLooper().getQueue()) {
			Robolectric.buildActivity(MainActivity.class).setup();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		Fixture.idleUntil(() -> null != stored(older) && null != stored(newer));
		assertEquals(GAOXIN, stored(older));
		assertEquals(FUHUA, stored(newer));
		List<LocateMessage> list = TrackActivity.getInstance().getList();
		assertEquals(newer, list.get(0).getId());
		assertEquals(FUHUA, list.get(0).getAddress());
		assertEquals(older, list.get(1).getId());
		assertEquals(GAOXIN, list.get(1).getAddress());
		assertEquals(22.5427f, list.get(1).getLat_org(), 0);
		assertEquals(FUHUA, ((TextView) TrackActivity.getInstance().findViewById(R.id.popu_address)).getText().toString());
	}

	@Test
	public void mapWithoutServiceAsksForNetworkAndRetries() throws Exception {
		startAddressServer();
		AddressServer.stop();
		Fixture.tracker("13800000001", ID, "Car", 1, 0);
		int cell = Fixture.fix(ID, App.getCurTime("yyyy-MM-dd 07:00:00"), 0, 0, null, 0);
		Fixture.db().execSQL("update t_mark_info set lbs='460,0' where id=?", new Object[] { cell }); // never placed
		int id = Fixture.fix(ID, App.getCurTime("yyyy-MM-dd 08:00:00"), 22.5335f, 113.931f, null, 0);
		Robolectric.buildActivity(MainActivity.class).setup();
		TrackActivity ta = TrackActivity.getInstance();
		String text = ta.getString(R.string.neet_net_work_to_locate) + "\n" + ta.getString(R.string.track_longitude)
			+ ":113.931 " + ta.getString(R.string.track_latitude) + ":22.5335";
		Fixture.idleUntil(() -> text.equals(ta.getList().get(0).getAddress()));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(text, ((TextView) ta.findViewById(R.id.popu_address)).getText().toString());
		startAddressServer();
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS); // the retry clock
		String asking = ta.getString(R.string.tarck_get_address);
		Fixture.idleUntil(() -> null != stored(id) && !asking.equals(ta.getList().get(1).getAddress()));
		assertEquals(HAIDE, stored(id));
		synchronized (Looper.getMainLooper().getQueue()) { // the next retry asks again for the cell fix only
			ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
			assertEquals(asking, ta.getList().get(1).getAddress());
			assertEquals(HAIDE, ta.getList().get(0).getAddress());
		}
	}

	@Test
	public void mapShownOfflineGetsAddressesWhenNetworkIsBack() throws Exception {
		startAddressServer();
		ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Fixture.tracker("13800000001", ID, "Car", 1, 0);
		int id = Fixture.fix(ID, App.getCurTime("yyyy-MM-dd 08:00:00"), 22.5335f, 113.931f, null, 0);
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the map is drawn
		TrackActivity ta = TrackActivity.getInstance();
		assertTrue(ta.getList().get(0).getAddress().startsWith(ta.getString(R.string.neet_net_work_to_locate) + "\n"));
		shadowOf(cm).setActiveNetworkInfo(network);
		ta.reStartClock();
		Fixture.idleUntil(() -> null != stored(id));
		assertEquals(HAIDE, stored(id));
		assertEquals(HAIDE, ta.getList().get(0).getAddress());
	}
}
