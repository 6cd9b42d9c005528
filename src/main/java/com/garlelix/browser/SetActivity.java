package com.garlelix.browser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelix.browser.bean.BeanVersion;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.httputil.HttpClientUtil;
import com.garlelix.browser.httputil.MSQLiteOpenHelper;
import com.garlelix.browser.util.Constants;
import com.garlelix.browser.util.PicDecodeFile;
import com.garlelix.browser.util.Util;
import com.garlelix.browser.view.UpdataDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Every listener registered in onCreate is this instance, so all taps arrive in onClick below.
 */
public class SetActivity extends MainActivity {

	RelativeLayout about_layout;
	RelativeLayout update_layout;
	RelativeLayout restore_layout;
	RelativeLayout clear_cache_layout;
	RelativeLayout se_layout;
	RelativeLayout textsize;
	RelativeLayout skin_layout;
	RelativeLayout search;

	/** 网页图片 **/
	TextView webview_picsize_normal;
	TextView webview_picsize_small;
	TextView webview_picsize_large;

	/** 开关按钮 **/
	RelativeLayout switch_button_layout;
	TextView switch_bottom;
	TextView switch_on;
	TextView switch_off;

	ArrayList<WebInfo> arrayList;

	SharedPreferences preferences;
	int search_mode;
	int gesture_mode;
	int text_mode;
	int pic_mode;
	int skin_mode;
	String skin_name;
	/**
	 * Request code used only when starting SkinActivity.
	 */
	final int SKIN_REQUESTCODE = 1;
	/**
	 * Despite its name, this is passed as the request code when starting SetFontActivity and
	 * SetSearchActivity.
	 */
	public final static int SKIN_RESULTCODE = 2;
	private RelativeLayout parentview;

