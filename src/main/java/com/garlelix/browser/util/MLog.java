/*
 * Sends debug messages to the Android log under one tag, but only after setDebug(true) has
 * switched the shared static flag on.
 */
package com.garlelix.browser.util;

import android.util.Log;

/**
 * Debug log, written only while debug is on.
 */
public class MLog {

	private static final String TAG = "Browser";
	private static boolean debug = false;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void d(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}
}
