/*
 * Loads the skin pictures from files at a size fitted to the screen, and makes picture copies for
 * display. The two preference getters read the skin name saved under "skin_name" and pass the
 * matching file, in the plain or the blurred folder, to decodeFile, which subsamples by a power of
 * two. toRoundCorner masks a bitmap with rounded corners, and saveBitmapToFile writes bytes that
 * are already encoded to a path.
 */
package com.garlelix.browser.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.garlelix.browser.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding of the skin pictures.
 */
public class PicDecodeFile {

	/**
	 * The saved skin ("skin_name") from BGFILEDIR at screen size, or null while that file is
	 * not there (as on a first launch).
	 */
	public static Bitmap getPreferencesBg() {
		String name = MainApplication.preferences.getString("skin_name", "skin_default.jpg");
		return decodeFile(new File(Constants.BGFILEDIR + name), true);
	}

	/**
	 * The saved skin's blurred copy from BGBLURREDFILEDIR at screen size, or null while that
	 * file is not there.
	 */
	public static Bitmap getPreferencesBgBlurred() {
		String name = MainApplication.preferences.getString("skin_name", "skin_default.jpg");
		return decodeFile(new File(Constants.BGBLURREDFILEDIR + name), true);
	}

	/**
	 * Decodes a picture file, subsampled by a power of two. big: no smaller than the screen,
	 * for backgrounds; otherwise no smaller than a quarter of the screen, for thumbnails and
	 * blurring. Null for a missing or undecodable file.
	 */
	public static Bitmap decodeFile(File f, boolean big) {
		if (!f.exists()) {
			return null;
		}
		// read the size only
		BitmapFactory.Options o = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel memory
		// is allocated, so large files cost nothing to measure.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), o);
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int reqWidth = dm.widthPixels;
		int reqHeight = dm.heightPixels;
		if (!big) {
			reqWidth = reqWidth / 4;
			reqHeight = reqHeight / 4;
		}
		int scale = 1;
		// The scale doubles while the next halving still leaves both sides at or above the target.
		// For example, a 4000x3000 picture on a 1080x1920 screen with big true: 2000x1500 fails on
		// height, so scale stays 1. With big false the target is 270x480: 2000x1500 passes, then
		// 1000x750 passes, then 500x375 fails, so scale is 4.
		while (o.outWidth / (scale * 2) >= reqWidth && o.outHeight / (scale * 2) >= reqHeight) {
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), o2);
	}

	/**
	 * A copy of bitmap with corners rounded by pixels.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		// SRC_IN keeps the picture's pixels only where the rounded rectangle was drawn, so the
		// corners stay transparent. The paint colour only marks that area.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Writes the bytes (an encoded picture) to the file path. Errors are only printed.
	 */
	public static void saveBitmapToFile(Context context, String path, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write(data);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
