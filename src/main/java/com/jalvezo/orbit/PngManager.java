/*
 * Links native code to Android services: it decodes image assets into Bitmaps, reads asset files
 * through one shared stream, keeps int, float and string settings in one SharedPreferences file,
 * and manages up to 64 sound slots. Each slot in sfxPlayers holds one raw resource, played either
 * by a MediaPlayer or by a SoundPool sample, and the sfx methods find slots by that resource id.
 * Files are read in the order openFile, readFile, closeFile. The pause, stop and resume hooks free
 * players and samples and later rebuild them, and the load callback restarts SoundPool slots that
 * were left unpaused.
 */
package com.jalvezo.orbit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.os.SystemClock;

import java.io.InputStream;
import java.util.TimerTask;

import org.apache.http.util.ByteArrayBuffer;

public class PngManager extends GooglePlay {
	/**
	 * Shared by openFile, both readFile overloads and closeFile, so only one asset file is read at
	 * a time; null means no file is open.
	 */
	private InputStream fileStream = null; 
	private AssetManager amgr;
	private OrbitActivity activity;

	static final int SFX_PLAYERS_MAX = 64;

	private static final int MAX_VOLUME = 100;
	private boolean isPaused = false;

	public PngManager(OrbitActivity a, AssetManager mg) {
		activity = a;
		amgr = mg;
		isPaused = false;
		corePngManagerSetup();

		sfxPlayers = new SMediaPlayer[SFX_PLAYERS_MAX];
		for (int s = 0; s < SFX_PLAYERS_MAX; s++) {
			sfxPlayers[s] = null;
		}
		// Setup SoundPool
		soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 0);
		// SoundPool loads samples asynchronously, so playback of a reloaded slot is started from
		// this callback once the sample is ready.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				onSoundPoolSfxLoadComplete(soundPool, sampleId, status);
			}
		});
	}

	// Open, close, info, reading image
	public Bitmap open(String fname) {
		// Returns null if the asset is missing or cannot be decoded, so callers must check before
		// using the result.
		Bitmap bitmap = null;

		try {
			InputStream stream = amgr.open(fname);
			bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (Exception e) {
			bitmap = null;
		}

		return bitmap;
	}

	public int getWidth(Bitmap bmp) {
		return bmp.getWidth();
	}

	public int getHeight(Bitmap bmp) {
		return bmp.getHeight();
	}

	public void getPixels(Bitmap bmp, int[] pixelArray) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// Copies the pixels row by row with a stride of the bitmap width, so pixelArray needs at
		// least width * height entries; a 4x3 bitmap needs 12.
		bmp.getPixels(pixelArray, 0, w, 0, 0, w, h);
	}

	public void close(Bitmap bmp) {
		// After recycle the bitmap's pixels are freed, so later getWidth or getPixels calls on it
		// are not valid.
		bmp.recycle();
	}

	// File manager
	public void openFile(String fname) {
		try {
			fileStream = amgr.open(fname);
		} catch (Exception e) {
			// A failed open leaves the stream null, so the read methods return null or an empty
			// array instead of throwing.
			fileStream = null;
		}
	}

	/**
	 * A single read call can return fewer than fSize bytes; for fSize 1024 and a read of 300, a
	 * 300-byte copy is returned. Returns null if nothing was read, no file is open or the read
	 * failed.
	 */
	public byte[] readFile(int fSize) {
		int bytesRead = 0;
		byte[] buffer = null;
		byte[] data = null;

		try {
			buffer = new byte[fSize];
			if (fileStream != null) {
				bytesRead = fileStream.read(buffer);
			}
			if (bytesRead > 0) {
				data = new byte[bytesRead];
				for (int i = 0; i < bytesRead; i++) {
					data[i] = buffer[i];
				}
				return data;
			}

		} catch (Exception e) {

		}

		return data;
	}

	/**
	 * Each call reads at most one 256-byte chunk from the current position, so repeated calls step
	 * through the file; at the end read returns -1, the loop is skipped and an empty array comes
	 * back.
	 */
	public byte[] readFile() {
		int bytesRead = 0;
		int chunkSize = 256;
		byte[] buffer = new byte[chunkSize];
		ByteArrayBuffer data = new ByteArrayBuffer(chunkSize);

		try {
			if (fileStream != null) {
				bytesRead = fileStream.read(buffer);
			}
			if (bytesRead >= 0) {
				for (int i = 0; i < bytesRead; i++) {
					data.append(buffer[i]);
				}

			}

		} catch (Exception e) {

		}

		return data.toByteArray();
	}

	public void closeFile() {
		try {
			if (fileStream != null) {
				fileStream.close();
			}
		} catch (Exception e) {

		}

	}

	public void saveValueI(String element, int number) {
		// Every setter and getter uses the same private preferences file, so keys of all three
		// types share one namespace.
		SharedPreferences settings = activity._getSharedPreferences(OrbitActivity.SAVE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(element, number);
		// commit writes synchronously before returning, so a value saved here can be read back at
		// once.
		editor.commit();
	}

	public void saveValueF(String element, float number) {
		SharedPreferences settings = activity._getSharedPreferences(OrbitActivity.SAVE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(element, number);
		editor.commit();
	}

	public void saveValueS(String element, String value) {
		SharedPreferences settings = activity._getSharedPreferences(OrbitActivity.SAVE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(element, value);
		editor.commit();
	}

	public int getValueI(String element, int defaultValue) {
		SharedPreferences settings = activity._getSharedPreferences(OrbitActivity.SAVE_NAME, Context.MODE_PRIVATE);
		return settings.getInt(element, defaultValue);
	}

	public float getValueF(String element, float defaultValue) {
		SharedPreferences settings = activity._getSharedPreferences(OrbitActivity.SAVE_NAME, Context.MODE_PRIVATE);
		return settings.getFloat(element, defaultValue);
	}

	public String getValueS(String element) {
		SharedPreferences settings = activity._getSharedPreferences(OrbitActivity.SAVE_NAME, Context.MODE_PRIVATE);
		// Returns null when no string is stored under the key.
		return settings.getString(element, null);
	}

	public int getRawResourceId(String rawResourceName) {
		Resources res = activity.getResources();
		// getIdentifier returns 0 when no raw resource has that name.
		return res.getIdentifier(rawResourceName, "raw", activity.getPackageName());
	}

	// MediaPlayer
	class SMediaPlayer {
		/**
		 * A slot uses exactly one backend: player is non-null for MediaPlayer slots, while
		 * SoundPool slots keep player null and use soundID and streamID.
		 */
		MediaPlayer player = null;
		int priority = 0;
		/**
		 * Holds the raw resource id; play, stop, release and volume calls match slots by this
		 * value.
		 */
		int sfxID = 0;
		int soundID = -1; // Dla SoundPool
		int streamID = -1;
		/**
		 * Holds SoundPool's loop count: -1 loops forever, 0 plays once.
		 */
		int looping = 0;
		float volume = 1f;
		boolean paused = false;
		boolean played = false;
		/**
		 * Duration in milliseconds from MediaPlayer, and start time in uptime milliseconds;
		 * isPlayingSfx compares them for one-shot SoundPool sounds.
		 */
		long duration = 0;
		long started = 0;

		public SMediaPlayer() {

		}
	};

	/**
	 * A null entry is a free slot.
	 */
	SMediaPlayer[] sfxPlayers;

	public void loadSfx(int rID, int priority, boolean looping, int volume, boolean useMediaPlayer) {
		// Maps 0..100 onto a logarithmic gain: 0 gives 1 - 1 = 0, 90 gives 1 - log 10 / log 100 =
		// 0.5, 99 gives 1; at 100 the log is minus infinity and the clamp below caps the result at
		// 1.
		float vol = (float) (1 - (Math.log(MAX_VOLUME - volume) / Math.log(MAX_VOLUME)));
		vol = Math.max(Math.min(vol, 1f), 0f);
		int sfxID = -1;
		for (int s = 0; s < SFX_PLAYERS_MAX; s++) {
			if (sfxPlayers[s] == null) {
				sfxID = s;
				break;
			}
		}

		// With no free slot, reuse the first paused slot, and failing that the slot with the
		// lowest priority below the new one; if neither exists nothing is loaded.
		if (sfxID < 0) {
			for (int s = 0; s < SFX_PLAYERS_MAX; s++) {
				if (sfxPlayers[s].paused) {
					sfxID = s;
					break;
				}
			}
			if (sfxID < 0) {
				for (int s = 0; s < SFX_PLAYERS_MAX; s++) { // Or by priority
					if (sfxPlayers[s].priority < priority) {
						if (sfxID < 0) {
							sfxID = s;
						} else if (sfxPlayers[s].priority < sfxPlayers[sfxID].priority) {
							sfxID = s;
						}
					}
				}
			}
			if (sfxID >= 0) {
				if (sfxPlayers[sfxID].player != null) {
					// The evicted slot's player or SoundPool sample is freed before the slot is
					// cleared.
					sfxPlayers[sfxID].player.release();
				} else {
					if (sfxPlayers[sfxID].soundID > 0) {
						soundPool.unload(sfxPlayers[sfxID].soundID);
					}
				}

				sfxPlayers[sfxID] = null;
			}
		}

		if (sfxID >= 0) {
			sfxPlayers[sfxID] = new SMediaPlayer();
			sfxPlayers[sfxID].priority = priority;
			sfxPlayers[sfxID].sfxID = rID;
			sfxPlayers[sfxID].looping = looping ? -1 : 0;
			sfxPlayers[sfxID].volume = vol;
			// New slots start paused, so the load callback does not start them on its own.
			sfxPlayers[sfxID].paused = true;

			// MediaPlayer is created even for SoundPool slots, since it is the source of duration;
			// it is then released if SoundPool is chosen.
			sfxPlayers[sfxID].player = MediaPlayer.create(activity.getApplicationContext(), rID);
			sfxPlayers[sfxID].player.setLooping(looping);
			sfxPlayers[sfxID].player.setVolume(vol, vol);

			sfxPlayers[sfxID].duration = sfxPlayers[sfxID].player.getDuration();

			if (!useMediaPlayer) {

				sfxPlayers[sfxID].player.release();
				sfxPlayers[sfxID].player = null;

				sfxPlayers[sfxID].soundID = soundPool.load(activity.getApplicationContext(), rID, 1);
			}
		}
	}

	public void playSfx(int sfxID, int priority, boolean looping, int volume, boolean useMediaPlayer) {
		float vol = (float) (1 - (Math.log(MAX_VOLUME - volume) / Math.log(MAX_VOLUME)));
		vol = Math.max(Math.min(vol, 1f), 0f);
		// Only the first matching slot that can play is started. MediaPlayer slots checked on the
		// way that are not playing get marked paused.
		for (int s = 0; s < SFX_PLAYERS_MAX; s++) {
			if (sfxPlayers[s] == null)
				continue;
			if (sfxPlayers[s].player != null) {
				if (sfxPlayers[s].sfxID == sfxID && !sfxPlayers[s].player.isPlaying()) {
					sfxPlayers[s].volume = vol;
					sfxPlayers[s].player.start();
					sfxPlayers[s].player.setVolume(sfxPlayers[s].volume, sfxPlayers[s].volume);
					sfxPlayers[s].paused = false;
					return; // Play only one!
				}
				if (!sfxPlayers[s].player.isPlaying())
					sfxPlayers[s].paused = true;

			} else {
				if (sfxPlayers[s].sfxID == sfxID) {
					if (sfxPlayers[s].soundID > 0) {
						sfxPlayers[s].volume = vol;
						if (sfxPlayers[s].paused && sfxPlayers[s].streamID > 0) {
							soundPool.resume(sfxPlayers[s].streamID);
						} else if (sfxPlayers[s].streamID <= 0 || sfxPlayers[s].looping >= 0) { // Play if stopped or new player created
							sfxPlayers[s].streamID = soundPool.play(sfxPlayers[s].soundID, sfxPlayers[s].volume,
									sfxPlayers[s].volume, sfxPlayers[s].priority, sfxPlayers[s].looping, 1f);
						}
						if (sfxPlayers[s].streamID > 0) {
							sfxPlayers[s].played = true;
							sfxPlayers[s].started = SystemClock.uptimeMillis();
							sfxPlayers[s].paused = false;
							soundPool.setVolume(sfxPlayers[s].streamID, sfxPlayers[s].volume, sfxPlayers[s].volume);
						}

						return; // Play only one!
					}
				}
			}
		}
	}

	/**
	 * Counts the slots for this resource that are sounding, so a caller can tell how many copies
	 * play; 0 means none.
	 */
	public int isPlayingSfx(int sfxID) {
		int playedTimes = 0;
		for (int s = 0; s < SFX_PLAYERS_MAX; s++) {
			if (sfxPlayers[s] != null) {
				if (sfxPlayers[s].sfxID == sfxID) {
					if (sfxPlayers[s].player != null) {
						if (sfxPlayers[s].player.isPlaying() && !sfxPlayers[s].paused) {
							playedTimes++;
						}
					} else {
						// SoundPool tells of no end, so a sound that plays once counts until its duration
						// has passed.
						if (sfxPlayers[s].streamID > 0 && !sfxPlayers[s].paused && (sfxPlayers[s].looping < 0
								|| SystemClock.uptimeMillis() - sfxPlayers[s].started < sfxPlayers[s].duration)) {
							playedTimes++;
						}
					}
				}
			}
		}

		return playedTimes;
	}

	public void stopSfx(int sfxID) {
		for (int s = 0; s < SFX_PLAYERS_MAX; s++) {
			if (sfxPlayers[s] == null)
				continue;
			if (sfxPlayers[s].sfxID == sfxID) {

				if (sfxPlayers[s].player != null) {
					sfxPlayers[s].player.seekTo(0);
					// MediaPlayer is rewound before pausing, so the next play starts from the
					// beginning, while a paused SoundPool stream is resumed where it stopped.
					sfxPlayers[s].player.pause();
					sfxPlayers[s].paused = true;
				} else {
					if (sfxPlayers[s].streamID > 0) {
						soundPool.pause(sfxPlayers[s].streamID);
						sfxPlayers[s].paused = true;
					}

				}

			}
		}
	}

	public void releaseSfx(int sfxID) {
		for (int s = 0; s < SFX_PLAYERS_MAX; s++) {
			if (sfxPlayers[s] == null)
				continue;
			if (sfxPlayers[s].sfxID == sfxID) {

				if (sfxPlayers[s].player != null) {
					sfxPlayers[s].player.seekTo(0);
					sfxPlayers[s].player.pause();
					sfxPlayers[s].paused = false;
					sfxPlayers[s].player.release();
					sfxPlayers[s] = null;
				} else {
					if (sfxPlayers[s].streamID > 0) {
						soundPool.stop(sfxPlayers[s].streamID);
					}
					// Unloading the sample frees its SoundPool memory; the slot becomes free for
					// loadSfx.
					soundPool.unload(sfxPlayers[s].soundID);
					sfxPlayers[s] = null;

				}

			}
		}
	}

	public void setVolumeSfx(int sfxID, int volume) {
		float vol = (float) (1 - (Math.log(MAX_VOLUME - volume) / Math.log(MAX_VOLUME)));
		vol = Math.max(Math.min(vol, 1f), 0f);

		for (int s = 0; s < SFX_PLAYERS_MAX; s++) {
			if (sfxPlayers[s] == null)
				continue;
			if (sfxPlayers[s].sfxID == sfxID) {
				if (sfxPlayers[s].player != null) {
					sfxPlayers[s].player.setVolume(vol, vol);
				} else {
					if (sfxPlayers[s].streamID > 0) {
						soundPool.setVolume(sfxPlayers[s].streamID, vol, vol);
					}
				}

				// The stored volume is used when the load callback or onResume restarts the sound.
				sfxPlayers[s].volume = vol;
			}
		}

	}

	public native void corePngManagerSetup();

	// SoundPool

	private SoundPool soundPool;

	public void onSoundPoolSfxLoadComplete(SoundPool soundPool, int sampleId, int status) {
		for (int s = 0; s < SFX_PLAYERS_MAX; s++) {
			if (sfxPlayers[s] == null)
				continue;
			if (sfxPlayers[s].soundID == sampleId) {
				// SoundPool reports status 0 for a successful load; on failure the slot is freed.
				if (status == 0) { // Wav loaded?
					// A slot that was playing before a pause starts its stream again, as playSfx would.
					if (!sfxPlayers[s].paused) {
						sfxPlayers[s].streamID = soundPool.play(sfxPlayers[s].soundID, sfxPlayers[s].volume,
								sfxPlayers[s].volume, sfxPlayers[s].priority, sfxPlayers[s].looping, 1f);
					}
				} else {
					sfxPlayers[s] = null;
				}
			}
		}

	}

	/**
	 * TimerTask that carries a slot index for the code that schedules it.
	 */
	abstract class Task extends TimerTask {
		int player;

		Task(int pl) {
			player = pl;
		}
	}

	public void openKeyboard(String defaultText) {
		activity.openKeyboard(defaultText);
	}

	public String getAppFilesDir() {
		return activity.getApplicationContext().getFilesDir().getAbsolutePath();
	}

	public String getExternalStorageFilesDir() {
		// Returns the literal "<NULL>" instead of a path when external storage is unavailable.
		return activity.getExternalFilesDir(null) != null ? activity.getExternalFilesDir(null).getAbsolutePath()
				: "<NULL>";
	}

	public String getExternalPublicStorageFilesDir() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) != null ? Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() : "<NULL>";
	}

	public void onPauseP() {

		// Set so onStopP skips releasing again after a pause has already done so.
		isPaused = true;
		for (int s = 0; s < SFX_PLAYERS_MAX; s++) {
			if (sfxPlayers[s] == null)
				continue;
			if (sfxPlayers[s].player != null) {
				sfxPlayers[s].player.stop();
				// The released player reference stays in the slot as a marker that onResume uses
				// to create a fresh MediaPlayer.
				sfxPlayers[s].player.release();
			} else {
				if (sfxPlayers[s].streamID > 0) {
					// One-shot streams are marked paused, while looping ones stay unpaused so the
					// load callback restarts them after onResume reloads the sample.
					sfxPlayers[s].paused = sfxPlayers[s].looping >= 0;
					soundPool.stop(sfxPlayers[s].streamID);
					sfxPlayers[s].streamID = -1;
				}
				// soundID is kept, so onResume still sees a positive id and reloads the sample.
				soundPool.unload(sfxPlayers[s].soundID);
			}
		}
	}
	
	public void onStopP() {
		// Runs even when the pause hook has already released the sounds.
		GooglePlay.onStop();
		if(isPaused)
			return;
		for (int s = 0; s < SFX_PLAYERS_MAX; s++) {
			if (sfxPlayers[s] == null)
				continue;
			if (sfxPlayers[s].player != null) {
				sfxPlayers[s].player.stop();
				sfxPlayers[s].player.release();
			} else {
				if (sfxPlayers[s].streamID > 0) {
					sfxPlayers[s].paused = sfxPlayers[s].looping >= 0;
					soundPool.stop(sfxPlayers[s].streamID);
					sfxPlayers[s].streamID = -1;
					soundPool.unload(sfxPlayers[s].soundID);
				}
			}
		}
	}

	public void onResume() {
		isPaused = false;
		for (int s = 0; s < SFX_PLAYERS_MAX; s++) {
			if (sfxPlayers[s] == null)
				continue;
			if (sfxPlayers[s].player != null) {
				// Every MediaPlayer slot gets a new player, but only looping ones start playing.
				sfxPlayers[s].player = MediaPlayer.create(activity.getApplicationContext(), sfxPlayers[s].sfxID);
				sfxPlayers[s].player.setLooping(sfxPlayers[s].looping < 0);
				if (sfxPlayers[s].looping < 0) {
					sfxPlayers[s].player.start();
				}
				sfxPlayers[s].player.setVolume(sfxPlayers[s].volume, sfxPlayers[s].volume);

			} else {
				if (sfxPlayers[s].soundID > 0) {
					// The new id replaces the old one, so the load callback can match the slot;
					// playback resumes there if the slot is unpaused.
					sfxPlayers[s].soundID = soundPool.load(activity.getApplicationContext(), sfxPlayers[s].sfxID,
							sfxPlayers[s].priority);
				}
			}
		}
	}
}
