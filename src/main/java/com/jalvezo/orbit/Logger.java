/*
 * Static logging gate that writes verbose logcat lines under fixed tags. General logging stays off
 * until a Logger is constructed. Construction reads the native build flag and turns general
 * logging on only for non-final builds. Each per-area debug switch is then ANDed with that result.
 * So an area switch set to true before construction stays on only when general logging is on.
 */
package com.jalvezo.orbit;

import android.util.Log;

public class Logger {
	private static final String TextTag = "SpartaJvm";
	public static final String LogSocialName = "SpartaJvm-Social";
	public static final String LogAdsName = "SpartaJvm-Ads";
	public static final String LogGpgName = "SpartaJvm-Gpg";
	public static final String LogDialogsName = "SpartaJvm-Dialogs";
	public static final String LogAnalyticsName = "SpartaJvm-Analytics";
	public static final String LogBillingName = "SpartaJvm-Billing";
	public static final String LogViewName = "SpartaJvm-View";
	private static boolean bLogging = false;
	private static boolean bException = false;
	public static boolean DebugSocial = false;
	public static boolean DebugAds = false;
	public static boolean DebugGpg = false;
	public static boolean DebugDialogs = false;
	public static boolean DebugAnalytics = false;
	public static boolean DebugBilling = false;
	public static boolean DebugView = false;
	/**
	 * Must run after the native library is loaded, because isFinalBuild is native; OrbitActivity's
	 * static initializer loads it.
	 */
	Logger() {
		bLogging = !OrbitActivity.isFinalBuild();
		// override debug boosts if Debug is disabled
		DebugSocial &= bLogging;
		DebugAds &= bLogging;
		DebugGpg &= bLogging;
		DebugDialogs &= bLogging;
		DebugAnalytics &= bLogging;
		DebugBilling &= bLogging;
		DebugView &= bLogging;
	}

	public static void LogOut(String InLog) {
		if (bLogging) {
			Log.v(TextTag, InLog);
		}
	}
	public static void LogSocial(String InLog){
		if (DebugSocial) {
			Log.v(LogSocialName, InLog);
		}
	}
	public static void LogAds(String InLog) {
		if (DebugAds) {
			Log.v(LogAdsName, InLog);
		}
	}
	public static void LogGpg(String InLog) {
		if (DebugGpg) {
			Log.v(LogGpgName, InLog);
		}
	}
	public static void LogDialogs(String InLog) {
		if (DebugDialogs) {
			Log.v(LogDialogsName, InLog);
		}
	}
	public static void LogAnalytics(String InLog) {
		if (DebugAnalytics) {
			Log.v(LogAnalyticsName, InLog);
		}
	}
	public static void LogBilling(String InLog) {
		if (DebugBilling) {
			Log.v(LogBillingName, InLog);
		}
	}
	public static void LogView(String InLog) {
		if (DebugView) {
			Log.v(LogViewName, InLog);
		}
	}
	public static void LogOut(String Tag, String InLog) {
		if (bLogging) {
			Log.v(Tag, InLog);
		}
	}

	/**
	 * Gated by bException rather than bLogging. InActualError must be non-null, since its message
	 * is read.
	 */
	public static void ReportException(String InException, Exception InActualError) {
		if (bException) {
			Log.v(TextTag, "EXCEPTION: " + InException + " : " + InActualError.getMessage());
		}
	}

	public static void reportError(String Category, String Action, String Label){
	}
}
