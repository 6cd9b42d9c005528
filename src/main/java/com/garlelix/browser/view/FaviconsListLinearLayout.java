/*
 * Shows a list of saved pages, the WEB_TABLE rows whose WEB_LOCALTYPE is "0", and handles taps on
 * them. In normal mode (eidtState 0) a tap returns the page URL to the host activity and finishes
 * it. In edit mode a tap toggles the row's check mark and records its position in deleList. The
 * list, adapter, mode flag and selection are static, so the host activity can read and change
 * them, and each new instance reloads the shared list.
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
import com.garlelix.browser.adapters.ListAdapter_FAVlist;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.httputil.MSQLiteOpenHelper;

import java.util.ArrayList;

public class FaviconsListLinearLayout extends LinearLayout implements
		AdapterView.OnItemClickListener {
	Activity context;
	ListView fav_listview;
	/**
	 * Static, so the host can refresh the list after deleting the rows whose positions are in
	 * deleList.
	 */
	public static ListAdapter_FAVlist adapter_FAVlist;
	public static ArrayList<WebInfo> arrayList = new ArrayList<WebInfo>();
	MSQLiteOpenHelper sqLiteOpenHelper;
	SQLiteDatabase database;
	SharedPreferences preferences;
	public static int eidtState = 0;
	/**
	 * Holds list positions, not row ids, so entries point at the wrong rows if arrayList changes
	 * order or length.
	 */
	public static ArrayList<Integer> deleList = new ArrayList<Integer>();

	public FaviconsListLinearLayout(Activity mContext) {
		super(mContext);
		context = mContext;
		LayoutInflater factory = LayoutInflater.from(context);
		factory.inflate(R.layout.layout_favlist, this);
		sqLiteOpenHelper = new MSQLiteOpenHelper(context);
		database = sqLiteOpenHelper.getWritableDatabase();
		preferences = MainApplication.preferences;
		Cursor webCursor = database.query("WEB_TABLE",
				new String[] { "*" }, "WEB_LOCALTYPE = ?",
				new String[] { "0" }, null, null, null);
		// The static list is cleared before loading so repeated construction does not duplicate
		// rows.
		arrayList.clear();
		while (webCursor.moveToNext()) {
			WebInfo hotWebInfo = new WebInfo();
			hotWebInfo.setWEB_ID(webCursor.getInt(webCursor
					.getColumnIndex("_id")));
			hotWebInfo.setWeb_title(webCursor.getString(webCursor
					.getColumnIndex("WEB_TITLE")));
			hotWebInfo.setWeb_url(webCursor.getString(webCursor
					.getColumnIndex("WEB_URL")));
			hotWebInfo.setHide(false);
			hotWebInfo.setCheck(false);
			arrayList.add(hotWebInfo);
		}
		webCursor.close();
		// The rows are copied into WebInfo objects first, so the database can be closed before the
		// adapter reads them.
		database.close();
		fav_listview = (ListView) findViewById(R.id.fav_listview);
		adapter_FAVlist=new ListAdapter_FAVlist(context, null, arrayList);
		fav_listview.setAdapter(adapter_FAVlist);
		fav_listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (eidtState == 0) {
			Intent intent=new Intent();
			intent.putExtra("url", arrayList.get(position).getWeb_url());
			// The URL goes back to the activity that started the host, under
			// BrowserActivity.FAVHISTORY_RESULTCODE.
			context.setResult(BrowserActivity.FAVHISTORY_RESULTCODE, intent);
			context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			context.finish();
		} else {
			if (arrayList.get(position).isCheck()) {
				arrayList.get(position).setCheck(false);
				// The Integer cast makes remove delete the matching value rather than the element
				// at that index.
				deleList.remove((Integer) position);
			} else {
				arrayList.get(position).setCheck(true);
				deleList.add((Integer) position);
			}
			// tv_sure is found in the host activity's layout, not in this view. It turns red while
			// at least one row is selected and grey when none are.
			if (deleList.size() > 0) {
				((TextView) context.findViewById(R.id.tv_sure))
						.setTextColor(Color.RED);
			} else {
				((TextView) context.findViewById(R.id.tv_sure))
						.setTextColor(Color.GRAY);
			}
			adapter_FAVlist.notifyDataSetChanged();
		}
	}
}
