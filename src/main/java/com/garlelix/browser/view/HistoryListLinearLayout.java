/*
 * Loads browsing history (WEB_TABLE rows with WEB_LOCALTYPE "1", newest id first) and shows it as
 * one flat list split by section headers. Each record is sorted by local calendar day into one of
 * four static header WebInfos: today, yesterday, this week and earlier. The non-empty sections are
 * then flattened into arrayList, each header followed by its records. Taps on headers are ignored.
 * Other taps either return the URL to the host activity or, when eidtState is non-zero, toggle
 * selection into deleList as in the favourites list. The lists, adapter and flags are static and
 * shared with the host.
 */
package com.garlelix.browser.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlelix.browser.BrowserActivity;
import com.garlelix.browser.MainApplication;
import com.garlelix.browser.R;
import com.garlelix.browser.adapters.ListAdapter_mHISlist;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.httputil.MSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.TimeZone;

public class HistoryListLinearLayout extends LinearLayout implements
		AdapterView.OnItemClickListener {
	Activity context;
	ListView his_listview;
	public static ListAdapter_mHISlist adapter_HISlist;
	public static ArrayList<WebInfo> arrayList = new ArrayList<WebInfo>();
	/**
	 * Built once when the class loads and reused by every instance. Only the headers' child lists
	 * are cleared on reload.
	 */
	public static ArrayList<WebInfo> tempList = new ArrayList<WebInfo>();
	static String[] data = { "今天", "昨天", "本周", "更早" };
	MSQLiteOpenHelper sqLiteOpenHelper;
	SQLiteDatabase database;
	SharedPreferences preferences;
	public static int eidtState = 0;
	public static ArrayList<Integer> deleList = new ArrayList<Integer>();

	static {
		for (int i = 0; i < data.length; i++) {
			WebInfo webInfo = new WebInfo();
			webInfo.setWeb_title(data[i]);
			webInfo.setArrayList(new ArrayList<WebInfo>());
			tempList.add(webInfo);
		}
	}

	/**
	 * Returns the position of the header in the flat list, or 0 when that section is empty and so
	 * left out. This works because position 0 is always a header whenever the list has any rows,
	 * so mapping "missing" to 0 cannot hide a real record.
	 */
	public static int getIntDay() {
		int a = arrayList.indexOf(tempList.get(0));
		if (a <= 0)
			a = 0;
		return a;
	}

	public static int getIntTemo() {
		int a = arrayList.indexOf(tempList.get(1));
		if (a <= 0)
			a = 0;
		return a;
	}

	public static int getIntLat() {
		int a = arrayList.indexOf(tempList.get(2));
		if (a <= 0)
			a = 0;
		return a;
	}

	public static int getIntMor() {
		int a = arrayList.indexOf(tempList.get(3));
		if (a <= 0)
			a = 0;
		return a;
	}

	public HistoryListLinearLayout(Activity mContext) {
		super(mContext);
		context = mContext;
		LayoutInflater factory = LayoutInflater.from(context);
		factory.inflate(R.layout.layout_hislist, this);
		sqLiteOpenHelper = new MSQLiteOpenHelper(context);
		database = sqLiteOpenHelper.getWritableDatabase();
		preferences = MainApplication.preferences;
		his_listview = (ListView) findViewById(R.id.his_listview);

		// 连接数据库查看历史记录
		Cursor hotWebCursor = database.query("WEB_TABLE",
				new String[] { "*" }, "WEB_LOCALTYPE = ? ",
				new String[] { "1" }, null, null,
				"_id desc");
		// The child lists live in static headers, so they must be emptied first or a second
		// construction would show every record twice.
		for (int i = 0; i < tempList.size(); i++)
			tempList.get(i).getArrayList().clear();
		arrayList.clear();
		while (hotWebCursor.moveToNext()) {

			WebInfo webInfo = new WebInfo();
			webInfo.setWeb_url(hotWebCursor.getString(hotWebCursor
					.getColumnIndex("WEB_URL")));
			webInfo.setWeb_title(hotWebCursor.getString(hotWebCursor
					.getColumnIndex("WEB_TITLE")));
			webInfo.setWeb_logo(hotWebCursor.getString(hotWebCursor
					.getColumnIndex("WEB_LOGO")));
			webInfo.setWeb_creattime(hotWebCursor.getLong(hotWebCursor
					.getColumnIndex("WEB_CREATTIME")));
			webInfo.setWEB_ID(hotWebCursor.getInt(hotWebCursor
					.getColumnIndex("_id")));
			webInfo.setHide(false);
			webInfo.setCheck(false);
			long count;

			long today = System.currentTimeMillis();
			long data = hotWebCursor.getLong(hotWebCursor
					.getColumnIndex("WEB_CREATTIME"));
			// count is the number of local days between the two, so that month and year ends count
			// right. 0 goes to the first bucket and 1 to the second. Values 2 to 7 go to the third.
			// Everything else, including negative values, goes to the last.
			count = (today + TimeZone.getDefault().getOffset(today)) / 86400000
					- (data + TimeZone.getDefault().getOffset(data)) / 86400000;
			// Example: with a visit at 23:30 yesterday and now 00:10 local time, the two local day
			// numbers differ by 1, so the visit goes under the second header even though only 40
			// minutes passed.
			if (count == 0) {
				tempList.get(0).getArrayList().add(webInfo);
			} else if (count == 1) {
				tempList.get(1).getArrayList().add(webInfo);
			} else if (1 < count && count < 8) {
				tempList.get(2).getArrayList().add(webInfo);
			} else {
				tempList.get(3).getArrayList().add(webInfo);
			}

		}
		hotWebCursor.close();
		database.close();

		// Empty sections are skipped. Example: with section sizes 2, 0, 3, 0 the list is [today
		// header, a, b, this-week header, c, d, e], the headers sit at 0 and 3, and the yesterday
		// and earlier getters return 0.
		for (int i = 0; i < tempList.size(); i++) {

			if (tempList.get(i).getArrayList().size() > 0) {
				arrayList.add(tempList.get(i));
				arrayList.addAll(tempList.get(i).getArrayList());
			}
		}
		adapter_HISlist = new ListAdapter_mHISlist(mContext, null, arrayList);
		his_listview.setAdapter(adapter_HISlist);
		his_listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows carry no URL, so a tap on one does nothing in either mode.
		if (position == getIntDay() || position == getIntTemo()
				|| position == getIntLat() || position == getIntMor())
			return;
		if (eidtState == 0) {
			Intent intent = new Intent();
			intent.putExtra("url", arrayList.get(position).getWeb_url());
			context.setResult(BrowserActivity.FAVHISTORY_RESULTCODE, intent);
			context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			context.finish();
		} else {
			if (arrayList.get(position).isCheck()) {
				arrayList.get(position).setCheck(false);
				// Positions are indexes into the flat list that includes headers, and the Integer
				// cast removes by value.
				deleList.remove((Integer) position);
			} else {
				arrayList.get(position).setCheck(true);
				deleList.add((Integer) position);
			}
			if (deleList.size() > 0) {
				((TextView) context.findViewById(R.id.tv_sure))
						.setTextColor(Color.RED);
			} else {
				((TextView) context.findViewById(R.id.tv_sure))
						.setTextColor(Color.GRAY);
			}
			adapter_HISlist.notifyDataSetChanged();
		}
	}

}
