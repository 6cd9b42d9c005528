/*
 * Shows favourites and browsing history as two swipeable pages and lets the user delete chosen
 * entries or clear a whole list, applying each change to the WEB_TABLE rows of a database opened
 * in onCreate and closed in onDestroy. Page index 0 is favourites and 1 is history, and that index
 * is passed as the flag that picks the list, static edit state, adapter and WEB_LOCALTYPE value.
 * The lists, selection lists, edit states and adapters are static members of the two page views,
 * so this activity changes them directly and then asks the adapter to redraw. The sure button
 * enters edit mode or deletes selected rows; the clear button asks to wipe a list or leaves edit
 * mode.
 */
package com.garlelix.browser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelix.browser.adapters.ViewAdapter_FAVHistory;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.httputil.MSQLiteOpenHelper;
import com.garlelix.browser.view.FaviconsListLinearLayout;
import com.garlelix.browser.view.HistoryListLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FAVHistoryActivity extends MainActivity {

	FaviconsListLinearLayout favView;
	HistoryListLinearLayout hisView;
	List<View> mListViews;
	ViewAdapter_FAVHistory adapter_FAVHistory;
	public ViewPager favhistor_vpage;

	LinearLayout favhistor_histor_layout;
	LinearLayout favhistor_fav_layout;
	TextView favhistor_fav;
	TextView favhistor_histor;

	TextView tv_clear;
	TextView tv_sure;

	MSQLiteOpenHelper sqLiteOpenHelper ;
	/**
	 * Writable handle kept open for the activity's lifetime and used by both delete paths;
	 * onDestroy closes it.
	 */
	SQLiteDatabase database;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favhistor);

		sqLiteOpenHelper = new MSQLiteOpenHelper(this);
		database = sqLiteOpenHelper.getWritableDatabase();
		
		findViewById(R.id.activity_favhistor_layout).setBackgroundDrawable(MainApplication.blurredBg);
		initViewPager();

		favhistor_fav = (TextView) findViewById(R.id.favhistor_fav);
		favhistor_histor = (TextView) findViewById(R.id.favhistor_histor);
		favhistor_histor_layout = (LinearLayout) findViewById(R.id.favhistor_histor_layout);
		favhistor_fav_layout = (LinearLayout) findViewById(R.id.favhistor_fav_layout);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		tv_sure.setOnClickListener(this);
		tv_clear.setOnClickListener(this);
		favhistor_histor_layout.setOnClickListener(this);
		favhistor_fav_layout.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		database.close();
		super.onDestroy();
	}

	/**
	 * Builds the pages in fixed order, favourites first, so pager positions match the flags the
	 * delete and clear helpers use.
	 */
	public void initViewPager() {
		favhistor_vpage = (ViewPager) findViewById(R.id.favhistor_vpage);
		mListViews = new ArrayList<View>();
		favView = new FaviconsListLinearLayout(FAVHistoryActivity.this);
		favView.setId(10000001);
		hisView = new HistoryListLinearLayout(FAVHistoryActivity.this);
		hisView.setId(10000002);
		mListViews.add(favView);
		mListViews.add(hisView);
		adapter_FAVHistory = new ViewAdapter_FAVHistory(mListViews);
		favhistor_vpage.setAdapter(adapter_FAVHistory);
		favhistor_vpage.setCurrentItem(0);
		
		favhistor_vpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int whichLable) {
				// Shows the label of the selected tab and hides the other one; positions other
				// than 0 and 1 change nothing.
				if (whichLable == 0) {
					favhistor_fav.setVisibility(View.VISIBLE);
					favhistor_histor.setVisibility(View.INVISIBLE);
					favhistor_vpage.setCurrentItem(0);// 切换到第一分组
				} else if (whichLable == 1) {
					favhistor_fav.setVisibility(View.INVISIBLE);
					favhistor_histor.setVisibility(View.VISIBLE);
					favhistor_vpage.setCurrentItem(1);// 切换到第二分组
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Every scroll-state change leaves edit mode: when the pager goes idle (0) the
				// favourites list is reset, while dragging or settling the history list is;
				// passing 1 as the edit state picks the reset branch instead of the clear dialog.
				if(state==0){
					clear_and_sure(FaviconsListLinearLayout.arrayList,
							FaviconsListLinearLayout.deleList,
							1,
							0);
				}else{
					clear_and_sure(HistoryListLinearLayout.arrayList,
							HistoryListLinearLayout.deleList,
							1,
							1);
				}
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favhistor_fav_layout:
			favhistor_fav.setVisibility(View.VISIBLE);
			favhistor_histor.setVisibility(View.INVISIBLE);
			favhistor_vpage.setCurrentItem(0);// 切换到第一分组
			break;
		case R.id.favhistor_histor_layout:
			favhistor_fav.setVisibility(View.INVISIBLE);
			favhistor_histor.setVisibility(View.VISIBLE);
			favhistor_vpage.setCurrentItem(1);// 切换到第二分组
			break;
		case R.id.tv_sure:
			// In normal mode this enters edit mode; in edit mode it deletes the checked rows.
			int currentPage = favhistor_vpage.getCurrentItem();
			if (currentPage == 0) {
				edit_and_sure(FaviconsListLinearLayout.arrayList,
						FaviconsListLinearLayout.deleList,
						FaviconsListLinearLayout.eidtState,
						0);
				FaviconsListLinearLayout.adapter_FAVlist.notifyDataSetChanged();
			} else {
				edit_and_sure(HistoryListLinearLayout.arrayList,
						HistoryListLinearLayout.deleList,
						HistoryListLinearLayout.eidtState,
						1);
				HistoryListLinearLayout.adapter_HISlist.notifyDataSetChanged();

			}
			break;
		case R.id.tv_clear:
			// In normal mode this asks to empty the list; in edit mode the button reads done and
			// leaves edit mode instead.
			int currentPage2 = favhistor_vpage.getCurrentItem();
			if (currentPage2 == 0) {
				clear_and_sure(FaviconsListLinearLayout.arrayList,
						FaviconsListLinearLayout.deleList,
						FaviconsListLinearLayout.eidtState,
						0);
			} else {
				clear_and_sure(HistoryListLinearLayout.arrayList,
						HistoryListLinearLayout.deleList,
						HistoryListLinearLayout.eidtState,
						1);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * When eidtState is 0, turns on edit mode for the list chosen by falg (1 history, otherwise
	 * favourites) by hiding every item, setting that list's static state to 1 and relabelling the
	 * buttons; otherwise removes each index in deleList from both the database and the list.
	 */
	private void edit_and_sure(ArrayList<WebInfo> arrayList,ArrayList<Integer> deleList,int eidtState, int falg) {
		if (eidtState == 0) {
			for (WebInfo info : arrayList) {
				info.setHide(true);
			}
			if(falg==1){
				HistoryListLinearLayout.eidtState = 1;
			}else{
				FaviconsListLinearLayout.eidtState = 1;				
			}
			tv_sure.setText("删除");
			tv_sure.setTextColor(Color.GRAY);
			tv_clear.setText("完成");
		} else {

			Collections.sort(deleList);
			// Sorting, then walking from the highest index down, keeps the remaining indices
			// valid: for deleList [4, 1] entry 4 is removed first, so index 1 still points at the
			// same item.
			for (int i=deleList.size()-1;i>=0; i--) {
				// The row goes before the list entry because its WEB_ID is read through that list
				// position.
				database.delete("WEB_TABLE", "_id = "+arrayList.get(deleList.get(i).intValue()).getWEB_ID(), null);
				arrayList.remove(deleList.get(i).intValue());
			}
			deleList.clear();
			tv_sure.setText("删除");
			tv_sure.setTextColor(Color.GRAY);
		}
	}

	/**
	 * When eidtState is 0, asks for confirmation before emptying a whole list; otherwise leaves
	 * edit mode by clearing the selection, unhiding and unchecking every item, setting the list's
	 * static state back to 0 and restoring the button labels.
	 */
	private void clear_and_sure(final ArrayList<WebInfo> arrayList,final ArrayList<Integer> deleList,final int eidtState, final int falg) {
		if (eidtState == 0) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage("是否清空");
			alertDialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Runs later, on confirm, using the captured final parameters; every row with
					// the matching WEB_LOCALTYPE (1 for history, 0 for favourites) is removed.
					arrayList.clear();
					if(falg==1){
						database.delete("WEB_TABLE", "WEB_LOCALTYPE = 1", null);
						HistoryListLinearLayout.adapter_HISlist.notifyDataSetChanged();
					}else{
						database.delete("WEB_TABLE", "WEB_LOCALTYPE = 0", null);
						FaviconsListLinearLayout.adapter_FAVlist.notifyDataSetChanged();
					}
				}
			});
			// The positive button is labelled cancel and only dismisses the dialog.
			alertDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
		} else {
			deleList.clear();
			for (int i = 0; i < arrayList.size(); i++) {
				arrayList.get(i).setHide(false);
				arrayList.get(i).setCheck(false);
			}
			if(falg==1){
				HistoryListLinearLayout.eidtState = 0;
				HistoryListLinearLayout.adapter_HISlist.notifyDataSetChanged();
			}else{
				FaviconsListLinearLayout.eidtState = 0;	
				FaviconsListLinearLayout.adapter_FAVlist.notifyDataSetChanged();
			}
			tv_sure.setText("编辑");
			tv_sure.setTextColor(Color.BLACK);
			tv_clear.setText("清空");
		}

	}
	
	 // 屏幕发生改变时
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
