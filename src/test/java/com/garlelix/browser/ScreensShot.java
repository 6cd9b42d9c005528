package com.garlelix.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupWindow;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensShot {
	static void shot(Activity a, String name) throws Exception {
		Launch.idle();
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream o = new FileOutputStream("/tmp/shots/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
	}
	static void shotView(View v, String name) throws Exception {
		Bitmap b = Bitmap.createBitmap(Math.max(1,v.getWidth()), Math.max(1,v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream o = new FileOutputStream("/tmp/shots/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
	}

	@Test
	public void all() throws Exception {
		BrowserActivity br = Launch.browser();
		ContentValues v = new ContentValues();
		v.put("WEB_TITLE", "示例书签"); v.put("WEB_URL", "http://a.example/"); v.put("WEB_LOCALTYPE", 0);
		Launch.db().insert("WEB_TABLE", null, v);
		v.put("WEB_TITLE", "历史页"); v.put("WEB_URL", "http://h.example/"); v.put("WEB_LOCALTYPE", 1); v.put("WEB_CREATTIME", System.currentTimeMillis());
		Launch.db().insert("WEB_TABLE", null, v);
		br.vPager.setCurrentItem(0, false); Launch.waitFor(() -> true); Thread.sleep(1500); Launch.idle();
		shot(br, "left");
		br.vPager.setCurrentItem(2, false); Launch.idle(); shot(br, "right");
		br.vPager.setCurrentItem(1, false); Launch.idle();
		br.findViewById(R.id.bottombar_day_menu).performClick(); Launch.idle();
		PopupWindow pw = br.popupWindow; shotView(pw.getContentView(), "menu");
		GridView gv = (GridView) pw.getContentView().findViewById(R.id.gvmenu);
		gv.performItemClick(gv.getChildAt(0), 0, 0);
		FAVHistoryActivity fav = Launch.next(br, FAVHistoryActivity.class); shot(fav, "favhistory");
		fav.favhistor_vpage.setCurrentItem(1, false); Launch.idle(); shot(fav, "favhistory_his");
		br.findViewById(R.id.bottombar_day_menu).performClick(); Launch.idle();
		gv = (GridView) br.popupWindow.getContentView().findViewById(R.id.gvmenu);
		gv.performItemClick(gv.getChildAt(1), 1, 1);
		SetActivity set = Launch.next(br, SetActivity.class); shot(set, "set");
		set.findViewById(R.id.textsize).performClick(); shot(Launch.next(set, SetFontActivity.class), "font");
		set.findViewById(R.id.se_layout).performClick(); shot(Launch.next(set, SetSearchActivity.class), "search");
		set.findViewById(R.id.about_layout).performClick(); shot(Launch.next(set, AboutActivity.class), "about");
		set.findViewById(R.id.skin_layout).performClick(); SkinActivity skin = Launch.next(set, SkinActivity.class);
		Thread.sleep(1000); Launch.idle(); Thread.sleep(500); Launch.idle(); shot(skin, "skin");
		Bitmap pic = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888); pic.eraseColor(Color.rgb(200,120,60));
		File f = new File(com.garlelix.browser.util.Constants.FILEROOT + "mine.jpg");
		FileOutputStream o = new FileOutputStream(f); pic.compress(Bitmap.CompressFormat.JPEG, 90, o); o.close();
		Intent clipI = new Intent(skin, ClipImageActivity.class).putExtra(com.garlelix.browser.util.Constants.BGFILEDIR, f.getPath()).putExtra("name", "mine.jpg");
		shot(org.robolectric.Robolectric.buildActivity(ClipImageActivity.class, clipI).setup().get(), "clip");
		br.homepage.homepage.performItemClick(null, br.homepage.arrayList2.size(), 0);
		shot(Launch.next(br, AddDaohangActivity.class), "adddaohang");
		br.loadUrl("http://www.example.com/"); Launch.idle(); shot(br, "page");
		br.findViewById(R.id.bottombar_day_tabs).performClick();
		shot(Launch.next(br, AddNewWindow.class), "windows");
		br.findViewById(R.id.topbar_title).performClick(); Launch.idle(); shot(br, "urlbar");
	}
}
