package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics client, which is not available here. It keeps the members the
 * app calls and records nothing.
 */
public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	/**
	 * Empty here; Umeng's onResume starts session tracking.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
