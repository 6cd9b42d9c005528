/*
 * Wraps two server calls made through Connection.doPost. Each call has its own Handler that parses
 * the decoded JSON reply before it notifies the caller's handler. get_site replaces the locally
 * stored server sites in WEB_TABLE, which are marked by WEB_LOCALTYPE 1000. update_version turns
 * the version reply into a BeanVersion. In both calls, a result other than "0" shows the server's
 * msg as a toast and a parse error is only logged; in neither case is the caller's handler told.
 */
package com.garlelix.browser.httputil;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garlelix.browser.bean.BeanVersion;
import com.garlelix.browser.util.MLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientUtil {
	public final static String OS = "os";
	public final static String MSG = "msg";
	public final static String VERSION = "ver";
	public final static String DATA = "data";
	public final static String RESULT = "result";
	public final static String RESPONSEBODY = "responseBody";
	public final static String PUTURL = "url";

	public static final String get_site = "/get_site";
	public static final String update_version = "/update_version";
	public static final String NEWVERSION = "new_ver";
	public static final String CONTENT = "content";
	public static final String FORCED = "forced";

	public static void get_site(final Context context, final Handler handler,
			String parm) {
		JSONObject obj = new JSONObject();
		// The request body is an empty JSON object. The inner Handler is created on the calling
		// thread and runs handleMessage on that thread's Looper, so get_site must be called from a
		// thread that has one.
		Connection.getInstance().doPost(obj, get_site, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Message msgs = handler.obtainMessage();
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());

					String result = obj.getString(RESULT);
					String data = obj.getString(DATA);
					if ("0".equals(result)) {
						MSQLiteOpenHelper helper = new MSQLiteOpenHelper(
								context);
						SQLiteDatabase db = helper.getWritableDatabase();
						// Only rows with WEB_LOCALTYPE 1000 are deleted, and the new rows get the
						// same marker, so each success replaces the previous server list while all
						// other rows are kept.
						db.delete(helper.TABLE_NAME, " WEB_LOCALTYPE = 1000",
								null);

						// data is itself a JSON array string. A missing key, or a url_type or
						// url_parent_id that is not an integer, throws JSONException and stops the
						// loop.
						JSONArray array = new JSONArray(data);
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj1 = (JSONObject) array.get(i);
							String url_id = obj1.getString("url_id");
							String url_title = obj1.getString("url_title");
							String url_site = obj1.getString("url_site");
							String url_logo = obj1.getString("url_logo");
							int url_type = obj1.getInt("url_type");
							int url_parent_id = obj1.getInt("url_parent_id");
							ContentValues values = new ContentValues();
							values.put("WEB_ID", url_id);
							values.put("WEB_TITLE", url_title);
							values.put("WEB_URL", url_site);
							values.put("WEB_TYPE", url_type);
							values.put("WEB_LOCALTYPE", 1000);
							values.put("WEB_LOGO", url_logo);
							values.put("WEB_PARENTID", url_parent_id);
							db.insert(helper.TABLE_NAME, null, values);

						}

						db.close();
						// The message carries no object; it only signals that the table was
						// refreshed.
						handler.sendMessage(msgs);
					} else {
						Toast.makeText(context, obj.getString(MSG), Toast.LENGTH_SHORT) .show();
					}

				} catch (JSONException e) {
					MLog.d("解析异常");
					e.printStackTrace();
				}
			}
		});
	}

	public static void update_version(final Context context,
			final Handler handler, String ver, String os) {
		JSONObject parm = new JSONObject();
		try {
			parm.put(VERSION, ver);
			parm.put(OS, os);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Connection.getInstance().doPost(parm, update_version, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {

					JSONObject obj = new JSONObject(msg.obj.toString());
					String result = obj.getString(RESULT);
					// msg and data are read before result is checked, so a reply lacking either
					// one is treated as a parse error even when result is "0".
					String backmsg = obj.getString(MSG);
					String backdata = obj.getString(DATA);
					if ("0".equals(result)) {
						JSONObject obj1 = new JSONObject(backdata);
						String version = obj1.getString(NEWVERSION);

						String content = obj1.getString(CONTENT);
						// 下载地址
						String url = obj1.getString(PUTURL);
						String forced = obj1.getString(FORCED);
						BeanVersion beanVer = new BeanVersion();
						beanVer.setNew_ver(version);
						beanVer.setContent(content);
						beanVer.setUrl(url);
						beanVer.setForced(forced);
						Message msg1 = handler.obtainMessage();
						msg1.obj = beanVer;
						handler.sendMessage(msg1);
					} else {
						Toast.makeText(context, backmsg, Toast.LENGTH_SHORT)
								.show();

					}
				} catch (JSONException e) {
					MLog.d("解析异常");
					e.printStackTrace();
				} catch (Exception e) {
					MLog.d("解析异常");
					e.printStackTrace();
				}
			}
		});
	}

}
