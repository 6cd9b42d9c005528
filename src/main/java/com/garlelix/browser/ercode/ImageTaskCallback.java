/*
 * Callback pair that a background image load calls before it starts and again with its result.
 */
package com.garlelix.browser.ercode;

import android.graphics.Bitmap;

public interface ImageTaskCallback {
		public void beforeImageLoaded();
		public void onImageLoaded(Bitmap bitmap);
}
