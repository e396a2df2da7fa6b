/*
 * Builds OrbitActivity with Robolectric and checks, through the lines the Engine rule hears, which
 * engine calls each platform event yields: lifecycle steps, GL callbacks, touches, tilt, Back,
 * keyboard text and ad callbacks. Other checks read Android state directly: MediaPlayer shadow
 * states, Appodeal.requests, decor view flags and isFinishing. Each test launches its own
 * activity.
 */
package com.jalvezo.orbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.appodeal.ads.Appodeal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Lifecycle, rendering, touch, tilt, Back, the keyboard, ads, immersive mode and exit, through
 * OrbitActivity as Robolectric launches it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrbitActivityTest {
	@Rule
	public final Engine engine = new Engine();

	/**
	 * The flags the decor view is expected to carry after launch, and again once the bars are
	 * hidden anew.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	@Test
	public void lifecycleReleasesAndRebuildsSoundsAndEndsTheEngine() {
		// Every MediaPlayer source reports a 1000 ms length and prepares with no delay, so the
		// sound can load and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<OrbitActivity> controller = Robolectric.buildActivity(OrbitActivity.class).setup();
		PngManager sounds = controller.get().pngManager;
		sounds.loadSfx(7, 1, true, 50, true);
		sounds.playSfx(7, 1, true, 50, true);
		android.media.MediaPlayer before = sounds.sfxPlayers[0].player;

		// Pausing is expected to release the sound's player, leaving it in END; resuming must
		// build a new player that is playing again.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
		controller.stop();
		// Cleared after stop, so the coreOnResume counted below comes only from the restart and
		// not from the launch.
		engine.clear();
		controller.restart().resume();
		assertNotSame(before, sounds.sfxPlayers[0].player);
		assertTrue(sounds.sfxPlayers[0].player.isPlaying());
		assertEquals(Arrays.asList("coreOnResume"), engine.calls("coreOnResume"));

		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("coreDeInit"), engine.calls("coreDeInit"));
	}

	@Test
	public void rendererSetsTheViewportAndSendsSecondsToTheEngine() throws Exception {
		OrbitActivity activity = Robolectric.buildActivity(OrbitActivity.class).setup().get();
		View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// GLSurfaceView has no public getter for its renderer, so it is read from the private
		// mRenderer field.
		Field rendererField = GLSurfaceView.class.getDeclaredField("mRenderer");
		rendererField.setAccessible(true);
		aRenderer renderer = (aRenderer) rendererField.get(view);
		final List<String> gl = new ArrayList<String>();
		// A GL10 that does nothing and records each call as its name plus arguments, for example
		// "glViewport[0, 0, 800, 480]".
		GL10 host = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					gl.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
					return null;
				});
		engine.clear();

		renderer.onSurfaceCreated(host, null);
		renderer.onSurfaceChanged(host, 800, 480);
		// Setting time1 250 ms in the past should give coreUpdate at least 0.25 seconds; the 5 s
		// bound only leaves room for a slow run.
		renderer.time1 = System.currentTimeMillis() - 250;
		renderer.onDrawFrame(host);

		assertTrue(gl.contains("glViewport[0, 0, 800, 480]"));
		List<String> calls = engine.calls("coreSizeChanged", "coreOnDrawReset", "coreUpdate", "coreDraw");
		assertEquals(Arrays.asList("coreSizeChanged 800 480", "coreOnDrawReset"), calls.subList(0, 2));
		float seconds = Float.parseFloat(calls.get(2).substring("coreUpdate ".length()));
		assertTrue(seconds >= 0.25f && seconds < 5f);
		assertEquals("coreDraw", calls.get(3));
	}

	/**
	 * One pointer per id, placed at (10 + id, 20 + id), so id 1 sits at (11, 21) and an engine
	 * line shows which pointer filled it.
	 */
	private static MotionEvent touch(int action, int... ids) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 + ids[i];
			coords[i].y = 20 + ids[i];
		}
		long now = SystemClock.uptimeMillis();
		// After the pointers: meta and button state 0, x and y precision 1, and device id, edge
		// flags, source and flags all 0.
		return MotionEvent.obtain(now, now, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchSendsAllFiveSlotsAndIgnoresHighIds() {
		OrbitActivity activity = Robolectric.buildActivity(OrbitActivity.class).setup().get();
		View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The pointer index sits above ACTION_POINTER_INDEX_SHIFT, so POINTER_DOWN | (2 << shift)
		// means the pointer at index 2 (id 5) went down.
		int shift = MotionEvent.ACTION_POINTER_INDEX_SHIFT;

		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << shift), 0, 1));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (2 << shift), 0, 1, 5));
		engine.clear();
		// Index 0 (id 0) lifts while id 1 stays down. All five slots, 0 to 4, are expected: slot 0
		// up at (10, 20), slot 1 down at (11, 21), and slots 2 to 4 empty, because id 5 takes no
		// slot.
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (0 << shift), 0, 1));

		assertEquals(Arrays.asList("coreTouchUpdate false 10 20 0", "coreTouchUpdate true 11 21 1",
				"coreTouchUpdate false 0 0 2", "coreTouchUpdate false 0 0 3", "coreTouchUpdate false 0 0 4"),
				engine.calls("coreTouchUpdate"));

		engine.clear();
		// A cancel must not report pointer 1 as still down at (11, 21).
		view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 1));
		assertFalse(engine.lines().contains("coreTouchUpdate true 11 21 1"));
	}

	@Test
	public void tiltReachesTheEngineInGAndRotationFlipsTheScreen() {
		ActivityController<OrbitActivity> controller = Robolectric.buildActivity(OrbitActivity.class);
		SensorManager sensorManager = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager).addSensor(accelerometer);
		// The sensor is added to the shadow before setup, so it exists when the activity starts.
		controller.setup();
		engine.clear();

		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		// Readings arrive in m/s² and are expected in g, so 9.80665 becomes 1 and -19.6133 becomes
		// -2. Rotation 270 is expected to send coreOnScreenFlip -1 before the reading, and
		// rotation 90 flips back to 1.
		display.setRotation(Surface.ROTATION_270);
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 9.80665f, 0f, -19.6133f }).build());
		display.setRotation(Surface.ROTATION_90);
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0f, 0f, 0f }).build());

		assertEquals(Arrays.asList("coreOnScreenFlip -1", "coreUpdateAcc 1 0 -2", "coreOnScreenFlip 1",
				"coreUpdateAcc 0 0 0"), engine.calls("coreOnScreenFlip", "coreUpdateAcc"));

		// While paused, a reading yields no coreUpdateAcc; after resume the same reading gives 0 0
		// 1.
		controller.pause();
		engine.clear();
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0f, 0f, 9.80665f }).build());
		assertEquals(0, engine.calls("coreUpdateAcc").size());
		controller.resume();
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0f, 0f, 9.80665f }).build());
		assertEquals(Arrays.asList("coreUpdateAcc 0 0 1"), engine.calls("coreUpdateAcc"));
	}

	@Test
	public void backKeyReachesTheEngineOncePerPress() {
		OrbitActivity activity = Robolectric.buildActivity(OrbitActivity.class).setup().get();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// A down, its repeat (repeat count 1) and the up must yield a single coreOnBackPressed,
		// and Back must not finish the activity.
		activity.dispatchKeyEvent(down);
		activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, SystemClock.uptimeMillis(), 1));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		assertEquals(Arrays.asList("coreOnBackPressed"), engine.calls("coreOnBackPressed"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void keyboardHandsItsTextToTheEngineOnce() {
		ActivityController<OrbitActivity> controller = Robolectric.buildActivity(OrbitActivity.class).setup();
		controller.get().pngManager.openKeyboard("orbit");
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		// Robolectric records the intent that openKeyboard starts without launching it, so
		// KeyboardActivity is built from that intent here.
		KeyboardActivity keyboard = Robolectric.buildActivity(KeyboardActivity.class, intent).setup().get();
		EditText text = (EditText) ((ViewGroup) keyboard.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("orbit", text.getText().toString());

		// Back on the keyboard must leave it open, with the text untouched.
		keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(keyboard.isFinishing());

		text.setText("orbits");
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(keyboard.isFinishing());
		// Two pause and resume rounds still give a single coreOnKeyboardEnd carrying the edited
		// text, so the text is handed over once and not on each resume.
		controller.pause().resume().pause().resume();
		assertEquals(Arrays.asList("coreOnKeyboardEnd orbits"), engine.calls("coreOnKeyboardEnd"));
	}

	@Test
	public void adsReachTheSdkAndItsCallbacksReachTheEngine() {
		OrbitActivity activity = Robolectric.buildActivity(OrbitActivity.class).setup().get();
		activity.ShowBannerTop();
		activity.ShowBannerBottom();
		activity.HideBanner();
		activity.ShowInterstitial();
		activity.PlayNonSkippableVideo();
		// Each ad call must reach show or hide with the matching type constant, in call order. The
		// Is...Loaded checks are false because Appodeal.isLoaded returns false.
		assertEquals(Arrays.asList("show " + Appodeal.BANNER_TOP, "show " + Appodeal.BANNER_BOTTOM,
				"hide " + Appodeal.BANNER, "show " + Appodeal.INTERSTITIAL, "show " + Appodeal.NON_SKIPPABLE_VIDEO),
				Appodeal.requests);
		assertFalse(activity.IsBannerLoaded() || activity.IsInterstitialLoaded() || activity.IsNonSkippableVideoLoaded());

		engine.clear();
		// The callbacks OrbitActivity registered are called directly. Each must print exactly one
		// engine line: the precache flag is not passed on, and the closed flag goes out as 1 or 0.
		// engine.lines() also proves nothing else was printed.
		Appodeal.interstitialCallbacks.onInterstitialLoaded(false);
		Appodeal.interstitialCallbacks.onInterstitialFailedToLoad();
		Appodeal.interstitialCallbacks.onInterstitialShown();
		Appodeal.interstitialCallbacks.onInterstitialClicked();
		Appodeal.interstitialCallbacks.onInterstitialClosed();
		Appodeal.nonSkippableVideoCallbacks.onNonSkippableVideoLoaded();
		Appodeal.nonSkippableVideoCallbacks.onNonSkippableVideoFailedToLoad();
		Appodeal.nonSkippableVideoCallbacks.onNonSkippableVideoShown();
		Appodeal.nonSkippableVideoCallbacks.onNonSkippableVideoFinished();
		Appodeal.nonSkippableVideoCallbacks.onNonSkippableVideoClosed(true);
		Appodeal.nonSkippableVideoCallbacks.onNonSkippableVideoClosed(false);
		assertEquals(Arrays.asList("coreAddOnInterstitialLoaded", "coreAddOnInterstitialFailedToLoad",
				"coreAddOnInterstitialShown", "coreAddOnInterstitialClicked", "coreAddOnInterstitialClosed",
				"coreAddOnNonSkippableVideoLoaded", "coreAddOnNonSkippableVideoFailedToLoad",
				"coreAddOnNonSkippableVideoShown", "coreAddOnNonSkippableVideoFinished",
				"coreAddOnNonSkippableVideoClosed 1", "coreAddOnNonSkippableVideoClosed 0"), engine.lines());
	}

	@Test
	public void systemBarsAreHiddenAndHiddenAgainThreeSecondsAfterTheyComeBack() {
		OrbitActivity activity = Robolectric.buildActivity(OrbitActivity.class).setup().get();
		View decorView = activity.getWindow().getDecorView();
		assertEquals(IMMERSIVE, decorView.getSystemUiVisibility());

		// Setting 0 and dispatching the change imitates the bars coming back. The flags must still
		// be 0 at 2900 ms and back to IMMERSIVE once the looper has run 100 ms more.
		decorView.setSystemUiVisibility(0);
		decorView.dispatchSystemUiVisibilityChanged(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(0, decorView.getSystemUiVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(IMMERSIVE, decorView.getSystemUiVisibility());
	}

	@Test
	public void exitFinishesTheActivity() {
		OrbitActivity activity = Robolectric.buildActivity(OrbitActivity.class).setup().get();
		activity.Exit();
		assertTrue(activity.isFinishing());
	}
}
