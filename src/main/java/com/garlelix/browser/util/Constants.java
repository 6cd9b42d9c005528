/*
 * Fixed folder paths on external storage, built once when the class loads from the storage root at
 * that moment. Callers join file names to them directly, which is why each ends with a slash.
 */
package com.garlelix.browser.util;

import android.content.Context;
import android.os.Environment;

/**
 * Paths on external storage. FILEROOT holds window thumbnails (ranking*.jpg), camera pictures,
 * downloads and site packages; the skins and their blurred copies live in folders under it.
 * Every folder ends with "/" so callers can append a file name.
 */
public class Constants {

	/** the app's folder on external storage */
	public static final String FILEROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/GarlelixBrowser/";

	/** the skin pictures */
	public static final String BGFILEDIR = FILEROOT + "bg/";

	/** the blurred copies of the skins, under the same file names */
	public static final String BGBLURREDFILEDIR = FILEROOT + "bgblurred/";

	/**
	 * The path of name under FILEROOT.
	 */
	public static String getfileRoot(Context context, String name) {
		// Plain joining with FILEROOT: "a.jpg" gives FILEROOT + "a.jpg"; the context has no effect
		// on the result.
		return FILEROOT + name;
	}
}
