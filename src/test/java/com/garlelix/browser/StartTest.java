package com.garlelix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.garlelix.browser.util.Constants;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void firstLaunchSetsUpSkinsAndSites() throws Exception {
		BrowserActivity browser = Launch.browser();
		Cursor c = Launch.db().query("TABLE_SKIN", new String[] { "name", "checked" }, null, null, null, null, "id");
		StringBuilder names = new StringBuilder();
		while (c.moveToNext()) {
			names.append(c.getString(0)).append(c.getInt(1)).append(' ');
		}
		c.close();
		assertEquals("skin_blue.jpg0 skin_default.jpg0 skin_green.jpg0 ", names.toString());
		assertTrue(new File(Constants.BGFILEDIR + "skin_green.jpg").exists());
		System.out.println("FILEROOT " + Constants.FILEROOT);
		assertTrue(browser.homepage.homepage.getAdapter().getCount() > 1);
	}
}
