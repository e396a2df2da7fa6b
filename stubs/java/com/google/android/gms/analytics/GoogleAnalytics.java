/*
 * Stand-in for Google Analytics v4, which can't be had here: there is no server, so each Tracker
 * keeps the hits it is sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** A tracker for the tracker config in res/xml with that id; nothing in the config is needed here. */
	public Tracker newTracker(int configResId) {
		// The config id is ignored, unlike the library, which reads the tracker's settings from
		// it.
		return new Tracker();
	}
}
