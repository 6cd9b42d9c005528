/*
 * Exercises the browser's home pages under Robolectric: the left page's navigation grids and
 * banner, the right page's message box, and the add-shortcut screen opened from the last cell of
 * the home grid. tap() clicks an adapter item through its laid-out child and then drains the main
 * looper; the other test classes reuse it. openAdd, save and lastShortcut work as a cycle: open
 * the add screen, fill in the title and URL, confirm with title_fvn, then read the cell just
 * before the grid's last one.
 */
package com.garlelix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.util.Constants;
import com.garlelix.browser.view.Leftpage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePagesTest {

	/** A tap on the cell at position of a laid-out list or grid. */
	static void tap(AdapterView<?> list, int position) {
		// getChildAt counts from the first visible position, so subtracting
		// getFirstVisiblePosition selects the right child. A position that is not laid out passes
		// a null view. The position doubles as the row id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		Launch.idle();
	}

	static AddDaohangActivity openAdd(BrowserActivity b) {
		GridView grid = b.homepage.homepage;
		// The grid's last cell opens the add-shortcut screen.
		tap(grid, grid.getAdapter().getCount() - 1);
		return Launch.next(b, AddDaohangActivity.class);
	}

	static void save(AddDaohangActivity add, String title, String url) {
		((TextView) add.findViewById(R.id.et_url_title)).setText(title);
		((TextView) add.findViewById(R.id.et_url_url)).setText(url);
		add.findViewById(R.id.title_fvn).performClick();
		Launch.idle();
	}

	static String lastShortcut(BrowserActivity b) {
		GridView grid = b.homepage.homepage;
		// The last cell is the add button, so count - 2 is the newest saved shortcut.
		WebInfo info = (WebInfo) grid.getAdapter().getItem(grid.getAdapter().getCount() - 2);
		return info.getWeb_title() + " " + info.getWeb_url();
	}

	@Test
	public void leftPageNavigationBannerAndGridOpenTheirUrls() throws Exception {
		BrowserActivity b = Launch.browser();
		ExpandableListView nav = (ExpandableListView) b.leftpage.findViewById(R.id.daohang_listview);
		// The packed position of group 0, child 0 is converted to a flat position to find that
		// child's row; its GridView's cell 1 is expected to load the finance link.
		int flat = nav.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		GridView links = (GridView) nav.getChildAt(flat - nav.getFirstVisiblePosition()).findViewById(R.id.leftpagedaohang_girdview);
		links.getChildAt(1).performClick();
		assertEquals("http://finance.example/", Launch.lastUrl(b));

		ViewPager banner = (ViewPager) b.leftpage.findViewById(R.id.viewPa);
		banner.getChildAt(0).performClick();
		// Each banner page carries its WebInfo as its tag. Which page shows first is not fixed, so
		// the test compares against the tag and checks only the URL's pattern.
		assertEquals(((WebInfo) banner.getChildAt(0).getTag()).getWeb_url(), Launch.lastUrl(b));
		assertTrue(Launch.lastUrl(b).matches("http://banner\\d\\.example/"));

		tap((GridView) b.leftpage.findViewById(R.id.GridViewDaohang), 2);
		assertEquals("http://novel.example/", Launch.lastUrl(b));
	}

	@Test
	public void bannerLoopRunsWhileLeftPageIsInTheWindow() throws Exception {
		BrowserActivity b = Launch.browser();
		Leftpage left = b.leftpage;
		assertTrue(left.handler.hasCallbacks(left.runnable));
		b.vPager.setCurrentItem(2, false); // the right page: the pager lets the left page go
		Launch.idle();
		// Once the left page has left the window, its handler holds no pending banner runnable;
		// going back to page 0 posts it again.
		assertNull(left.getParent());
		assertFalse(left.handler.hasCallbacks(left.runnable));
		b.vPager.setCurrentItem(0, false);
		Launch.idle();
		assertTrue(left.handler.hasCallbacks(left.runnable));
	}

	@Test
	public void rightPageToastsOnBlankText() throws Exception {
		BrowserActivity b = Launch.browser();
		TextView content = (TextView) b.rightpage.findViewById(R.id.msg_content);
		// Text made only of spaces counts as blank and brings up the sendmsg toast.
		content.setText("  ");
		b.rightpage.findViewById(R.id.msg_send).performClick();
		assertEquals(b.getString(R.string.sendmsg), ShadowToast.getTextOfLatestToast());
		// After the reset, only a toast from the second send could be seen.
		ShadowToast.reset();
		content.setText("hi");
		b.rightpage.findViewById(R.id.msg_send).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addShortcutSavesAndRefusesEmptyOrDuplicate() throws Exception {
		BrowserActivity b = Launch.browser();
		AddDaohangActivity add = openAdd(b);
		save(add, "我的站", "http://mine.example/");
		// A valid save finishes the add screen.
		assertTrue(add.isFinishing());
		assertEquals("我的站 http://mine.example/", lastShortcut(b));

		AddDaohangActivity empty = openAdd(b);
		save(empty, "", "http://other.example/");
		assertEquals("请输入正确的网址和标题", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing()); // what was typed stays

		// The same URL under another title is refused. The table keeps one row for that URL, and
		// the newest shortcut is unchanged.
		save(openAdd(b), "又一个", "http://mine.example/");
		assertEquals("已经存在相同的标签", ShadowToast.getTextOfLatestToast());
		assertEquals("1", Launch.rows("SELECT COUNT(*) FROM WEB_TABLE WHERE WEB_URL = ?", "http://mine.example/"));
		assertEquals("我的站 http://mine.example/", lastShortcut(b));
	}

	@Test
	public void addShortcutIconFromGalleryIsCroppedAndSaved() throws Exception {
		BrowserActivity b = Launch.browser();
		AddDaohangActivity add = openAdd(b);
		((TextView) add.findViewById(R.id.et_url_url)).setText("http://icon.example/a");
		// The icon layout opens a dialog; item 0 of its share_list starts an ACTION_PICK for a
		// picture.
		add.findViewById(R.id.et_url_icon_layout).performClick();
		Launch.idle();
		ListView choices = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_list);
		tap(choices, 0);
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.parse("file:///sdcard/p.jpg");
		// Returning the picked Uri makes the screen start a crop request on that same Uri.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		Bitmap icon = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", icon));
		Bitmap saved = BitmapFactory.decodeFile(Constants.FILEROOT + "http___icon.example_a" + AddDaohangActivity.PROFILE);
		// A red centre pixel shows the cropped bitmap was written as received.
		assertEquals(Color.RED, saved.getPixel(25, 25));
	}

	@Test
	public void addShortcutFromBookmarkAndHistory() throws Exception {
		BrowserActivity b = Launch.browser();
		long now = System.currentTimeMillis();
		Launch.insert("书签甲", "http://fav.example/", 0, now, null);
		Launch.insert("历史乙", "http://his.example/", 1, now, null);
		AddDaohangActivity add = openAdd(b);
		TextView title = (TextView) add.findViewById(R.id.et_url_title);
		TextView url = (TextView) add.findViewById(R.id.et_url_url);
		// Tapping a bookmark fills both the title and the URL field.
		tap((AdapterView<?>) add.findViewById(R.id.fav_listview), 0);
		assertEquals("书签甲 http://fav.example/", title.getText() + " " + url.getText());

		add.findViewById(R.id.favhistor_histor_layout).performClick();
		assertEquals(1, add.favhistor_vpage.getCurrentItem());
		AdapterView<?> history = (AdapterView<?>) add.findViewById(R.id.his_listview);
		tap(history, 0); // the day header "今天"
		// Tapping the day header leaves the fields as they were.
		assertEquals("书签甲 http://fav.example/", title.getText() + " " + url.getText());
		// Position 1 is the first history entry under the header.
		tap(history, 1);
		assertEquals("历史乙 http://his.example/", title.getText() + " " + url.getText());

		// Saving without typing anything stores what the list taps filled in.
		add.findViewById(R.id.title_fvn).performClick();
		Launch.idle();
		assertEquals("历史乙 http://his.example/", lastShortcut(b));
	}
}
