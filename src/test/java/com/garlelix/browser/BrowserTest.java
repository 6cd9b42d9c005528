/*
 * Robolectric tests of the browser's main flows: addresses and searches, back and forward, history
 * and bookmarks, several windows, font size and deleting home-page shortcuts. Each test gets a
 * browser from Launch.browser() and drives it only through clicks, key events and shadow
 * callbacks. It then checks views, the last loaded URL, and WEB_TABLE rows read through
 * Launch.rows. Page loads never finish here, so finishPage calls onPageFinished by hand. result
 * passes a finished child activity's result back to the browser.
 */
package com.garlelix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.util.Constants;
import com.garlelix.browser.view.FaviconsListLinearLayout;
import com.garlelix.browser.view.HistoryListLinearLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserTest {

	@Before
	public void listsNotInEditMode() {
		// static edit states of FAVHistoryActivity's lists outlive other tests
		HistoryListLinearLayout.eidtState = 0;
		FaviconsListLinearLayout.eidtState = 0;
	}

	@Test
	public void loadAddress() throws Exception {
		BrowserActivity b = Launch.browser();
		ListView his = (ListView) b.findViewById(R.id.url_history_listview);
		// An empty address only closes the bar: the focus bar hides and the home pager stays
		// shown.
		go(b, "");
		assertEquals(View.GONE, b.findViewById(R.id.top_tools_bar_focus).getVisibility());
		assertEquals(View.VISIBLE, b.vPager.getVisibility());

		go(b, "www.example.com/a");
		assertEquals("http://www.example.com/a", Launch.lastUrl(b));
		assertEquals(View.GONE, b.vPager.getVisibility());
		finishPage(b);
		assertEquals("http://www.example.com/a", b.topbar_title.getText().toString()); // the title: the URL under Robolectric
		// The page saved on finish is a WEB_LOCALTYPE 1 row with the URL as its title. Launch.rows
		// joins the columns with commas.
		assertEquals("http://www.example.com/a,http://www.example.com/a", Launch.rows("SELECT WEB_TITLE, WEB_URL FROM WEB_TABLE WHERE WEB_LOCALTYPE = ?", "1"));
		// An https address is kept as typed.
		go(b, "https://secure.example/b");
		assertEquals("https://secure.example/b", Launch.lastUrl(b));

		click(b, R.id.topbar_title);
		assertEquals(View.VISIBLE, b.findViewById(R.id.top_tools_bar_focus).getVisibility());
		assertEquals(View.VISIBLE, his.getVisibility());
		// Two rows: the saved page, and a last row that clears the list, which is tapped below at
		// position 1.
		assertEquals(2, his.getAdapter().getCount());
		his.performItemClick(null, 0, 0);
		assertEquals("http://www.example.com/a", Launch.lastUrl(b));
		assertEquals(View.GONE, his.getVisibility());
		click(b, R.id.topbar_title);
		his.performItemClick(null, 1, 1); // 清空
		// After clearing, only the clear row is left and the type 1 rows are gone from the
		// database.
		assertEquals(1, his.getAdapter().getCount());
		assertEquals("", Launch.rows("SELECT WEB_URL FROM WEB_TABLE WHERE WEB_LOCALTYPE = ?", "1"));
	}

	@Test
	public void searchWithChosenEngine() throws Exception {
		BrowserActivity b = Launch.browser();
		go(b, "hello world.com"); // a space makes it a search; the left page saved engine 1
		// The space is encoded as + in the query of the engine saved earlier.
		assertEquals("http://find.example/search?q=hello+world.com", Launch.lastUrl(b));
		SetActivity set = SetTest.settings(b);
		click(set, R.id.se_layout);
		SetSearchActivity se = Launch.next(set, SetSearchActivity.class);
		((ListView) se.findViewById(R.id.lv_customer)).performItemClick(null, 0, 0);
		click(se, R.id.tv_sure);
		click(set, R.id.tv_sure);
		// Row 0 of the custom list is confirmed on both screens before this search. The query is
		// the UTF-8 percent-encoding of the typed text.
		go(b, "浏览器");
		assertEquals("http://search.example/s?wd=%E6%B5%8F%E8%A7%88%E5%99%A8", Launch.lastUrl(b));
	}

	@Test
	public void backForwardHome() throws Exception {
		BrowserActivity b = Launch.browser();
		go(b, "one.example");
		WebView w = web(b);
		// pushEntryToHistory fills the WebView's back-forward list with two entries, with the
		// second current.
		shadowOf(w).pushEntryToHistory("http://one.example");
		shadowOf(w).pushEntryToHistory("http://two.example");
		click(b, R.id.bottombar_day_goback);
		assertEquals("http://one.example", w.getUrl());
		assertEquals(View.GONE, b.vPager.getVisibility());
		backKey(b); // from the first entry: the home page
		assertEquals(View.VISIBLE, b.vPager.getVisibility());
		// The home page replaces the web view, leaving one child in main_layout.
		assertEquals(1, b.main_layout.getChildCount());
		assertFalse(b.isFinishing());

		// Forward from home first brings the same WebView back inside its wrapper in main_layout
		// without moving in history. The second forward goes to the next entry.
		click(b, R.id.bottombar_day_goforward);
		assertEquals(View.GONE, b.vPager.getVisibility());
		assertSame(b.main_layout, ((View) w.getParent()).getParent());
		click(b, R.id.bottombar_day_goforward);
		assertEquals("http://two.example", w.getUrl());
		click(b, R.id.bottombar_day_home);
		assertEquals(View.VISIBLE, b.vPager.getVisibility());
		// Back on the home page finishes the activity, even though the WebView still has an entry
		// to go back to.
		backKey(b);
		assertTrue(b.isFinishing());
	}

	@Test
	public void historyReopens() throws Exception {
		BrowserActivity b = Launch.browser();
		go(b, "hist.example");
		finishPage(b);
		go(b, "other.example");
		click(b, R.id.bottombar_day_home);
		reopen(b, true, 1); // row 0 is the day's header
		assertEquals("http://hist.example", Launch.lastUrl(b));
		assertEquals(View.GONE, b.vPager.getVisibility());
	}

	@Test
	public void bookmarkReopens() throws Exception {
		BrowserActivity b = Launch.browser();
		click(b, R.id.topbar_favorite);
		// With no page open, tapping the star only shows a toast.
		assertEquals("当前没有网页", ShadowToast.getTextOfLatestToast());
		go(b, "first.example");
		finishPage(b);
		go(b, "fav.example"); // bookmarked while it still loads
		click(b, R.id.topbar_favorite);
		assertEquals("已加入书签", ShadowToast.getTextOfLatestToast());
		// The bookmark is a type 0 row that also takes the URL as its title, because no title had
		// arrived yet.
		assertEquals("http://fav.example,http://fav.example", Launch.rows("SELECT WEB_TITLE, WEB_URL FROM WEB_TABLE WHERE WEB_LOCALTYPE = ?", "0"));
		go(b, "other.example");
		reopen(b, false, 0);
		assertEquals("http://fav.example", Launch.lastUrl(b));
	}

	@Test
	public void windows() throws Exception {
		BrowserActivity b = Launch.browser();
		ArrayList<WebInfo> list = MainApplication.getAppContext().getWebInfoList();
		// The two screenshot files are deleted first, so finding them below shows that opening the
		// windows screen wrote them.
		new File(Constants.FILEROOT + "ranking0.jpg").delete();
		new File(Constants.FILEROOT + "ranking.jpg").delete();
		go(b, "a.example");
		WebInfo first = list.get(0);
		click(b, R.id.bottombar_day_tabs);
		assertTrue(new File(Constants.FILEROOT + "ranking0.jpg").exists());
		assertTrue(new File(Constants.FILEROOT + "ranking.jpg").exists());
		AddNewWindow w = Launch.next(b, AddNewWindow.class);
		// The windows screen receives the current window's index, 0.
		assertEquals(0, w.getIntent().getIntExtra("index", -1));
		click(w, R.id.tv_addnew);
		// Result code 1 after adding gives a second window that shows the home page.
		result(b, w, 1);
		assertEquals(2, list.size());
		assertEquals(View.VISIBLE, b.vPager.getVisibility());
		assertEquals(1, b.main_layout.getChildCount());
		go(b, "b.example");
		// The new window has its own WebView at index 1 of the shared list.
		assertEquals("http://b.example", shadowOf(list.get(1).getWebView()).getLastLoadedUrl());

		click(b, R.id.bottombar_day_tabs);
		w = Launch.next(b, AddNewWindow.class);
		((ListView) w.findViewById(R.id.lv_addnew)).performItemClick(null, 0, 0);
		result(b, w, 1);
		// Tapping row 0 switches back to the first window, putting its wrapper and web view back
		// under main_layout.
		assertEquals("http://a.example", Launch.lastUrl(b));
		assertSame(first.getView(), first.getWebView().getParent());
		assertSame(b.main_layout, first.getView().getParent());

		click(b, R.id.bottombar_day_tabs);
		w = Launch.next(b, AddNewWindow.class);
		ListView lv = (ListView) w.findViewById(R.id.lv_addnew);
		View row = lv.getAdapter().getView(0, null, lv); // a row made for the first window, reused for the second
		// Closing through the recycled row must remove the second window, not the first one the
		// row was made for.
		lv.getAdapter().getView(1, row, lv).findViewById(R.id.tag_close).performClick();
		Launch.idle();
		assertEquals(1, lv.getAdapter().getCount());
		assertSame(first, list.get(0));
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tag_close).performClick();
		Launch.idle();
		click(w, R.id.tv_canel);
		result(b, w, 1); // no window left: one home window again
		assertEquals(1, list.size());
		// With every window closed, the list holds one null entry, which the browser shows as the
		// home page.
		assertEquals(null, list.get(0));
		assertEquals(View.VISIBLE, b.vPager.getVisibility());
		assertEquals(1, b.main_layout.getChildCount());
	}

	@Test
	public void fontSizeAppliedToPage() throws Exception {
		BrowserActivity b = Launch.browser();
		go(b, "font.example");
		SetActivity set = SetTest.settings(b);
		click(set, R.id.textsize);
		SetFontActivity font = Launch.next(set, SetFontActivity.class);
		SeekBar bar = (SeekBar) font.findViewById(R.id.sensor_sensitivity);
		// Progress 10 gives SMALLER once tracking stops.
		bar.setProgress(10);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(WebSettings.TextSize.SMALLER, web(b).getSettings().getTextSize());
		bar.setProgress(100); // the thumb dragged to the right end
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(WebSettings.TextSize.LARGER, web(b).getSettings().getTextSize());
		// The listener moved the bar from 100 back to 68 when tracking stopped.
		assertEquals(68, bar.getProgress());
		click(font, R.id.tv_sure);
	}

	@Test
	public void deleteShortcut() throws Exception {
		BrowserActivity b = Launch.browser();
		GridView grid = b.homepage.homepage;
		// Launch.insert adds a WEB_TABLE row of type 4, and message 0 makes the home page reload
		// its grid.
		Launch.insert("我的", "http://my.example/", null, null, 4); // under the site list's home group
		b.homepage.handler.sendEmptyMessage(0);
		layout();
		// The new shortcut is cell 6, just before the add cell at 7.
		assertEquals(8, grid.getAdapter().getCount());

		// A long press enters delete mode: the bottom bar hides, the done button shows, and each
		// shortcut's red delete mark appears.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		assertEquals(View.INVISIBLE, b.bottom_tools_bar.getVisibility());
		assertEquals(View.VISIBLE, b.tv_sure.getVisibility());
		View red = b.homepage.arrayList2.get(6).getView();
		assertEquals(View.VISIBLE, red.getVisibility());
		red.performClick();
		Launch.idle();
		assertEquals(7, grid.getAdapter().getCount());
		// The row is gone from the database as well as from the grid.
		assertEquals("", Launch.rows("SELECT _id FROM WEB_TABLE WHERE WEB_URL = ?", "http://my.example/"));

		click(b, R.id.tv_sure);
		layout();
		assertEquals(View.VISIBLE, b.bottom_tools_bar.getVisibility());
		assertEquals(View.GONE, b.tv_sure.getVisibility());
		assertEquals(7, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, grid.getChildAt(6).getVisibility()); // the add cell is back
	}

	@Test
	public void deleteModeOnAScrolledGrid() throws Exception {
		BrowserActivity b = Launch.browser();
		GridView grid = b.homepage.homepage;
		// 40 more shortcuts make the grid taller than its space, so it can scroll.
		for (int i = 0; i < 40; i++) {
			Launch.insert("s" + i, "http://s" + i + ".example/", null, null, 4);
		}
		b.homepage.handler.sendEmptyMessage(0);
		layout();
		int add = grid.getAdapter().getCount() - 1;
		// Scrolling to the add cell makes the first visible position nonzero, which tests how
		// delete mode maps positions.
		grid.setSelection(add);
		layout();
		int first = grid.getFirstVisiblePosition();
		assertTrue(first > 0);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), first, 0);
		assertEquals(View.VISIBLE, b.tv_sure.getVisibility());
		// getChildAt counts only visible children, so the add cell's child index is its position
		// minus the first visible one.
		assertEquals(View.GONE, grid.getChildAt(add - first).getVisibility());

		// The shortcut just before the add cell is the last one inserted, s39.
		View red = b.homepage.arrayList2.get(add - 1).getView();
		assertEquals(View.VISIBLE, red.getVisibility());
		red.performClick();
		Launch.idle();
		assertEquals(add, grid.getAdapter().getCount());
		assertEquals("", Launch.rows("SELECT _id FROM WEB_TABLE WHERE WEB_URL = ?", "http://s39.example/"));
	}

	/** Opens the address bar, types the text and taps 前往. */
	private static void go(BrowserActivity b, String text) {
		click(b, R.id.topbar_title);
		((EditText) b.findViewById(R.id.web_url_input)).setText(text);
		click(b, R.id.web_url_goto);
	}

	private static WebView web(BrowserActivity b) {
		// b.index is the current window's slot in the shared WebInfo list.
		return MainApplication.getAppContext().getWebInfoList().get(b.index).getWebView();
	}

	private static void finishPage(BrowserActivity b) {
		WebView w = web(b);
		// The client's onPageFinished is called directly because the Robolectric WebView never
		// finishes a load by itself.
		shadowOf(w).getWebViewClient().onPageFinished(w, w.getUrl());
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Hands the finished activity's result back to the browser. */
	private static void result(BrowserActivity b, Activity done, int code) {
		assertTrue(done.isFinishing());
		assertEquals(code, shadowOf(done).getResultCode());
		// receiveResult delivers the child's request intent, result code and data to the browser's
		// onActivityResult.
		shadowOf(b).receiveResult(done.getIntent(), code, shadowOf(done).getResultIntent());
	}

	/** Opens 书签/历史 on the bookmarks or history tab and taps a row. */
	private static void reopen(BrowserActivity b, boolean history, int row) {
		FAVHistoryActivity f = FavHistoryTest.open(b);
		click(f, history ? R.id.favhistor_histor_layout : R.id.favhistor_fav_layout);
		View page = history ? f.hisView : f.favView;
		((ListView) page.findViewById(history ? R.id.his_listview : R.id.fav_listview)).performItemClick(null, row, row);
		result(b, f, 110);
	}

	private static void backKey(Activity a) {
		// A full down and up pair is sent, so handlers for either half of the key press see it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Lets a frame pass, so that changed views are laid out. */
	private static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
