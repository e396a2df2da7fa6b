/*
 * Stand-in for the Appodeal ad SDK, which can't be had here: no ad network is reached. It keeps the
 * callbacks it is given (a test calls them to play the ad network's part), records what was asked
 * to show or hide, and loads nothing.
 */
package com.appodeal.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Appodeal {
	public static final int INTERSTITIAL = 1;
	public static final int SKIPPABLE_VIDEO = 2;
	public static final int BANNER = 4;
	public static final int BANNER_BOTTOM = 8;
	public static final int BANNER_TOP = 16;
	public static final int NON_SKIPPABLE_VIDEO = 128;

	public static InterstitialCallbacks interstitialCallbacks;
	public static NonSkippableVideoCallbacks nonSkippableVideoCallbacks;
	public static boolean testing;
	/** Each request in order, as "show TYPE" or "hide TYPE". */
	public static final List<String> requests = new ArrayList<String>();

	public static void initialize(Activity activity, String appKey, int adTypes) {
	}

	public static void confirm(int adTypes) {
	}

	public static void setBannerViewId(int viewId) {
	}

	public static void setTesting(boolean enabled) {
		testing = enabled;
	}

	public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
		interstitialCallbacks = callbacks;
	}

	public static void setNonSkippableVideoCallbacks(NonSkippableVideoCallbacks callbacks) {
		nonSkippableVideoCallbacks = callbacks;
	}

	public static void onResume(Activity activity, int adTypes) {
	}

	public static boolean show(Activity activity, int adTypes) {
		requests.add("show " + adTypes);
		return false;
	}

	public static void hide(Activity activity, int adTypes) {
		requests.add("hide " + adTypes);
	}

	/**
	 * Always false in this stub, unlike the SDK, which reports whether an ad of that type is
	 * loaded.
	 */
	public static boolean isLoaded(int adTypes) {
		return false;
	}
}
