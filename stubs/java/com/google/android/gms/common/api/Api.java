/* Stand-in for Google Play services' Api (see GoogleApiClient.java): names an API for a client. */
package com.google.android.gms.common.api;

/**
 * Unlike Play services' Api, not generic.
 */
public final class Api {
}
