/*
 * Drives the whole start-up under Robolectric with native graphics, so real drawing produces the
 * screenshots. The splash is built from a launcher or VIEW intent. The main looper is pumped until
 * background work and the server reply have landed, and then the splash is captured. Its pending
 * messages are run off, and the intent it started builds BrowserActivity, which is captured in
 * turn.
 */
package com.garlelix.browser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ApiServer;

/**
 * Starts the app as Android would: the API server stand-in, MainApplication and the launcher
 * activity, then the activity the splash asks for. Prints each screen's activity name and writes a
 * PNG of it to target/screens/. Run by `mvn test -Dtest=AppStart`; a URI to open may be given with
 * -Duri=http://...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ApiServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// A uri property replaces the launcher intent with a VIEW intent for that address.
		if (System.getProperty("uri") != null) {
			launch = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("uri")));
		}
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// the splash's own threads (skins, blur) and the server's reply come in while it shows
		for (int i = 0; i < 100 && (MainApplication.blurredBg == null
				|| MainApplication.preferences.getInt("db_mode", 0) == 0); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		show(splash, "splash");
		// Runs the messages due within the next 1500 ms, so that a delayed start of the next
		// activity has happened before getNextStartedActivity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		show(browser, "browser");
	}

	private static void show(android.app.Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The decor view already has a size from setup(); createBitmap rejects a width or height
		// of zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(activity.getClass().getSimpleName() + " -> " + file);
	}
}
