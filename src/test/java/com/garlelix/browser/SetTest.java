/*
 * Checks the settings screen reached from the browser menu. It covers picture size and the gesture
 * switch, which are stored in MainApplication.preferences and affect the browser's WebView, as
 * well as cache clearing, restoring defaults, an out-of-range saved search engine, and the about
 * page. The browser and the settings activity exist side by side, so a setting tapped in
 * SetActivity is tested by acting on the BrowserActivity built earlier. settings() and text() are
 * reused by SkinTest.
 */
package com.garlelix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetTest {

	/** Menu, then its "设置" cell: the settings screen. */
	static SetActivity settings(BrowserActivity browser) {
		Launch.menu(browser, 1);
		return Launch.next(browser, SetActivity.class);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A fast drag to the right across the view. */
	static void flingRight(View view) {
		// Down at x 100, a move to 250, and up at 400 within 20 ms: 300 px to the right and only
		// 10 px down, so a fast, mostly horizontal drag. All three events share downTime t.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 505, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 400, 510, 0));
	}

	@Test
	public void pictureSizeAndGesture() throws Exception {
		BrowserActivity browser = Launch.browser();
		SetActivity set = settings(browser);
		SharedPreferences prefs = MainApplication.preferences;
		int[] ids = { R.id.webview_picsize_small, R.id.webview_picsize_normal, R.id.webview_picsize_large };
		// Small, normal and large store pic_mode 10, 50 and 100 in that order; the chosen label
		// turns blue and the other two black.
		int[] modes = { 10, 50, 100 };
		for (int i = 0; i < 3; i++) {
			set.findViewById(ids[i]).performClick();
			assertEquals(modes[i], prefs.getInt("pic_mode", 0));
			for (int j = 0; j < 3; j++) {
				assertEquals(i == j ? Color.BLUE : Color.BLACK, ((TextView) set.findViewById(ids[j])).getCurrentTextColor());
			}
		}

		assertEquals(View.VISIBLE, set.findViewById(R.id.switch_off).getVisibility());
		// switch_button_layout flips gesture_mode between 0 and 1 and swaps which of switch_on and
		// switch_off is visible.
		set.findViewById(R.id.switch_button_layout).performClick();
		assertEquals(1, prefs.getInt("gesture_mode", 0));
		assertEquals(View.VISIBLE, set.findViewById(R.id.switch_on).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.switch_off).getVisibility());
		// a page's fling to the right goes back, here to the home page
		browser.loadUrl("http://a.example/");
		// With gesture_mode 1, a fling on the first window's WebView returns to the home page.
		flingRight(browser.arrayList.get(0).getWebView());
		assertTrue(browser.isHome);

		set.findViewById(R.id.switch_button_layout).performClick();
		assertEquals(0, prefs.getInt("gesture_mode", 1));
		assertEquals(View.VISIBLE, set.findViewById(R.id.switch_off).getVisibility());
		browser.loadUrl("http://a.example/");
		flingRight(browser.arrayList.get(0).getWebView());
		// With gesture_mode 0, the same fling leaves the page loaded.
		assertFalse(browser.isHome);

		// 中 reaches the next page of the window already open; its WebView's provider records the scale
		WebView web = browser.arrayList.get(0).getWebView();
		// mProvider is wrapped in a dynamic proxy with the same interfaces. Every call goes
		// through to the real provider, but setInitialScale's argument is recorded first. A
		// one-element array is used because the anonymous class can capture only an effectively
		// final variable.
		Object provider = ReflectionHelpers.getField(web, "mProvider");
		int[] scale = { 0 };
		ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(provider.getClass().getClassLoader(),
				provider.getClass().getInterfaces(), new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
						if (m.getName().equals("setInitialScale")) {
							scale[0] = (Integer) args[0];
						}
						return m.invoke(provider, args);
					}
				}));
		// Picking normal (pic_mode 50) and then loading a page makes the browser call
		// setInitialScale(50) on the WebView it already has.
		set.findViewById(R.id.webview_picsize_normal).performClick();
		browser.loadUrl("http://b.example/");
		assertEquals(50, scale[0]);
	}

	@Test
	public void clearCacheAndRestoreDefaults() throws Exception {
		BrowserActivity browser = Launch.browser();
		SetActivity set = settings(browser);
		File cache = new File(set.getCacheDir(), "webviewCache/a/b");
		File appCache = new File(set.getFilesDir(), "webcache/c");
		// Both nested directories must be created for the test to mean anything.
		assertTrue(cache.mkdirs() && appCache.mkdirs());
		set.findViewById(R.id.clear_cache_layout).performClick();
		assertEquals("已清除", ShadowToast.getTextOfLatestToast());
		// The checks go up to webviewCache and webcache themselves, so the whole directories are
		// removed, not only the leaves created here.
		assertFalse(cache.getParentFile().getParentFile().exists());
		assertFalse(appCache.getParentFile().exists());

		// Non-default values are set first so that the restore has something to change.
		set.findViewById(R.id.webview_picsize_small).performClick();
		MainApplication.preferences.edit().putInt("search_mode", 2).putInt("text_mode", 2).putInt("skin_mode", 2)
				.putString("skin_name", "skin_green.jpg").commit();
		set.findViewById(R.id.restore_layout).performClick();
		Launch.idle();
		assertEquals("已恢复", ShadowToast.getTextOfLatestToast());
		SharedPreferences prefs = MainApplication.preferences;
		// After restoring: search 0, text 1, pic 100, skin mode 1, skin_default.jpg. The label,
		// the large-size colour and both screens' backgrounds follow, using the application's
		// shared drawables.
		assertEquals(0, prefs.getInt("search_mode", -1));
		assertEquals(1, prefs.getInt("text_mode", -1));
		assertEquals(100, prefs.getInt("pic_mode", -1));
		assertEquals(1, prefs.getInt("skin_mode", -1));
		assertEquals("skin_default.jpg", prefs.getString("skin_name", null));
		assertEquals("skin_default", text(set, R.id.skin_msg));
		assertEquals(Color.BLUE, ((TextView) set.findViewById(R.id.webview_picsize_large)).getCurrentTextColor());
		assertSame(MainApplication.blurredBg, set.findViewById(R.id.parentview).getBackground());
		assertSame(MainApplication.bg, browser.findViewById(R.id.all_layout).getBackground());
	}

	@Test
	public void savedEngineBeyondTheListFallsBackToTheDefault() throws Exception {
		// Index 9 is written before the browser starts and lies beyond the engine list.
		MainApplication.preferences.edit().putInt("search_mode", 9).commit();
		SetActivity set = settings(Launch.browser());
		set.findViewById(R.id.se_layout).performClick();
		SetSearchActivity se = Launch.next(set, SetSearchActivity.class);
		// Opening the search screen stores the default engine's template, with %s where the query
		// goes.
		assertEquals("http://www.baidu.com/s?wd=%s", MainApplication.preferences.getString("search_url", ""));
		((ListView) se.findViewById(R.id.lv_customer)).performItemClick(null, 0, 0);
		assertEquals("http://search.example/s?wd=%s", MainApplication.preferences.getString("search_url", ""));
	}

	@Test
	public void aboutLoadsContactsPage() throws Exception {
		SetActivity set = settings(Launch.browser());
		set.findViewById(R.id.about_layout).performClick();
		AboutActivity about = Launch.next(set, AboutActivity.class);
		assertEquals("http://app.example/m/contacts", shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
