/*
 * Shows the same history as HistoryListLinearLayout, bucketed by local day into today, yesterday,
 * this week and earlier, but in an ExpandableListView. The four header WebInfos are the groups and
 * their child lists are the rows. The static arrayList always holds all four groups, even empty
 * ones. Tapping a child either returns its URL to the host activity or, in edit mode, toggles it
 * into deleList, which stores child positions within a single group. For that reason, expanding
 * another group or tapping a different group header clears the selection. The adapter is built
 * from the query results, and only then does fillData attach it and wire the listeners.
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelix.browser.BrowserActivity;
import com.garlelix.browser.MainApplication;
import com.garlelix.browser.R;
import com.garlelix.browser.adapters.ExpandAdapter_HisList;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.httputil.MSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.TimeZone;

public class HistoryListLinearLayout1 extends LinearLayout {
	Activity context;
	ExpandableListView his_expandableListView;
	public static ExpandAdapter_HisList adapter_HISlist;
	public static ArrayList<WebInfo> arrayList = new ArrayList<WebInfo>();

	static String[] data = { "今天", "昨天", "本周", "更早" };
	MSQLiteOpenHelper sqLiteOpenHelper;
	SQLiteDatabase database;
	SharedPreferences preferences;
	public static int eidtState = 0;
	/**
	 * The group whose children deleList currently refers to; -1 before any group header is tapped.
	 */
	public static int groupid = -1;
	/**
	 * Child positions are only unique within one group, which is why every switch of group clears
	 * this list.
	 */
	public static ArrayList<Integer> deleList = new ArrayList<Integer>();

	static {
		for (int i = 0; i < data.length; i++) {
			WebInfo webInfo = new WebInfo();
			webInfo.setWeb_title(data[i]);
			webInfo.setArrayList(new ArrayList<WebInfo>());
			arrayList.add(webInfo);
		}
	}

	public HistoryListLinearLayout1(Activity mContext) {
		super(mContext);
		context = mContext;
		LayoutInflater factory = LayoutInflater.from(context);
		factory.inflate(R.layout.layout_hislist, this);
		sqLiteOpenHelper = new MSQLiteOpenHelper(context);
		database = sqLiteOpenHelper.getWritableDatabase();
		preferences = MainApplication.preferences;
		// layout_hislist holds a plain ListView, which takes no expandable adapter, so the
		// expandable list is made here and takes its place.
		his_expandableListView = new ExpandableListView(context);
		removeAllViews();
		addView(his_expandableListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 不让有系统默认的那个箭头
		his_expandableListView.setGroupIndicator(null);
		// Expanding one group resets every other group: in edit mode their children are marked
		// hidden (otherwise shown) and unchecked, and the selection is dropped. The selection is
		// cleared and the adapter refreshed once for each other group, not once overall. The
		// listener reads adapter_HISlist, which is only set further down, and it fires during
		// fillData's expandGroup calls, after the adapter is attached.
		his_expandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						for (int i = 0; i < adapter_HISlist.getGroupCount(); i++) {
							if (groupPosition != i) {// 将其他的二级标签隐藏
								for (WebInfo webInfo : arrayList.get(i)
										.getArrayList()) {
									if (eidtState == 0) {
										webInfo.setHide(false);
									} else {
										webInfo.setHide(true);
									}
									webInfo.setCheck(false);
								}
								deleList.clear();
								adapter_HISlist.notifyDataSetChanged();
							}
						}
					}
				});

		// 连接数据库查看历史记录
		Cursor hotWebCursor = database.query("WEB_TABLE",
				new String[] { "*" }, "WEB_LOCALTYPE = ? ",
				new String[] { "1" }, null, null,
				"_id desc");
		// The group objects are static and reused, so their child lists are emptied before
		// reloading to avoid duplicates.
		for (int i = 0; i < arrayList.size(); i++)
			arrayList.get(i).getArrayList().clear();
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
			// Buckets as in the flat list, by local days. A negative difference or one of 8 or more
			// goes to the last group.
			count = (today + TimeZone.getDefault().getOffset(today)) / 86400000
					- (data + TimeZone.getDefault().getOffset(data)) / 86400000;
			// The day count uses local midnight boundaries, so a visit late yesterday counts as 1
			// even minutes after midnight. A future timestamp gives a negative count and lands in
			// the last group.
			if (count == 0) {
				arrayList.get(0).getArrayList().add(webInfo);
			} else if (count == 1) {
				arrayList.get(1).getArrayList().add(webInfo);
			} else if (1 < count && count < 8) {
				arrayList.get(2).getArrayList().add(webInfo);
			} else {
				arrayList.get(3).getArrayList().add(webInfo);
			}

		}
		// Must be assigned before fillData, which attaches it and expands every group through it.
		adapter_HISlist = new ExpandAdapter_HisList(context, arrayList);
		hotWebCursor.close();
		database.close();
		fillData();
	}

	private void fillData() {
		// The adapter is set before expanding, because expandGroup needs the groups to exist. Each
		// expansion also triggers the expand listener above.
		his_expandableListView.setAdapter(adapter_HISlist);
		// 默认是打开的状态
		for (int i = 0; i < adapter_HISlist.getGroupCount(); i++) {
			his_expandableListView.expandGroup(i);
		}
		// 设置二级列表的监听
		his_expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					// 二级标签的监听
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Tapping a different group header starts a fresh selection, because the
						// stored child positions would otherwise point into the wrong group.
						if (groupid != groupPosition) {
							deleList.clear();
							groupid = groupPosition;
						}
						// Returning true consumes the tap, so groups stay expanded and cannot be
						// collapsed by tapping their headers.
						return true;
					}
				});
		// 三级标签的监听
		his_expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						if (eidtState == 0) {
							Intent intent = new Intent();
							intent.putExtra("url",
									arrayList.get(groupPosition).getArrayList()
											.get(childPosition).getWeb_url());
							context.setResult(BrowserActivity.FAVHISTORY_RESULTCODE, intent);
							context.overridePendingTransition(
									R.anim.in_from_right, R.anim.out_to_left);
							context.finish();
						} else {

							// The check flag lives on the child WebInfo itself, while deleList
							// mirrors it by child index within the current group. The Integer cast
							// removes by value, not by index.
							if (arrayList.get(groupPosition).getArrayList()
									.get(childPosition).isCheck()) {
								arrayList.get(groupPosition).getArrayList()
										.get(childPosition).setCheck(false);
								deleList.remove((Integer) childPosition);
							} else {
								arrayList.get(groupPosition).getArrayList()
										.get(childPosition).setCheck(true);
								deleList.add((Integer) childPosition);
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
						// The tap is reported as handled in both modes.
						return true;
					}
				});

	}
}
