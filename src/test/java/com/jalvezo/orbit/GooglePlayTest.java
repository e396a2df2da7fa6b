/*
 * Drives Play Games sign-in from OrbitActivity. After OnNativeGameReady and GooglePlayStart, the
 * account picker that sign-in starts is answered with the given result code. The test then reads
 * which sign-in callback the engine heard. RESULT_OK is expected to end in success, a cancelled
 * picker in failure, and the disable property in no picker and no callback.
 */
package com.jalvezo.orbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Play Games sign-in as the engine starts it, answered by the account picker. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
	@Rule
	public final Engine engine = new Engine();

	private List<String> signIn(int pickerAnswer) {
		OrbitActivity activity = Robolectric.buildActivity(OrbitActivity.class).setup().get();
		activity.OnNativeGameReady();
		activity.GooglePlayStart();
		// Null when nothing was started for a result, as with Google Play disabled; then no answer
		// is sent.
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		if (picker != null) {
			shadowOf(activity).receiveResult(picker.intent, pickerAnswer, null);
		}
		return engine.calls("coreOnSignInSucceeded", "coreOnSignInFailed");
	}

	@Test
	public void pickedAccountSignsIn() {
		assertEquals(Arrays.asList("coreOnSignInSucceeded 1"), signIn(Activity.RESULT_OK));
	}

	@Test
	public void cancelledPickerFailsTheSignIn() {
		assertEquals(Arrays.asList("coreOnSignInFailed 1"), signIn(Activity.RESULT_CANCELED));
	}

	@Test
	public void disabledGooglePlayStartsNothing() {
		System.setProperty("orbit.disableGooglePlay", "true");
		assertEquals(Collections.emptyList(), signIn(Activity.RESULT_OK));
	}
}
