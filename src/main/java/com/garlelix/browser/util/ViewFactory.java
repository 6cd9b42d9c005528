/*
 * Initialises the app-wide Universal Image Loader singleton with default settings. This must
 * happen before any ImageLoader display call.
 */
package com.garlelix.browser.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ViewFactory {

	/**
	 * Sets up the shared ImageLoader with its default configuration. A second call is ignored by
	 * ImageLoader.
	 */
	public static void configImageLoader(Context context) {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}
}
