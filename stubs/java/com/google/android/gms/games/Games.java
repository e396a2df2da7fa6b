/* Stand-in for Google Play Games (see common/api/GoogleApiClient.java): the Games API. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;

public final class Games {
	/**
	 * Carries no options type, unlike Play Games.
	 */
	public static final Api API = new Api();
}