	/**
	 * Assigned to the newest instance in onCreate.
	 */
	public static SetActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		activity = this;
		((TextView) findViewById(R.id.title_msg)).setText("设置");
		findViewById(R.id.title_fvn).setVisibility(View.GONE);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.tv_sure).setOnClickListener(this);

		MSQLiteOpenHelper sqLiteOpenHelper = new MSQLiteOpenHelper(this);
		// This readable database is either replaced below or used for the engine query; in both
		// cases it is closed before onCreate continues.
		SQLiteDatabase database = sqLiteOpenHelper.getReadableDatabase();

		/** 网页图片 **/
		webview_picsize_normal = (TextView) findViewById(R.id.webview_picsize_normal);
		webview_picsize_small = (TextView) findViewById(R.id.webview_picsize_small);
		webview_picsize_large = (TextView) findViewById(R.id.webview_picsize_large);

		about_layout = (RelativeLayout) findViewById(R.id.about_layout);
		update_layout = (RelativeLayout) findViewById(R.id.update_layout);
		restore_layout = (RelativeLayout) findViewById(R.id.restore_layout);
		textsize = (RelativeLayout) findViewById(R.id.textsize);
		clear_cache_layout = (RelativeLayout) findViewById(R.id.clear_cache_layout);

		/*** 开关按钮 ***/
		switch_button_layout = (RelativeLayout) findViewById(R.id.switch_button_layout);
		switch_bottom = (TextView) findViewById(R.id.switch_bottom);
		switch_on = (TextView) findViewById(R.id.switch_on);
		switch_off = (TextView) findViewById(R.id.switch_off);

		se_layout = (RelativeLayout) findViewById(R.id.se_layout);
		// When db_mode is 0 and the file WEB_DB exists, Util.readDb("WEB_DB") replaces the
		// helper's readable database, which is closed, for the search-engine lookup below.
		if (MainApplication.preferences.getInt("db_mode", 0) == 0 && new File(Constants.FILEROOT + "WEB_DB").exists()) {
			database.close();
			database = Util.readDb("WEB_DB");
		}
		// 读取 search:// 目录下的搜索引擎列表
		Cursor cursor = database.query("WEB_TABLE", new String[] { "WEB_ID" }, "WEB_URL LIKE \"search://\"", null, null, null, null);
		if (cursor.moveToNext()) {
			String WEB_ID = cursor.getString(cursor.getColumnIndex("WEB_ID"));
			// Children of that row are the engines. WEB_ID is concatenated into the selection
			// as-is, so it must be a value SQL accepts after "WEB_PARENTID = ".
			Cursor childCursor = database.query("WEB_TABLE", new String[] { "WEB_URL", "WEB_TITLE" }, "WEB_PARENTID = " + WEB_ID, null, null, null, null);
			// Cleared so the list holds only this query's engines, in the order the cursor returns
			// them; that position is the index that search_mode refers to.
			arrayList1.clear();
			while (childCursor.moveToNext()) {
				WebInfo webInfo = new WebInfo();
				webInfo.setWeb_title(childCursor.getString(childCursor.getColumnIndex("WEB_TITLE")));
				// Appending %s turns each stored URL into a template, e.g. "…?q=" becomes
				// "…?q=%s", ready for the query text to be substituted.
				webInfo.setWeb_url(childCursor.getString(childCursor.getColumnIndex("WEB_URL")) + "%s");
				arrayList1.add(webInfo);
			}
			childCursor.close();
		}
		cursor.close();
		// Closes whichever database was queried, the helper's or the one returned by Util.readDb.
		database.close();

		skin_layout = (RelativeLayout) findViewById(R.id.skin_layout);
		skin_msg = (TextView) findViewById(R.id.skin_msg);

		clear_cache_layout.setOnClickListener(this);
		about_layout.setOnClickListener(this);
		update_layout.setOnClickListener(this);
		restore_layout.setOnClickListener(this);
		textsize.setOnClickListener(this);
		/** 网页图片 **/
		webview_picsize_normal.setOnClickListener(this);
		webview_picsize_small.setOnClickListener(this);
		webview_picsize_large.setOnClickListener(this);

		/** 开关 **/
		switch_button_layout.setOnClickListener(this);

		se_layout.setOnClickListener(this);
		skin_layout.setOnClickListener(this);

		// Keeps the application's shared webInfoList, the same list that setTextSize walks.
		arrayList = MainApplication.getAppContext().webInfoList;
		preferences = getSharedPreferences("Browser", MODE_PRIVATE);
		gesture_mode = preferences.getInt("gesture_mode", 0);
		search_mode = preferences.getInt("search_mode", 0);
		// Defaults when unset: text_mode 1, pic_mode 100 (large highlighted), skin_mode 1,
		// skin_name "skin_default.jpg".
		text_mode = preferences.getInt("text_mode", 1);
		pic_mode = preferences.getInt("pic_mode", 100);
		skin_mode = preferences.getInt("skin_mode", 1);
		skin_name = preferences.getString("skin_name", "skin_default.jpg");

		parentview = (RelativeLayout) findViewById(R.id.parentview);
		parentview.setBackgroundDrawable(MainApplication.blurredBg);
		// The setters commit the values just read back to preferences and paint the views.
		// setSearchMode must run after arrayList1 is filled, or it stores the fallback URL.
		setPicSize(pic_mode);
		setGestureMode(gesture_mode);
		setSearchMode(search_mode);
		setSkinMode(skin_mode, skin_name);

	}

	/**
	 * Assigned in onCreate before setSkinMode first reads it.
	 */
	TextView skin_msg;

	/** 设置皮肤类型 **/
	private void setSkinMode(int mode, String msg) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("skin_mode", mode);
		editor.putString("skin_name", msg);
		editor.commit();
		skin_msg.setText(msg.split("\\.")[0]);

	}

	/** 设置默认搜索引擎 **/
	private void setSearchMode(int mode) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("search_mode", mode);
		// With no engine loaded at mode, the fixed default template is stored.
		editor.putString("search_url", arrayList1.size() > mode ? arrayList1.get(mode).getWeb_url() : "http://www.baidu.com/s?wd=%s");
		editor.commit();
		search_mode = preferences.getInt("search_mode", 0);
	}

	/***
	 * 切换手势
	 **/
	private void setGestureMode(int mode) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("gesture_mode", mode);
		editor.commit();
		// Values other than 0 or 1 are still committed but leave the switch graphics as they were.
		switch (mode) {
		case 0:// 关
			switch_bottom.setBackgroundResource(R.drawable.switch_button_off);
			switch_on.setVisibility(View.GONE);
			switch_off.setVisibility(View.VISIBLE);
			break;
		case 1:// 开
			switch_bottom.setBackgroundResource(R.drawable.switch_button_on);
			switch_on.setVisibility(View.VISIBLE);
			switch_off.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		gesture_mode = preferences.getInt("gesture_mode", 0);
	}

	/** 设置网页图片 **/
	private void setPicSize(int mode) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("pic_mode", mode);
		editor.commit();
		switch (mode) {
		case 100:
			webview_picsize_normal.setTextColor(Color.BLACK);
			webview_picsize_small.setTextColor(Color.BLACK);
			webview_picsize_large.setTextColor(Color.BLUE);
			break;
		case 50:
			webview_picsize_normal.setTextColor(Color.BLUE);
			webview_picsize_small.setTextColor(Color.BLACK);
			webview_picsize_large.setTextColor(Color.BLACK);
			break;
		case 10:
			webview_picsize_normal.setTextColor(Color.BLACK);
			webview_picsize_small.setTextColor(Color.BLUE);
			webview_picsize_large.setTextColor(Color.BLACK);
			break;

		default:
			break;
		}
		// The field is refreshed from what was just committed.
		pic_mode = preferences.getInt("pic_mode", 100);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_sure:
		case R.id.title_back:
			finish();
			break;
		case R.id.textsize:
			intent = new Intent(SetActivity.this, SetFontActivity.class);
			startActivityForResult(intent, SKIN_RESULTCODE);
			break;
		case R.id.webview_picsize_small:
			setPicSize(10);
			break;
		case R.id.webview_picsize_normal:
			setPicSize(50);
			break;
		case R.id.webview_picsize_large:
			setPicSize(100);
			break;
		case R.id.switch_button_layout:
			// Flips between 0 and 1; any other stored gesture_mode makes the tap do nothing.
			switch (gesture_mode) {
			case 0:
				setGestureMode(1);
				break;
			case 1:
				setGestureMode(0);
				break;

			default:
				break;
			}
			break;
		case R.id.se_layout:
			intent = new Intent(SetActivity.this, SetSearchActivity.class);
			startActivityForResult(intent, SKIN_RESULTCODE);
			break;
		case R.id.skin_layout:
			intent = new Intent(SetActivity.this, SkinActivity.class);
			startActivityForResult(intent, SKIN_REQUESTCODE);
			break;
		case R.id.clear_cache_layout:
			MainApplication.getAppContext().clearWebViewCache();
			Toast.makeText(SetActivity.this, "已清除", 2000).show();
			break;
		case R.id.restore_layout:
			// The application-level restore runs first, so the fields below are re-read from
			// whatever it left in preferences before the views are repainted.
			MainApplication.getAppContext().restoreDefule();
			Toast.makeText(SetActivity.this, "已恢复", 2000).show();

			search_mode = preferences.getInt("search_mode", 0);
			text_mode = preferences.getInt("text_mode", 1);
			pic_mode = preferences.getInt("pic_mode", 100);
			skin_mode = preferences.getInt("skin_mode", 1);
			skin_name = preferences.getString("skin_name", "skin_default.jpg");

			setPicSize(pic_mode);
			setSkinMode(skin_mode, skin_name);

			// Both backgrounds are rebuilt from the restored preferences before this screen's
			// background is set to the new blurred one.
			MainApplication.bg = new BitmapDrawable(getResources(), PicDecodeFile.getPreferencesBg());
			MainApplication.blurredBg = new BitmapDrawable(getResources(), PicDecodeFile.getPreferencesBgBlurred());
			parentview.setBackgroundDrawable(MainApplication.blurredBg);

			// Notifies BrowserActivity through its handler; this requires BrowserActivity.activity
			// to be set at this point.
			BrowserActivity.activity.handler.sendEmptyMessage(0);
			break;
		case R.id.about_layout:
			intent = new Intent(SetActivity.this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.update_layout:
			// Sends this app's version name and "android" to HttpClientUtil.update_version. The
			// handler given to it casts msg.obj to BeanVersion and shows an UpdataDialog built
			// from its fields, passing itself to the dialog as well.
			HttpClientUtil.update_version(SetActivity.this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					UpdataDialog dialog = new UpdataDialog(SetActivity.this, this);
					BeanVersion beanVer = (BeanVersion) msg.obj;
					dialog.init(SetActivity.this, beanVer.getNew_ver(), beanVer.getContent(), beanVer.getUrl(), beanVer.getForced());
					dialog.show();
				}
			}, Util.getVersionName(SetActivity.this), "android");
			break;
		default:
			break;
		}
	};

	/**
	 * Repaints from MainApplication.blurredBg and takes the new skin name from the message bundle
	 * key "skin_mode" (default ""), keeping the current skin_mode number.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			parentview.setBackgroundDrawable(MainApplication.blurredBg);
			setSkinMode(skin_mode, msg.getData().getString("skin_mode", ""));
		};
	};

	/**
	 * Created with the instance, so it is non-null when onCreate clears and refills it.
	 */
	ArrayList<WebInfo> arrayList1 = new ArrayList<WebInfo>();
	String search_url = "www.baidu.com";

	/**
	 * Applies the size to every WebView in the shared list, skipping null entries and entries
	 * without a WebView.
	 */
	private void setTextSize(WebSettings.TextSize v) {
		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i) != null && arrayList.get(i).getWebView() != null)
				arrayList.get(i).getWebView().getSettings().setTextSize(v);
		}

	}

}
