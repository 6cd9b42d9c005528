package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push service's client API, which is not available here. It keeps the
 * members the app calls and does nothing: no push messages arrive.
 */
public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Empty here, unlike the JPush SDK, where init starts push.
	 */
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
