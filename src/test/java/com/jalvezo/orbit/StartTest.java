/*
 * Runs OrbitActivity through launch, pause, stop and destroy. It checks the order of the engine
 * calls heard and the Appodeal testing flag. Test ads are expected unless the final-build property
 * is set.
 */
package com.jalvezo.orbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appodeal.ads.Appodeal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The start, through OrbitActivity's whole lifecycle; the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final Engine engine = new Engine();

	@Test
	public void launchReachesTheEngineAndAsksForTestAds() {
		Robolectric.buildActivity(OrbitActivity.class).setup().pause().stop().destroy();

		assertEquals(Arrays.asList("corePngManagerSetup", "coreInit 320 470 5", "coreOnResume", "coreDeInit"),
				engine.calls("corePngManagerSetup", "coreInit", "coreOnResume", "coreDeInit"));
		assertTrue(Appodeal.testing);
	}

	@Test
	public void finalBuildAsksForNoTestAds() {
		System.setProperty("orbit.finalBuild", "true");
		// Reset first, because the flag is static and the other test may have left it true; only
		// then does false prove the launch kept it off.
		Appodeal.testing = false;
		Robolectric.buildActivity(OrbitActivity.class).setup();

		assertFalse(Appodeal.testing);
	}
}
