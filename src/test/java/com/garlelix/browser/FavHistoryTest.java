/*
 * Drives the bookmark and history screen under Robolectric. Each test starts the app with
 * Launch.browser, puts rows into WEB_TABLE with Launch.insert, opens the screen from the menu, and
 * compares what the lists render with what the table holds. In these tests, local type 0 rows are
 * bookmarks and type 1 rows are history. rows() turns a ListView into one string by inflating
 * every adapter row. titles() reads the table back, so the UI and the database can be checked
 * against each other after edits. The tests always insert rows before opening the screen.
 */
package com.garlelix.browser;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlelix.browser.adapters.ExpandAdapter_HisList;
import com.garlelix.browser.view.HistoryListLinearLayout1;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavHistoryTest {

	/** Menu, then its first item "书签/历史". */
	static FAVHistoryActivity open(BrowserActivity b) {
		// Menu entry 0 is the bookmark/history cell; next asserts that the started intent targets
		// FAVHistoryActivity and then builds that activity.
		Launch.menu(b, 0);
		return Launch.next(b, FAVHistoryActivity.class);
	}

	/** The rows as shown: "[header]" or the entry's title, "+" where its check box shows. */
	static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView is called with a null convertView at every position, so each row is freshly
			// inflated and rows beyond the visible area are covered as well.
			View row = list.getAdapter().getView(i, null, list);
			View header = row.findViewById(R.id.his_day_layout);
			// A row counts as a day header only when its his_day_layout exists and is visible;
			// bookmark rows have no such view, so header is null for them.
			if (header != null && header.getVisibility() == View.VISIBLE) {
				s.append('[').append(((TextView) row.findViewById(R.id.his_day)).getText()).append(']');
			} else {
				// A non-null header view means the history row layout, whose title is
				// url_his_title; bookmark rows keep their title in url_fav_title.
				TextView title = (TextView) row.findViewById(header != null ? R.id.url_his_title : R.id.url_fav_title);
				s.append(title.getText());
			}
			// Each row is followed by "+ " if its check box is visible and by a single space
			// otherwise. For example, three bookmarks in edit mode give "b1+ b2+ b3+ " before the
			// trim.
			s.append(row.findViewById(R.id.checkbox_img).getVisibility() == View.VISIBLE ? "+ " : " ");
		}
		// trim removes the last separator, so an empty adapter yields "".
		return s.toString().trim();
	}

	static String titles(int localType) {
		// One title per row, in _id order (insertion order), joined by spaces; no rows give "".
		return Launch.rows("SELECT WEB_TITLE FROM WEB_TABLE WHERE WEB_LOCALTYPE = ? ORDER BY _id", String.valueOf(localType));
	}

	/** Local midnight that many days ago. */
	static long midnight(int daysAgo) {
		// The time fields are cleared before days are subtracted, so midnight(0) is today's 00:00
		// and midnight(1) is yesterday's 00:00 in the default time zone. midnight(n) - 60000 is
		// 23:59 on the day n+1 days ago.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return c.getTimeInMillis();
	}

	@Test
	public void historyEntriesLandUnderTheirDays() throws Exception {
		BrowserActivity b = Launch.browser();
		// by calendar day, not by 24 hours: a minute before midnight is yesterday
		Launch.insert("d1", "http://d1.example/", 1, midnight(0) - 60000, null);
		// Rows go in as d1, d30, d8, d0, d7, d2, yet the expected string runs newest first (d2
		// before d7), so the list is ordered by WEB_CREATTIME and not by _id.
		Launch.insert("d30", "http://d30.example/", 1, midnight(30), null);
		// d8 is 23:59 eight days ago and d7 is 23:59 seven days ago; the assertion puts d7 under
		// 本周 and d8 under 更早.
		Launch.insert("d8", "http://d8.example/", 1, midnight(7) - 60000, null);
		Launch.insert("d0", "http://d0.example/", 1, midnight(0), null);
		Launch.insert("d7", "http://d7.example/", 1, midnight(6) - 60000, null);
		Launch.insert("d2", "http://d2.example/", 1, midnight(2), null);
		// The local type 0 row must not appear anywhere in the history list.
		Launch.insert("fav", "http://fav.example/", 0, midnight(0), null);
		FAVHistoryActivity f = open(b);
		assertEquals("[今天] d0 [昨天] d1 [本周] d2 d7 [更早] d8 d30", rows((ListView) f.findViewById(R.id.his_listview)));
	}

	@Test
	public void expandableHistoryGroupsEntriesByDay() throws Exception {
		BrowserActivity b = Launch.browser();
		Launch.insert("d1", "http://d1.example/", 1, midnight(0) - 60000, null);
		Launch.insert("d0", "http://d0.example/", 1, midnight(0), null);
		Launch.insert("d30", "http://d30.example/", 1, midnight(30), null);
		// The view itself is thrown away; the test reads the static adapter_HISlist that the
		// constructor leaves filled.
		new HistoryListLinearLayout1(b);
		ExpandAdapter_HisList groups = HistoryListLinearLayout1.adapter_HISlist;
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < groups.getGroupCount(); i++) {
			s.append(groups.getGroup(i).getWeb_title());
			for (int j = 0; j < groups.getChildrenCount(i); j++) {
				s.append(' ').append(groups.getChild(i, j).getWeb_title());
			}
			s.append(' ');
		}
		// 本周 is listed with no children, so a day group stays even when it holds no entries.
		assertEquals("今天 d0 昨天 d1 本周 更早 d30", s.toString().trim());
	}

	@Test
	public void tabsAndSwipingSwitchPagesAndIndicators() throws Exception {
		FAVHistoryActivity f = open(Launch.browser());
		// "page fav-indicator history-indicator", 0 visible, 4 invisible
		assertEquals("0 0 4", state(f));
		f.favhistor_vpage.setCurrentItem(1);
		// The assertion is read only after queued main-looper work has run.
		Launch.idle();
		assertEquals("1 4 0", state(f));
		// No idle is needed after the tab clicks, so the page and the indicators switch within the
		// click itself.
		f.findViewById(R.id.favhistor_fav_layout).performClick();
		assertEquals("0 0 4", state(f));
		f.findViewById(R.id.favhistor_histor_layout).performClick();
		assertEquals("1 4 0", state(f));
	}

	static String state(FAVHistoryActivity f) {
		return f.favhistor_vpage.getCurrentItem() + " " + f.favhistor_fav.getVisibility() + " " + f.favhistor_histor.getVisibility();
	}

	@Test
	public void editSelectDeleteAndClear() throws Exception {
		BrowserActivity b = Launch.browser();
		long now = System.currentTimeMillis();
		Launch.insert("b1", "http://b1.example/", 0, now, null);
		Launch.insert("b2", "http://b2.example/", 0, now, null);
		Launch.insert("b3", "http://b3.example/", 0, now, null);
		Launch.insert("h0", "http://h0.example/", 1, now, null);
		FAVHistoryActivity f = open(b);
		ListView list = (ListView) f.findViewById(R.id.fav_listview);
		TextView sure = (TextView) f.findViewById(R.id.tv_sure);
		TextView clear = (TextView) f.findViewById(R.id.tv_clear);

		// Entering edit mode relabels the buttons to 删除 and 完成 and shows every bookmark's check
		// box.
		sure.performClick();
		assertEquals("删除 完成 b1+ b2+ b3+", sure.getText() + " " + clear.getText() + " " + rows(list));
		// Taps 0, 1, 1, 2 leave b1 and b3 selected.
		HomePagesTest.tap(list, 0);
		HomePagesTest.tap(list, 1);
		HomePagesTest.tap(list, 1); // selected and unselected again
		HomePagesTest.tap(list, 2);
		// The delete label turns red once at least one row is selected.
		assertEquals(Color.RED, sure.getCurrentTextColor());
		sure.performClick();
		// Only b2 remains, and its "+" shows the screen is still in edit mode; the table agrees.
		assertEquals("b2+", rows(list));
		assertEquals("b2", titles(0));

		clear.performClick(); // "完成" leaves edit mode
		assertEquals("编辑 清空 b2", sure.getText() + " " + clear.getText() + " " + rows(list));
		// Outside edit mode, tv_clear asks for confirmation in a dialog; pressing its positive
		// button leaves both the list and the table holding b2.
		clear.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 取消
		Launch.idle();
		assertEquals("b2 b2", rows(list) + " " + titles(0));
		clear.performClick();
		// The neutral button clears all bookmarks from the list and the table, while the history
		// row h0 remains.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 确定
		Launch.idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("", titles(0));
		assertEquals("h0", titles(1));
	}
}
