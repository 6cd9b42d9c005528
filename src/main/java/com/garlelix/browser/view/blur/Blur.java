/*
 * Produces blurred copies of bitmaps by a separable box blur. fastblur copies the pixels out, runs
 * blurLines over the rows into a scratch array and then over the columns back into the first
 * array, and builds a new ARGB_8888 bitmap from it. blurLines walks any set of evenly spaced lines
 * through lineStep and step. clamp turns window positions past either end into the nearest edge
 * index.
 */
package com.garlelix.browser.view.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blur in plain Java on the pixel array (no RenderScript), so it runs anywhere.
 */
public class Blur {

	/**
	 * A blurred copy of sentBitmap: a box blur of the given radius, across and down. The source
	 * is left as is.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		int w = sentBitmap.getWidth();
		int h = sentBitmap.getHeight();
		int[] pix = new int[w * h];
		sentBitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// across each row, then down each column
		blurLines(pix, tmp, h, w, w, 1, radius);
		blurLines(tmp, pix, w, h, 1, w, radius);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Box blur of lines lines of len pixels each, from src into dst. A line starts lineStep
	 * after the previous one, and its pixels are step apart. Pixels past the ends repeat the
	 * edge pixel. Each channel (alpha too) is averaged with a running sum.
	 */
	private static void blurLines(int[] src, int[] dst, int lines, int len, int lineStep, int step, int radius) {
		// div is the window width. For example, radius 2 averages 5 pixels, and each channel sum
		// stays within 255 × div.
		int div = radius + radius + 1;
		for (int l = 0; l < lines; l++) {
			int start = l * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = src[start + clamp(i, len) * step];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				// Each output pixel is written before the window slides, so it averages pixels i -
				// radius through i + radius.
				dst[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				// slide the window one pixel on
				int pIn = src[start + clamp(i + radius + 1, len) * step];
				int pOut = src[start + clamp(i - radius, len) * step];
				sa += (pIn >>> 24) - (pOut >>> 24);
				sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				sb += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
