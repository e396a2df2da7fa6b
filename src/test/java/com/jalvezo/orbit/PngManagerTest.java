/*
 * Checks the PngManager of a freshly launched OrbitActivity against Robolectric shadows: asset
 * images and files, saved values, storage paths, and the sound slots in sfxPlayers. A sound plays
 * through MediaPlayer or through a SoundPool, chosen by the last argument of loadSfx and playSfx.
 * The pool is read from the private soundPool field, so its shadow can report loads and record
 * plays.
 */
package com.jalvezo.orbit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Images, asset files, saved values, sounds and storage paths, through the PngManager that
 * OrbitActivity makes, and the rules its sounds rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PngManagerTest {
	@Rule
	public final Engine engine = new Engine();

	private ActivityController<OrbitActivity> controller;
	private PngManager manager;

	@Before
	public void launch() {
		// Every MediaPlayer source reports a 1000 ms length and prepares at once; the SoundPool
		// test later waits that same 1000 ms for its sound to end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(OrbitActivity.class).setup();
		manager = controller.get().pngManager;
	}

	private ShadowSoundPool soundPool() throws Exception {
		Field field = PngManager.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return shadowOf((SoundPool) field.get(manager));
	}

	@Test
	public void imagesFromAssets() {
		Bitmap image = manager.open("dot.png");
		int[] pixels = new int[2];
		manager.getPixels(image, pixels);

		assertEquals(2, manager.getWidth(image));
		assertEquals(1, manager.getHeight(image));
		// dot.png must come out 2 by 1, red then blue as ARGB ints. close recycles the bitmap, and
		// a missing asset gives null.
		assertArrayEquals(new int[] { 0xffff0000, 0xff0000ff }, pixels);
		manager.close(image);
		assertTrue(image.isRecycled());
		assertNull(manager.open("missing.png"));
	}

	@Test
	public void assetFilesAreReadInChunks() {
		// With no file open, readFile(4) gives null while readFile() gives an empty array.
		assertNull(manager.readFile(4));
		assertEquals(0, manager.readFile().length);

		manager.openFile("hello.txt");
		// Reads go on from where the last one stopped: 5 bytes, then all that is left, then an
		// empty array once the file is used up.
		assertEquals("Orbit", new String(manager.readFile(5), StandardCharsets.UTF_8));
		assertEquals(" asset file\n", new String(manager.readFile(), StandardCharsets.UTF_8));
		assertEquals(0, manager.readFile().length);
		manager.closeFile();
	}

	@Test
	public void savedValuesComeBack() {
		manager.saveValueI("level", 3);
		manager.saveValueF("speed", 1.5f);
		manager.saveValueS("name", "orbit");

		assertEquals(3, manager.getValueI("level", 0));
		assertEquals(1.5f, manager.getValueF("speed", 0f), 0f);
		assertEquals("orbit", manager.getValueS("name"));
		// Absent keys give back the default passed in, or null for a string.
		assertEquals(7, manager.getValueI("absent", 7));
		assertEquals(2.5f, manager.getValueF("absent", 2.5f), 0f);
		assertNull(manager.getValueS("absent"));
	}

	@Test
	public void storagePaths() {
		OrbitActivity activity = controller.get();
		assertEquals(activity.getFilesDir().getAbsolutePath(), manager.getAppFilesDir());
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), manager.getExternalStorageFilesDir());
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath(),
				manager.getExternalPublicStorageFilesDir());
	}

	@Test
	public void soundsThroughMediaPlayer() {
		int beep = manager.getRawResourceId("beep");
		// The raw resource's id also serves as the sound's id in every call below.
		assertEquals(R.raw.beep, beep);
		manager.loadSfx(beep, 1, false, 50, true);
		// Loading fills a slot without playing it.
		assertEquals(0, manager.isPlayingSfx(beep));

		manager.playSfx(beep, 1, false, 50, true);
		assertEquals(1, manager.isPlayingSfx(beep));
		manager.loadSfx(beep, 1, false, 50, true);
		manager.playSfx(beep, 1, false, 50, true);
		// Loading and playing the same id again gives a second playing copy, and isPlayingSfx
		// counts them: 2.
		assertEquals(2, manager.isPlayingSfx(beep));
		MediaPlayer player = manager.sfxPlayers[0].player;
		manager.setVolumeSfx(beep, 90);
		// Volume 90 must reach the player as 0.5, not 0.9, and 100 as full volume.
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.001f);
		manager.setVolumeSfx(beep, 100);
		assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);

		manager.stopSfx(beep);
		assertEquals(0, manager.isPlayingSfx(beep));
		manager.releaseSfx(beep);
		assertNull(manager.sfxPlayers[0]);
		// Release empties slot 0 and releases its player, which ends in END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void soundsThroughSoundPool() throws Exception {
		int beep = manager.getRawResourceId("beep");
		manager.loadSfx(beep, 1, false, 50, false);
		soundPool().notifyResourceLoaded(beep, true);
		// With false, the slot keeps no MediaPlayer and the pool loads the sound. Loading alone
		// plays nothing, even once the pool reports the load done.
		assertNull(manager.sfxPlayers[0].player);
		assertFalse(soundPool().wasResourcePlayed(beep));

		manager.playSfx(beep, 1, false, 50, false);
		assertTrue(soundPool().wasResourcePlayed(beep));
		assertEquals(1, manager.isPlayingSfx(beep));
		manager.stopSfx(beep);
		assertEquals(0, manager.isPlayingSfx(beep));
		manager.playSfx(beep, 1, false, 50, false);
		assertEquals(1, manager.isPlayingSfx(beep));
		// Played again, the sound counts as playing until the looper has run 1000 ms, its reported
		// length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(0, manager.isPlayingSfx(beep));
		manager.releaseSfx(beep);
		assertNull(manager.sfxPlayers[0]);
	}

	@Test
	public void soundPoolSlotThatNeverPlayedIsReleased() throws Exception {
		int beep = manager.getRawResourceId("beep");
		manager.loadSfx(beep, 1, false, 50, false);
		// Released before the pool reports its load, the slot stays empty, and a later play of the
		// id starts nothing.
		manager.releaseSfx(beep);
		manager.playSfx(beep, 1, false, 50, false);

		assertNull(manager.sfxPlayers[0]);
		assertFalse(soundPool().wasResourcePlayed(beep));
	}

	@Test
	public void loopingSoundPoolSoundPlaysAgainAfterPauseAndResume() throws Exception {
		int beep = manager.getRawResourceId("beep");
		manager.loadSfx(beep, 1, true, 50, false);
		manager.playSfx(beep, 1, true, 50, false);
		// Earlier plays are cleared, so the check below sees only a play made after resume.
		soundPool().clearPlayed();

		controller.pause().resume();
		// After pause and resume, the looping sound must play again once the pool reports it
		// loaded anew.
		soundPool().notifyResourceLoaded(beep, true);

		assertTrue(soundPool().wasResourcePlayed(beep));
		assertEquals(1, manager.isPlayingSfx(beep));
	}

	@Test
	public void pausedSlotZeroIsTakenBeforeAPlayingSlotOfLowerPriority() {
		// Slot 0 gets priority 5 and is never played; the loop fills every other slot with
		// priority-1 sounds. Loading id 2000 at priority 9 must then reuse the paused slot 0
		// rather than a playing slot, leaving slot 1 and its sound in place.
		manager.loadSfx(1000, 5, false, 50, true);
		for (int s = 1; s < PngManager.SFX_PLAYERS_MAX; s++) {
			manager.loadSfx(1000 + s, 1, false, 50, true);
		}
		// Started from the last slot down, so that no start marks an earlier playing slot paused.
		for (int s = PngManager.SFX_PLAYERS_MAX - 1; s > 0; s--) {
			manager.playSfx(1000 + s, 1, false, 50, true);
		}
		PngManager.SMediaPlayer playing = manager.sfxPlayers[1];

		manager.loadSfx(2000, 9, false, 50, true);

		assertEquals(2000, manager.sfxPlayers[0].sfxID);
		assertSame(playing, manager.sfxPlayers[1]);
		assertEquals(1, manager.isPlayingSfx(1001));
	}
}
