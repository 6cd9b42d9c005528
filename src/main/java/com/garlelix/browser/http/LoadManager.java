/*
 * Fetches remote pictures for image views, with a memory cache of soft references that the system
 * may clear under memory pressure. A hit is shown at once on the calling thread; a miss spawns a
 * thread that downloads and decodes the picture, fills the cache and passes the result to the
 * caller's handler, which does the showing on its own thread.
 */
package com.garlelix.browser.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.garlelix.browser.util.MLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Map;

/**
 * Loads the logo and banner pictures of the site list from their URLs.
 */
public class LoadManager {

	/**
	 * Shows the picture at url in iv. A bitmap still held in cache is shown at once; otherwise the
	 * picture is fetched on a new thread, put in cache, and handler gets message 0 with obj
	 * Object[]{iv, bitmap, the loading Runnable} to show it. Nothing is sent when no picture can
	 * be had. Type 2 (the banner) shows the picture as the view's background, the other types as
	 * its image.
	 */
	public static void loadPicture(final String url, final ImageView iv,
			final Map<String, SoftReference<Bitmap>> cache, int type, final Handler handler) {
		// A key can stay while its bitmap has been collected, so the reference is also checked for
		// null.
		if (cache.containsKey(url) && cache.get(url).get() != null) {
			Bitmap cached = cache.get(url).get();
			if (type == 2) {
				iv.setBackgroundDrawable(new BitmapDrawable(iv.getResources(), cached));
			} else {
				iv.setImageBitmap(cached);
			}
			return;
		}
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				InputStream in = getImageStream(url);
				// A null stream decodes to null, so a failed fetch just leads to no message.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				try {
					if (in != null) in.close();
				} catch (IOException e) {
					MLog.d("loadPicture " + url + ": " + e);
				}
				if (bitmap != null) {
					// Two misses for the same url both download; the later result replaces the
					// earlier entry.
					cache.put(url, new SoftReference<Bitmap>(bitmap));
					// The handler receives the target view, so it can show the bitmap on the
					// thread that owns the view.
					Message msg = handler.obtainMessage(0, new Object[] { iv, bitmap, this });
					handler.sendMessage(msg);
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * The picture's stream, or null when it cannot be had (bad URL, no answer, an HTTP error).
	 */
	public static InputStream getImageStream(String url) {
		try {
			return new URL(url).openConnection().getInputStream();
		} catch (Exception e) {
			MLog.d("getImageStream " + url + ": " + e);
		}
		return null;
	}
}
