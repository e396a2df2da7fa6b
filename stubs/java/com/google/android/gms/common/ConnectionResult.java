/*
 * Stand-in for Google Play services' ConnectionResult (see common/api/GoogleApiClient.java): a
 * failed connect with the intent that resolves it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
	private final Intent resolution;
	private final Runnable onStarted;

	public ConnectionResult(Intent resolution, Runnable onStarted) {
		this.resolution = resolution;
		this.onStarted = onStarted;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		// Starts the Intent directly; the library sends a PendingIntent's IntentSender instead.
		activity.startActivityForResult(resolution, requestCode);
		onStarted.run();
	}
}
