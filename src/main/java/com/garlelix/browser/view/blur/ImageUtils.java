/*
 * Writes bitmaps to JPEG files and reads the screen width from the display metrics.
 */
package com.garlelix.browser.view.blur;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * Writes image to pictureFile as a JPEG. The folder must exist. Errors are only printed.
	 */
	public static void storeImage(Bitmap image, File pictureFile) {
		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			// compress encodes at quality 90 out of 100, straight into the stream, which is
			// flushed and closed below.
			image.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The screen width in pixels.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
