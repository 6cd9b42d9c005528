/*
 * Starts the app through its launcher activity and gives all test classes their shared steps.
 * splash() chooses the server state, builds SplashActivity, and polls until the three blurred skin
 * files exist and, with the server up, until db_mode reaches 1. browser() then lets 1.5 s of
 * looper time pass and builds the activity the splash started. next() takes started intents one at
 * a time, so tests move from screen to screen through it. Database helpers open a fresh
 * MSQLiteOpenHelper on each call and close the database afterwards.
 */
package com.garlelix.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.GridView;

import com.garlelix.browser.httputil.MSQLiteOpenHelper;
import com.garlelix.browser.util.Constants;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/**
 * Test helper: starts the app the way its user does, through the launcher activity, and lets the
 * main looper run while the app's own threads and the API server stand-in answer.
 */
public class Launch {

	/** The splash from a launcher intent, after its threads and the server's reply are done. */
	public static SplashActivity splash(Intent intent, boolean serverUp) throws Exception {
		// The server is started or stopped before the splash is built, so the splash's setup
		// already meets the requested state.
		if (serverUp) {
			ApiServer.start();
		} else {
			ApiServer.stop();
		}
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// All three skins must have a blurred copy; any missing file keeps the wait going.
				for (String skin : new String[] { "skin_default.jpg", "skin_blue.jpg", "skin_green.jpg" }) {
					if (!new File(Constants.BGBLURREDFILEDIR + skin).exists()) {
						return false;
					}
				}
				return true;
			}
		});
		if (serverUp) {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// Only with the server up does the wait also require db_mode to equal 1.
					return MainApplication.preferences.getInt("db_mode", 0) == 1;
				}
			});
		}
		return splash;
	}

	/** The browser that the splash opens after its 1.5 s. */
	public static BrowserActivity browser(Intent intent) throws Exception {
		SplashActivity splash = splash(intent, true);
		// idleFor moves the looper clock forward by 1500 ms, so posts delayed up to that point
		// run, including the splash starting the browser.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return next(splash, BrowserActivity.class);
	}

	public static BrowserActivity browser() throws Exception {
		return browser(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Creates the activity that `from` started last, checking that it is of the given class. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off Robolectric's queue. If nothing was started,
		// getComponent throws on null; a different class fails the assertion.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for 20 s at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 400 rounds with a 50 ms sleep give the 20 s limit. The condition is checked right after
		// each idle, so an early success returns without sleeping. The sleep gives background
		// threads time while the looper is not being run.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static SQLiteDatabase db() {
		return new MSQLiteOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/** Opens the browser's menu and taps an entry: 0 书签/历史, 1 设置. */
	public static void menu(BrowserActivity b, int entry) {
		b.findViewById(R.id.bottombar_day_menu).performClick();
		((GridView) b.popupWindow.getContentView().findViewById(R.id.gvmenu)).performItemClick(null, entry, entry);
	}

	/** The URL the browser's current window loaded last. */
	public static String lastUrl(BrowserActivity b) {
		// arrayList.get(index) is the window currently shown.
		return shadowOf(b.arrayList.get(b.index).getWebView()).getLastLoadedUrl();
	}

	/** Puts a row into WEB_TABLE; a null leaves its column empty. */
	public static void insert(String title, String url, Integer localType, Long time, Integer parent) {
		ContentValues values = new ContentValues();
		values.put("WEB_TITLE", title);
		values.put("WEB_URL", url);
		values.put("WEB_LOCALTYPE", localType);
		values.put("WEB_CREATTIME", time);
		values.put("WEB_PARENTID", parent);
		SQLiteDatabase db = db();
		db.insert("WEB_TABLE", null, values);
		db.close();
	}

	/** A query's rows as "a,b c,d": columns joined by commas, rows by spaces. */
	public static String rows(String sql, String... args) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery(sql, args);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				// A NULL column comes back from getString as null, and StringBuilder writes it as
				// "null".
				s.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : " ");
			}
		}
		c.close();
		db.close();
		return s.toString().trim();
	}
}
