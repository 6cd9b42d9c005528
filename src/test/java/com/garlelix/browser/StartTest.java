/*
 * Robolectric tests of app start-up against the stub API server: a first launch, a later launch
 * over existing skin data, a launch with no server replies, and a VIEW intent. Each test drives
 * SplashActivity or BrowserActivity through the Launch helpers, then checks the SQLite tables,
 * shared preferences, skin folders and views. Skin files on disk, the MainApplication statics and
 * the server outlive a single test in one JVM, so each test first resets what it later reads.
 */
package com.garlelix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.util.Constants;
import com.garlelix.browser.util.Util;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/**
	 * This is the intent Android sends when the app is started from the home screen.
	 */
	static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/** Empties the skin folders that an earlier test of this JVM may have filled. */
	static void clearSkins() {
		for (String dir : new String[] { Constants.BGFILEDIR, Constants.BGBLURREDFILEDIR }) {
			// listFiles gives null when a folder does not exist yet, which the loop condition
			// covers, so the first run needs no folders.
			File[] files = new File(dir).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	@Test
	public void firstLaunchSetsUpSkinsAndSites() throws Exception {
		clearSkins();
		// blurredBg is static, so a bitmap left by an earlier test would end the wait below at
		// once unless it is cleared first.
		MainApplication.blurredBg = null;
		final SplashActivity splash = Launch.splash(launcher(), true);
		Launch.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The blurred skin must also be the same object set as the splash background, so
				// the wait ends only once it is both made and shown.
				return MainApplication.blurredBg != null && splash.findViewById(R.id.parentview).getBackground() == MainApplication.blurredBg;
			}
		});
		// Launch.rows joins columns with commas and rows with spaces. Here that means three
		// bundled skins, none of them checked.
		assertEquals("skin_blue.jpg,0 skin_default.jpg,0 skin_green.jpg,0", Launch.rows("SELECT name, checked FROM TABLE_SKIN"));
		assertEquals(1, MainApplication.preferences.getInt("db_mode", 0));
		// every row of site.json, as WEB_LOCALTYPE 1000
		assertEquals("39", Launch.rows("SELECT COUNT(*) FROM WEB_TABLE WHERE WEB_LOCALTYPE = ?", "1000"));
		assertEquals("501,示例搜索,http://search.example/s?wd=,5", Launch.rows("SELECT WEB_ID, WEB_TITLE, WEB_URL, WEB_PARENTID FROM WEB_TABLE WHERE WEB_ID = ?", "501"));

		// This advances the main looper's clock by 1.5 s, so messages posted with a delay up to
		// then run before the next activity is fetched.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		final BrowserActivity browser = Launch.next(splash, BrowserActivity.class);
		// home grid: the six shortcuts, then the add cell
		GridView home = browser.homepage.homepage;
		assertEquals(7, home.getAdapter().getCount());
		assertEquals("邮箱", ((WebInfo) home.getAdapter().getItem(0)).getWeb_title());
		assertEquals("问答", ((WebInfo) home.getAdapter().getItem(5)).getWeb_title());
		// left page: four banners, eight recommended sites, two navigation groups with their links
		View left = browser.leftpage;
		assertEquals(4, ((ViewPager) left.findViewById(R.id.viewPa)).getAdapter().getCount());
		GridView recommended = (GridView) left.findViewById(R.id.GridViewDaohang);
		assertEquals(8, recommended.getAdapter().getCount());
		assertEquals("天气", ((WebInfo) recommended.getAdapter().getItem(7)).getWeb_title());
		ExpandableListView nav = (ExpandableListView) left.findViewById(R.id.daohang_listview);
		assertEquals(2, nav.getExpandableListAdapter().getGroupCount());
		WebInfo life = (WebInfo) nav.getExpandableListAdapter().getGroup(1);
		assertEquals("生活服务", life.getWeb_title());
		assertEquals(5, life.getArrayList().size());
		// the shortcut logos arrive from the server
		final ImageView icon = (ImageView) home.getChildAt(0).findViewById(R.id.item_home_icon);
		// The logo loads after the grid is shown, so only a BitmapDrawable that holds a bitmap
		// ends the wait.
		Launch.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null;
			}
		});
		assertEquals("邮箱", ((TextView) home.getChildAt(0).findViewById(R.id.item_home_text)).getText().toString());
	}

	@Test
	public void laterLaunchOnlyRemakesMissingBlurredSkin() throws Exception {
		clearSkins();
		// The setup imitates an earlier launch: only the original blue skin is on disk,
		// preferences mark the app as already started, and TABLE_SKIN holds one checked row.
		new File(Constants.BGFILEDIR).mkdirs();
		new File(Constants.BGBLURREDFILEDIR).mkdirs();
		Util.copyAssetsToFiles("skin/skin_blue.jpg", Constants.BGFILEDIR + "skin_blue.jpg");
		MainApplication.preferences.edit().putBoolean("frist", false).putString("skin_name", "skin_blue.jpg").commit();
		SQLiteDatabase db = Launch.db();
		db.execSQL("CREATE TABLE TABLE_SKIN (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, checked INTEGER)");
		db.execSQL("INSERT INTO TABLE_SKIN (name, checked) VALUES (?, ?)", new Object[] { "skin_blue.jpg", 1 });
		db.close();
		ApiServer.start();
		Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
		Launch.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// length() is 0 for a missing file and for an empty one alike, so the wait ends
				// only once bytes are written.
				return new File(Constants.BGBLURREDFILEDIR + "skin_blue.jpg").length() > 0;
			}
		});
		// The pause and idle give background work time to finish, so a skin file or row written
		// late would still fail the checks below.
		Thread.sleep(500);
		Launch.idle();
		assertEquals(Arrays.asList("skin_blue.jpg"), Arrays.asList(new File(Constants.BGBLURREDFILEDIR).list()));
		assertEquals(Arrays.asList("skin_blue.jpg"), Arrays.asList(new File(Constants.BGFILEDIR).list()));
		assertEquals("skin_blue.jpg,1", Launch.rows("SELECT name, checked FROM TABLE_SKIN"));
	}

	@Test
	public void serverDownLeavesAppWorking() throws Exception {
		try {
			SplashActivity splash = Launch.splash(launcher(), false);
			ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
			BrowserActivity browser = Launch.next(splash, BrowserActivity.class);
			assertEquals(0, MainApplication.preferences.getInt("db_mode", 0));
			assertEquals("0", Launch.rows("SELECT COUNT(*) FROM WEB_TABLE WHERE WEB_LOCALTYPE = ?", "1000"));
			// With no server data, only the add cell remains and no banners are shown.
			assertEquals(1, browser.homepage.homepage.getAdapter().getCount());
			assertEquals(0, ((ViewPager) browser.leftpage.findViewById(R.id.viewPa)).getAdapter().getCount());
		} finally {
			// start() does nothing while a server runs, so restarting here in every case leaves it
			// up for later tests.
			ApiServer.start();
		}
	}

	@Test
	public void viewIntentOpensUri() throws Exception {
		BrowserActivity browser = Launch.browser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://view.example/page?q=1")));
		assertEquals("http://view.example/page?q=1", Launch.lastUrl(browser));
		assertFalse(browser.isHome);
		// A page opened from a VIEW intent hides the home pager and leaves isHome false.
		assertTrue(browser.findViewById(R.id.vPager).getVisibility() == View.GONE);
	}
}
