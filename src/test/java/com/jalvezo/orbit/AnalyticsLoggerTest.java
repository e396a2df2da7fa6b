/*
 * Launches OrbitActivity and checks two things it sets up. The first is where reportStat sends
 * each event hit, read from the hit lists that the Tracker objects in Analytics.trackers keep. The
 * second is whether the Logger's ads channel writes to the log that ShadowLog captures. The Engine
 * rule clears the build properties before each test.
 */
package com.jalvezo.orbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.Tracker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** reportStat's trackers, and the Logger's channels, as OrbitActivity sets them up. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoggerTest {
	@Rule
	public final Engine engine = new Engine();

	@Test
	public void reportStatGoesToTheTrackersThatItNames() {
		OrbitActivity activity = Robolectric.buildActivity(OrbitActivity.class).setup().get();
		Tracker app = Analytics.trackers.get(Analytics.TrackerName.APP_TRACKER);
		Tracker global = Analytics.trackers.get(Analytics.TrackerName.GLOBAL_TRACKER);

		activity.reportStat(1, "game", "start", "level 1");
		assertEquals("start", app.sent.get(0).get("action"));
		activity.reportStat(2, "game", "end", "level 1");
		activity.reportStat(3, "game", "win", "level 1");
		activity.reportStat(7, "game", "lose", "level 1");

		// Four calls give two hits per tracker. Id 1 reaches only the app tracker, since the
		// global tracker's first hit is "end", which comes from id 2.
		assertEquals(2, app.sent.size());
		assertEquals(2, global.sent.size());
		assertEquals("end", global.sent.get(0).get("action"));
	}

	private boolean adsChannelPrints() {
		ShadowLog.clear();
		Logger.DebugAds = true;
		Robolectric.buildActivity(OrbitActivity.class).setup();
		Logger.LogAds("banner shown");
		return ShadowLog.getLogsForTag(Logger.LogAdsName).size() == 1;
	}

	@Test
	public void channelsPrintOnlyInABuildThatIsNotFinal() {
		assertTrue(adsChannelPrints());
		// With the property set, the same launch leaves the ads channel silent, even though
		// DebugAds was set to true just before it.
		System.setProperty("orbit.finalBuild", "true");
		assertEquals(false, adsChannelPrints());
	}
}
