package com.jalvezo.orbit;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Play Games sign-in for the native core: the outcome reaches it through
 * OrbitActivity.coreOnSignInSucceeded or coreOnSignInFailed, with the callback id given to init.
 */
public class GooglePlay {
	/** Request code of the sign-in resolution, answered through onActivityResult. */
	static final int RC_SIGN_IN = 9001;
	private static Activity activity;
	private static GoogleApiClient client;
	/**
	 * Stays 0 until init is called, so an outcome that arrives before init reaches the core with
	 * id 0.
	 */
	private static long callbackId = 0;

	/**
	 * One instance serves as both the connection and the failure listener given to the Builder.
	 */
	private static final Callbacks callbacks = new Callbacks();

	static class Callbacks implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
		@Override
		public void onConnected(Bundle connectionHint) {
			OrbitActivity.coreOnSignInSucceeded(callbackId);
		}

		@Override
		public void onConnectionFailed(ConnectionResult result) {
			// With no resolution there is nothing to show the user, so the sign-in fails at once.
			if (!result.hasResolution()) {
				OrbitActivity.coreOnSignInFailed(callbackId);
				return;
			}
			try {
				// The answer comes back through onActivityResult under RC_SIGN_IN.
				result.startResolutionForResult(activity, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				OrbitActivity.coreOnSignInFailed(callbackId);
			}
		}
	}

	/**
	 * clients is the mask of requested clients; only the games client has a use here, so it is
	 * always built.
	 */
	public static void onCreate(Activity a, int clients) {
		activity = a;
		client = new GoogleApiClient.Builder(a, callbacks, callbacks).addApi(Games.API).build();
	}

	public static void init(long id) {
		callbackId = id;
	}

	public static void onStart() {
		// client is null before onCreate and after onDestroy.
		if (client != null) {
			client.connect();
		}
	}

	public static void onStop() {
		if (client != null) {
			client.disconnect();
		}
	}

	public static void onDestroy() {
		client = null;
		activity = null;
	}

	public static void onActivityResult(Activity a, int requestCode, int responseCode, Intent intent) {
		// Results for other request codes are ignored here.
		if (requestCode != RC_SIGN_IN) {
			return;
		}
		if (responseCode == Activity.RESULT_OK) {
			// Connecting again makes onConnected or onConnectionFailed report the outcome.
			client.connect();
		} else {
			// Any answer but RESULT_OK, a cancel included, fails the sign-in.
			OrbitActivity.coreOnSignInFailed(callbackId);
		}
	}
}
