/*
 * These tests drive MainActivity under Robolectric and check the map tab (TrackActivity), the mark
 * list and the tracker list against three trackers and six fixes stored through Fixture. The
 * @Before method seeds the database, then start() builds the activity, takes the TrackActivity
 * singleton and its map view, fills an options menu and idles the main looper. Helpers read state
 * back: ids() from the map's list, markers() from its overlay items, popup() from the popup views
 * and rows() from t_mark_info. Broadcasts go through send(), which idles so the receivers have run
 * before any assertion.
 */
package com.solrilix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.solrilix.data.ContactsInfo;
import com.solrilix.data.WayImageData;
import com.solrilix.service.LocateMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** The map screen's jobs as a user meets them, from MainActivity, on one small fixture. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
	/**
	 * A, B and C are the trackers' phone numbers; IA is Anna's tracker id, reused by fixes,
	 * replays and deletes.
	 */
	static final String A = "13800000001", B = "13800000002", C = "13800000003", IA = "861_GT03A";
	/**
	 * Marker images are checked as entries of this array: Anna's markers use W[1] and Ben's W[2],
	 * matching their way numbers in the fixture.
	 */
	static final int[] W = WayImageData.IMAGE_ARRAY;
	/**
	 * Dates are taken at run time so the fixture's fixes always fall on today or on yesterday (24
	 * hours back, 86400000 ms).
	 */
	final String today = App.getCurTime("yyyy-MM-dd");
	final String yday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
	ActivityController<MainActivity> ctl;
	MainActivity main;
	TrackActivity map;
	MapView mapView;
	RoboMenu menu;

	/** Anna and Ben are shown (ways 1 and 2), Cleo is not; fix ids 1-6; fix 5 has no position. */
	@Before
	public void open() {
		// The last argument is the way number; the fourth is 1 for the two shown trackers and 0
		// for Cleo.
		Fixture.tracker(A, IA, "Anna", 1, 1);
		Fixture.tracker(B, "862_GT03B", "Ben", 1, 2);
		Fixture.tracker(C, "863_GT03A", "Cleo", 0, 3);
		// Fixes get ids 1 to 6 in this order. Fix 1 is from yesterday and fix 4 is Cleo's, so the
		// map opens on "6 5 3 2". Fix 3 has alarm type 1.
		Fixture.fix(IA, yday + " 10:00:00", 31.20f, 121.40f, "Alpha 0", 0);
		Fixture.fix(IA, today + " 01:00:00", 31.21f, 121.41f, "Alpha 1", 0);
		Fixture.fix("862_GT03B", today + " 02:00:00", 31.22f, 121.43f, "Beta 1", 1);
		Fixture.fix("863_GT03A", today + " 02:30:00", 31.23f, 121.45f, "Cleo 1", 0);
		Fixture.fix(IA, today + " 03:00:00", 0, 0, null, 0);
		Fixture.fix(IA, today + " 04:00:00", 31.24f, 121.47f, "Alpha 3", 0);
		// Every fix with a position gets a calibrated latitude 0.5 degrees above its original one;
		// mapModeItemSwitchesCoordinates measures that gap. Fix 5 keeps 0.
		Fixture.db().execSQL("update t_mark_info set lat_cal = lat_org + 0.5 where lat_org <> 0");
		start();
	}

	void start() {
		// setup() runs create, start, resume and visible; the map is then reached through the
		// static TrackActivity.getInstance().
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		main = ctl.get();
		map = TrackActivity.getInstance();
		mapView = (MapView) map.findViewById(R.id.track_map);
		menu = new RoboMenu(main);
		// The menu is filled by hand so tests can read its items and pass them to
		// onOptionsItemSelected.
		main.onCreateOptionsMenu(menu);
		idle();
	}

	static void idle() {
		// Advances the main looper's clock by 3 seconds and runs what falls due, so delayed posts
		// such as hiding the tab widget can fire.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
	}

	static void send(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idle();
	}

	/** The ids of the fixes on the map, newest first. */
	String ids() {
		StringBuilder s = new StringBuilder();
		for (LocateMessage m : map.getList()) {
			s.append(m.getId()).append(' ');
		}
		return s.toString().trim();
	}

	/** Each marker, oldest first: its number and image, or x for the no-position one. */
	String markers() throws Exception {
		// The marker bitmap is a private field; its shadow's resource id shows which image entry
		// it was decoded from.
		Field bitmap = TrackActivity.Draw.class.getDeclaredField("bitmap");
		bitmap.setAccessible(true);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < map.getItem().size(); i++) {
			// Only the first marker state is read; an item whose marker is not a Draw prints x.
			// Example at open: fix 2 gives "1@W1", fix 3 "1@W2", fix 5 "x", fix 6 "3@W1", so
			// Anna's count includes the fix without a position.
			Object m = map.getItem().getItem(i).getMarker(0);
			s.append(m instanceof TrackActivity.Draw ? ((TrackActivity.Draw) m).getTag() + "@"
					+ shadowOf((Bitmap) bitmap.get(m)).getCreatedFromResId() : "x").append(' ');
		}
		return s.toString();
	}

	int lines() {
		int n = 0;
		for (Object o : mapView.getOverlays()) {
			n += o instanceof TrackActivity.LineOverlay ? 1 : 0;
		}
		return n;
	}

	Point pixel(int item) {
		// Projects the item's GeoPoint to screen pixels; passing null lets toPixels create the
		// Point.
		return mapView.getProjection().toPixels(map.getItem().getItem(item).getPoint(), null);
	}

	void touch(int x, int y) {
		// Only an ACTION_UP is dispatched.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	void tap(int item) {
		Point p = pixel(item);
		// Touches 20 px above the item's projected point; a touch 100 px to the side hits no
		// marker.
		touch(p.x, p.y - 20);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	String popup() {
		View v = map.findViewById(R.id.popup_title);
		// "-" stands for no popup, either not inflated yet or hidden.
		if (v == null || !v.isShown()) {
			return "-";
		}
		// All five fields are read from the title's parent, so they come from the same popup.
		v = (View) v.getParent();
		return text(v, R.id.popup_title) + "|" + text(v, R.id.popu_address) + "|" + text(v, R.id.popu_date) + "|"
				+ text(v, R.id.popup_tv_type) + "|" + text(v, R.id.popup_tv_location);
	}

	void click(int id) {
		map.findViewById(id).performClick();
		idle();
	}

	int rows(String where) {
		// The where clause is raw SQL; rows("1") counts every row.
		return (int) DatabaseUtils.queryNumEntries(Fixture.db(), "t_mark_info", where);
	}

	/** A fix with a position and an address, as TrackerCtrl broadcasts it. */
	static void liveFix(String trackerId, String number, String address) {
		LocateMessage fix = new LocateMessage();
		// Id 7 follows the fixture's six. The calibrated latitude is again 0.5 above the original,
		// and the action and extra name are the ones TrackerCtrl broadcasts with.
		fix.setId(7);
		fix.setIMEI(trackerId);
		fix.setSms_tel_number(number);
		fix.setLat_org(31.25f);
		fix.setLng_org(121.49f);
		fix.setLat_cal(31.75f);
		fix.setLng_cal(121.49f);
		fix.setAddress(address);
		send(new Intent("Action__LOCATION_DATA_NOTIC").putExtra("LOCATION_DATA", fix));
	}

	@Test
	public void opensWithTodaysFixesOfShownTrackers() throws Exception {
		assertEquals("6 5 3 2", ids());
		assertEquals("1@" + W[1] + " 1@" + W[2] + " x 3@" + W[1] + " ", markers());
		// The popup opens on the newest fix; alarm type 0 reads "Position".
		assertEquals("Anna|Alpha 3|" + today + " 04:00|Position|GPS", popup());
	}

	@Test
	public void tapShowsPopupAndPrevNextWalkValidFixes() {
		tap(1);
		assertEquals("Ben|Beta 1|" + today + " 02:00|SOS alarm|GPS", popup());
		// Next goes from fix 3 straight to fix 6, skipping fix 5, which has no position.
		click(R.id.popup_next);
		assertEquals("Anna|Alpha 3|" + today + " 04:00|Position|GPS", popup());
		click(R.id.popup_prev);
		assertTrue(popup().startsWith("Ben|"));
		Point p = pixel(1);
		touch(p.x + 100, p.y);
		assertEquals("-", popup());
		// Right after the miss the tab widget is still visible; another 3 seconds later it is
		// gone.
		assertEquals(View.VISIBLE, main.getTabWidget().getVisibility());
		idle();
		assertEquals(View.GONE, main.getTabWidget().getVisibility());
	}

	@Test
	public void deleteFromPopupAsksFirst() throws Exception {
		// Visiting tab 1 first creates MarkActivity, so its list can be checked after the delete.
		main.getTabHost().setCurrentTab(1);
		main.getTabHost().setCurrentTab(0);
		idle();
		tap(1);
		click(R.id.popu_delete);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Are you sure you want to delete this fix?",
				((TextView) dialog.findViewById(R.id.general_content)).getText().toString());
		// The right button cancels: the dialog closes and nothing is removed. The left button
		// confirms.
		dialog.findViewById(R.id.general_right).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("6 5 3 2", ids());
		click(R.id.popu_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.general_left).performClick();
		idle();
		// Fix 3 leaves the map, the markers, the mark list (rows 6, 5, 2) and the database.
		assertEquals("6 5 2", ids());
		assertEquals("1@" + W[1] + " x 3@" + W[1] + " ", markers());
		assertEquals(3, MarkActivity.getInstance().getListView().getCount());
		assertEquals(0, rows("id=3"));
		assertEquals("-", popup());
	}

	@Test
	public void liveFixesAndLocateStates() throws Exception {
		// Anna's live fix is added newest first, gets marker number 4 and a toast.
		liveFix(IA, A, "Alpha 4");
		assertEquals("7 6 5 3 2", ids());
		assertTrue(markers().endsWith(" 4@" + W[1] + " "));
		assertEquals("Anna: new position", ShadowToast.getTextOfLatestToast());
		// Cleo is not shown, so her live fix adds no item and no second toast.
		liveFix("863_GT03A", C, "Cleo 2");
		assertEquals(5, map.getItem().size());
		assertEquals(1, ShadowToast.shownToastCount());
		// A state notice in once mode for a number stored as NO_RESPOND toasts that tracker's
		// name.
		App.getInstance().getDB_Operation().storeLocateStatus(ContactsInfo.LocateStatus.NO_RESPOND, A);
		send(new Intent("Action__LOCATION_STATE_NOTIC").putExtra("ONCE_LOCATE_MODE", true)
				.putExtra("LOCATION_TELEHPONE_NUMBER", A));
		assertEquals("Anna no response from the tracker", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackReplayAndItsExit() {
		// The replay spans yesterday and today, so Anna's fix 1 appears and two line overlays are
		// drawn. Menu item 1, the exit, shows only during a replay.
		map.browseStrack(new String[] { IA }, new String[] { A }, yday + " 00:00:00", today + " 23:59:59");
		idle();
		assertEquals("6 5 2 1", ids());
		assertEquals(2, lines());
		assertTrue(menu.getItem(1).isVisible());
		main.onOptionsItemSelected(menu.getItem(1));
		idle();
		assertEquals("6 5 3 2", ids());
		assertEquals(0, lines());
		assertFalse(menu.getItem(1).isVisible());
		// A period with no fixes toasts and leaves the live view and the hidden exit item as they
		// were.
		map.browseStrack(new String[] { IA }, new String[] { A }, "2000-01-01 00:00:00", "2000-01-02 00:00:00");
		idle();
		assertEquals("No track in this period", ShadowToast.getTextOfLatestToast());
		assertEquals("6 5 3 2", ids());
		assertFalse(menu.getItem(1).isVisible());
	}

	@Test
	public void mapModeItemSwitchesCoordinates() {
		// The map opens in satellite mode, and item 0 is titled with the other mode.
		assertTrue(mapView.isSatellite());
		assertEquals("Map view", menu.getItem(0).getTitle());
		GeoPoint org = map.getItem().getItem(0).getPoint();
		main.onOptionsItemSelected(menu.getItem(0));
		idle();
		assertFalse(mapView.isSatellite());
		assertEquals("Satellite view", menu.getItem(0).getTitle());
		assertEquals("6 5 3 2", ids());
		// Map view shows calibrated points: 0.5 degrees, 500000 in E6 units, above the satellite
		// ones.
		assertEquals(0.5, (map.getItem().getItem(0).getPoint().getLatitudeE6() - org.getLatitudeE6()) / 1e6, 1e-5);
		main.onOptionsItemSelected(menu.getItem(0));
		idle();
		assertTrue(mapView.isSatellite());
		assertEquals("Map view", menu.getItem(0).getTitle());
		assertEquals(org.getLatitudeE6(), map.getItem().getItem(0).getPoint().getLatitudeE6());
		// The stored row becomes id 7, the same fix liveFix then announces, so the redraw's reload
		// and the broadcast describe one fix, and the list must hold it once.
		Fixture.fix(IA, today + " 05:00:00", 31.25f, 121.49f, "Alpha 4", 0);
		main.onOptionsItemSelected(menu.getItem(0)); // a fix that comes while the map is redrawn waits for its end
		liveFix(IA, A, "Alpha 4");
		assertEquals("7 6 5 3 2", ids());
		main.onOptionsItemSelected(menu.getItem(0));
		idle();
		assertEquals("7 6 5 3 2", ids());
	}

	@Test
	public void closingSavesViewAndMyLocationOpensLatestFix() {
		mapView.getController().setZoom(12);
		// Destroying the activity saves zoom and centre under "SysParam"; here the centre is fix
		// 2's original position.
		ctl.pause().stop().destroy();
		SharedPreferences sp = main.getSharedPreferences("SysParam", 0);
		assertEquals(12, sp.getInt("level", 0));
		assertEquals(31.21f, sp.getFloat("lat", 0), 1e-6);
		assertEquals(121.41f, sp.getFloat("lng", 0), 1e-6);
		// A fresh start must restore the saved zoom level.
		start();
		assertEquals(12, mapView.getZoomLevel());
		map.myLocation(B);
		assertEquals("Ben|Beta 1|" + today + " 02:00|SOS alarm|GPS", popup());
		map.myLocation(A);
		assertTrue(popup().startsWith("Anna|Alpha 3|"));
		// An unknown number opens nothing and leaves the restored centre in place.
		map.myLocation("555");
		assertEquals((int) (31.21f * 1E6), mapView.getMapCenter().getLatitudeE6());
	}

	@Test
	public void zoomControlsStopAtTheLimits() {
		ZoomControls zoom = (ZoomControls) map.findViewById(R.id.track_zoom);
		// Child 0 zooms out and child 1 zooms in. 25 clicks are more than enough to reach level 21
		// or level 1, where that button is disabled.
		View out = zoom.getChildAt(0), in = zoom.getChildAt(1);
		int level = mapView.getZoomLevel();
		in.performClick();
		assertEquals(level + 1, mapView.getZoomLevel());
		assertEquals(View.VISIBLE, zoom.getVisibility());
		for (int i = 0; i < 25; i++) {
			in.performClick();
		}
		assertEquals(21, mapView.getZoomLevel());
		assertFalse(in.isEnabled());
		assertTrue(out.isEnabled());
		for (int i = 0; i < 25; i++) {
			out.performClick();
		}
		assertEquals(1, mapView.getZoomLevel());
		assertFalse(out.isEnabled());
		assertTrue(in.isEnabled());
	}

	@Test
	public void deleteAllFixesOfATracker() throws Exception {
		// Removes every fix of Anna's tracker from map and table; Ben's fix 3 and Cleo's fix 4
		// remain in the table.
		map.deleteMorMrak(IA);
		idle();
		assertEquals("3", ids());
		assertEquals("1@" + W[2] + " ", markers());
		assertEquals(0, rows("tracker_id='" + IA + "'"));
		assertEquals(2, rows("1"));
	}

	@Test
	public void markListFollowsTheMap() {
		main.getTabHost().setCurrentTab(1);
		idle();
		MarkActivity marks = MarkActivity.getInstance();
		ListView list = marks.getListView();
		// Two of three trackers are shown; the date uses the device's date format.
		assertEquals("Trackers shown: 2/3, " + android.text.format.DateFormat.getDateFormat(main).format(new Date()),
				text(marks.getWindow().getDecorView(), R.id.mark_title));
		assertEquals(4, list.getCount());
		// Row 2 of newest-first 6, 5, 3, 2 is Ben's fix 3, his first.
		View row = list.getChildAt(2);
		assertEquals("1|Ben|" + today + " 02:00|Beta 1", text(row, R.id.mark_number) + "|" + text(row, R.id.mark_name)
				+ "|" + text(row, R.id.mark_time) + "|" + text(row, R.id.mark_address));
		// Ben's live fix becomes the top row as his second.
		liveFix("862_GT03B", B, "Beta 2");
		assertEquals(5, list.getCount());
		assertEquals("2|Ben", text(list.getChildAt(0), R.id.mark_number) + "|" + text(list.getChildAt(0), R.id.mark_name));
		// Row 4 is Anna's fix 2; clicking it returns to the map tab with that fix's popup open.
		list.performItemClick(list.getChildAt(4), 4, 4);
		idle();
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(popup().startsWith("Anna|Alpha 1|"));
	}

	@Test
	public void trackerListShowsStatesAndRefreshes() {
		main.getTabHost().setCurrentTab(2);
		idle();
		ListView list = ContactsListActivity.getInstance().getListView();
		// The tracker list holds all three trackers, Cleo included.
		assertEquals(3, list.getCount());
		// The last field tells whether the flash view is animating: true while locating or turning
		// on.
		assertEquals("Anna|" + A + "|Track: unknown, alarm: unknown, locate: no position|false", row(list, 0));
		DB_Operation ops = App.getInstance().getDB_Operation();
		ops.storeLocateStatus(ContactsInfo.LocateStatus.LOCATING, A);
		send(new Intent("Action__LOCATION_STATE_NOTIC"));
		assertEquals("Anna|" + A + "|Track: unknown, alarm: unknown, locate: locating|true", row(list, 0));
		ops.storeLocateStatus(ContactsInfo.LocateStatus.SUCCESS, A);
		ops.storeTrackStatus(ContactsInfo.FuncStatus.OPENING, B);
		ops.storeAlarmStatus(ContactsInfo.FuncStatus.OPENED, B);
		// This broadcast refreshes the list too: Anna now reads located, and Ben shows his new
		// track and alarm states.
		send(new Intent("CONTACTS_CHANGE_STATUS"));
		assertTrue(row(list, 0).endsWith("located|false"));
		assertEquals("Ben|" + B + "|Track: turning on, alarm: on, locate: no position|true", row(list, 1));
	}

	static String row(ListView list, int i) {
		View row = list.getChildAt(i);
		return text(row, R.id.contacts_name) + "|" + text(row, R.id.contacts_number) + "|"
				+ text(row, R.id.contacts_states) + "|" + (row.findViewById(R.id.contacts_flash).getAnimation() != null);
	}
}
