package com.garlelix.browser;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
		b.findViewById(R.id.bottombar_day_menu).performClick();
		Launch.idle();
		HomePagesTest.tap((GridView) b.popupWindow.getContentView().findViewById(R.id.gvmenu), 0);
		return Launch.next(b, FAVHistoryActivity.class);
	}

	static void insert(String title, int localType, long time) {
		ContentValues values = new ContentValues();
		values.put("WEB_TITLE", title);
		values.put("WEB_URL", "http://" + title + ".example/");
		values.put("WEB_LOCALTYPE", localType);
		values.put("WEB_CREATTIME", time);
		Launch.db().insert("WEB_TABLE", null, values);
	}

	/** The rows as shown: "[header]" or the entry's title, "+" where its check box shows. */
	static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View header = row.findViewById(R.id.his_day_layout);
			if (header != null && header.getVisibility() == View.VISIBLE) {
				s.append('[').append(((TextView) row.findViewById(R.id.his_day)).getText()).append(']');
			} else {
				TextView title = (TextView) row.findViewById(header != null ? R.id.url_his_title : R.id.url_fav_title);
				s.append(title.getText());
			}
			s.append(row.findViewById(R.id.checkbox_img).getVisibility() == View.VISIBLE ? "+ " : " ");
		}
		return s.toString().trim();
	}

	static String titles(int localType) {
		Cursor c = Launch.db().query("WEB_TABLE", new String[] { "WEB_TITLE" }, "WEB_LOCALTYPE = " + localType, null, null, null, "_id");
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			s.append(c.getString(0)).append(' ');
		}
		c.close();
		return s.toString().trim();
	}

	/** Local midnight that many days ago. */
	static long midnight(int daysAgo) {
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
		insert("d1", 1, midnight(0) - 60000);
		insert("d30", 1, midnight(30));
		insert("d8", 1, midnight(7) - 60000);
		insert("d0", 1, midnight(0));
		insert("d7", 1, midnight(6) - 60000);
		insert("d2", 1, midnight(2));
		insert("fav", 0, midnight(0));
		FAVHistoryActivity f = open(b);
		assertEquals("[今天] d0 [昨天] d1 [本周] d2 d7 [更早] d8 d30", rows((ListView) f.findViewById(R.id.his_listview)));
	}

	@Test
	public void tabsAndSwipingSwitchPagesAndIndicators() throws Exception {
		FAVHistoryActivity f = open(Launch.browser());
		// "page fav-indicator history-indicator", 0 visible, 4 invisible
		assertEquals("0 0 4", state(f));
		f.favhistor_vpage.setCurrentItem(1);
		Launch.idle();
		assertEquals("1 4 0", state(f));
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
		insert("b1", 0, now);
		insert("b2", 0, now);
		insert("b3", 0, now);
		insert("h0", 1, now);
		FAVHistoryActivity f = open(b);
		ListView list = (ListView) f.findViewById(R.id.fav_listview);
		TextView sure = (TextView) f.findViewById(R.id.tv_sure);
		TextView clear = (TextView) f.findViewById(R.id.tv_clear);

		sure.performClick();
		assertEquals("删除 完成 b1+ b2+ b3+", sure.getText() + " " + clear.getText() + " " + rows(list));
		HomePagesTest.tap(list, 0);
		HomePagesTest.tap(list, 1);
		HomePagesTest.tap(list, 1); // selected and unselected again
		HomePagesTest.tap(list, 2);
		assertEquals(Color.RED, sure.getCurrentTextColor());
		sure.performClick();
		assertEquals("b2+", rows(list));
		assertEquals("b2", titles(0));

		clear.performClick(); // "完成" leaves edit mode
		assertEquals("编辑 清空 b2", sure.getText() + " " + clear.getText() + " " + rows(list));
		clear.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 取消
		Launch.idle();
		assertEquals("b2 b2", rows(list) + " " + titles(0));
		clear.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 确定
		Launch.idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("", titles(0));
		assertEquals("h0", titles(1));
	}
}
