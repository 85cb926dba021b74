/*
 * Seeds one tracker and a fix timed today at 08:00, launches the main activity under Robolectric,
 * and checks for three tabs, a started tracker service and that fix, with its address, on the
 * track screen.
 */
package com.solrilix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.solrilix.service.TrackerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void startsOnTheMapWithTodaysFix() {
		Fixture.tracker("13800001234", "35000001_GT03B", "Car", 1, 0);
		Fixture.fix("35000001_GT03B", App.getCurTime("yyyy-MM-dd") + " 08:00:00", 22.5f, 114.1f, "Main Street 1", 0);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Also runs delayed main-thread tasks, so work posted during setup has run before the
		// checks below.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();

		assertEquals(3, main.getTabWidget().getTabCount());
		assertEquals(TrackerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(1, TrackActivity.getInstance().getItem().size());
		assertEquals("Main Street 1", TrackActivity.getInstance().getList().get(0).getAddress());
	}
}
