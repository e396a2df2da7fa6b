/*
 * Stand-in for Google Play services' GoogleApiClient, for Play Games sign-in, which can't be had
 * here. No account is signed in on this machine: a connect fails with a resolution that starts an
 * account picker for result; once that picker has been started, the next connect succeeds.
 */
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final ConnectionCallbacks callbacks;
		private final OnConnectionFailedListener failedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		/**
		 * The API is ignored; Play services registers it.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(callbacks, failedListener);
		}
	}

	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private boolean accountPicked = false;

	private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	/**
	 * Calls back at once, unlike Play services, which connects asynchronously.
	 */
	public void connect() {
		if (accountPicked) {
			callbacks.onConnected(null);
			return;
		}
		failedListener.onConnectionFailed(new ConnectionResult(AccountManager.newChooseAccountIntent(null, null,
				new String[] { "com.google" }, null, null, null, null), new Runnable() {
			public void run() {
				accountPicked = true;
			}
		}));
	}

	public void disconnect() {
	}
}
