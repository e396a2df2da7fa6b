/* Stand-in for the Appodeal SDK's non-skippable video callbacks (see Appodeal.java). */
package com.appodeal.ads;

public interface NonSkippableVideoCallbacks {
	void onNonSkippableVideoLoaded();

	void onNonSkippableVideoFailedToLoad();

	void onNonSkippableVideoShown();

	void onNonSkippableVideoFinished();

	void onNonSkippableVideoClosed(boolean finished);
}
