/*
 * Window switcher that lists the WebInfo entries held in the shared list from MainApplication.
 * Every exit path empties the FrameLayout of each entry that has a view and returns
 * WINDOWS_RESULTCODE with a "choseweb" position. Adding a window appends a null entry and copies
 * ranking.jpg into a snapshot for the new slot. Deleting goes through the adapter's handler: it
 * removes the snapshot file and the URL_TABLE rows for that position, then moves every later file
 * and row down by one.
 */
package com.garlelix.browser;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlelix.browser.adapters.ListAdapter_newWindows;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.httputil.MSQLiteOpenHelper;
import com.garlelix.browser.util.Constants;
import com.garlelix.browser.util.Util;

import java.io.File;
import java.util.ArrayList;

public class AddNewWindow extends MainActivity implements AdapterView.OnItemClickListener {
	private TextView tv_addnew;
	private ListView lv_addnew;
	ArrayList<WebInfo> arrayList;//新创建的一个ArrayList，用于保存WebView和其所在的FrameLayout（层）
	/**
	 * Static, so the adjusted position can still be read after this activity finishes.
	 */
	public static int index = 0;//指明主界面中显示的是哪一个WebView
	WebInfo info;
	ListAdapter_newWindows adapter_newWindows;
	private RelativeLayout parentview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newwindow);
		findViewById(R.id.title_fvn).setVisibility(View.GONE);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.tv_canel).setOnClickListener(this);
		index = getIntent().getIntExtra("index",0);
		lv_addnew = (ListView) findViewById(R.id.lv_addnew);
		tv_addnew = (TextView) findViewById(R.id.tv_addnew);
		arrayList = MainApplication.getAppContext().getWebInfoList();
		// The caller must pass an index below the list size, or get() throws. info stays null when
		// the list is empty or the slot holds a null placeholder.
		if(arrayList.size() > 0 && arrayList.get(index)!= null){
			info = arrayList.get(index);
		}
		parentview = (RelativeLayout) findViewById(R.id.parentview);
		parentview.setBackgroundDrawable(MainApplication.blurredBg);
		adapter_newWindows = new ListAdapter_newWindows(this, new Handler(){
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				// msg.what is the position of the window being closed. Snapshot files and URL_FLAG
				// values are both keyed by that position.
				File pngFile = new File(Constants.FILEROOT+"ranking"+msg.what+".jpg");  
				if(pngFile.exists()){  
					pngFile.delete();  
				}  
				MSQLiteOpenHelper sqLiteOpenHelper = new MSQLiteOpenHelper(AddNewWindow.this);
				SQLiteDatabase database = sqLiteOpenHelper.getReadableDatabase();
				database.delete("URL_TABLE", "URL_FLAG = "+msg.what,null);
				// Closing the shown window selects window 0, and closing an earlier one shifts the
				// selection down. With windows 0 to 3, index 2 and window 1 closed, index becomes
				// 1.
				if(index == msg.what){
					index = 0;
				}else if(index>msg.what){
					index--;
				}
				// Renames go in ascending order, so each ranking i file moves into a slot that is
				// already free. With what 1, ranking2 becomes ranking1, then ranking3 becomes
				// ranking2.
				for (int i = 0; i < arrayList.size(); i++) {
					if (arrayList.get(i) != null && arrayList.get(i).getView() != null) {
						((FrameLayout) arrayList.get(i).getView()).removeAllViews();
					}
					if(i>msg.what){
						File file = new File(Constants.FILEROOT+"ranking"+i+".jpg");  
						if(file.exists()){  
							file.renameTo(new File(Constants.FILEROOT+"ranking"+(i - 1)+".jpg"));
						}
						
						ContentValues values = new ContentValues();
						values.put("URL_FLAG", i-1);
						database.update("URL_TABLE", values, "URL_FLAG = "+i,null);
					}
				}
				database.close();
				// Removed only after the loop, so the loop's positions still match the old
				// numbering.
				arrayList.remove(msg.what);
				adapter_newWindows.notifyDataSetChanged();
				lv_addnew.setSelection(index);
			}
		}, arrayList);
		lv_addnew.setAdapter(adapter_newWindows);
		lv_addnew.setSelection(index);
		tv_addnew.setOnClickListener(this);
		lv_addnew.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_canel:
		case R.id.title_back:
			tv_canel();
			break;
		case R.id.tv_addnew:
			for (int i = 0; i < arrayList.size(); i++) {
				if (arrayList.get(i) != null && arrayList.get(i).getView() != null) {
					((FrameLayout) arrayList.get(i).getView()).removeAllViews();
				}
			}
			// A null placeholder stands for the new window, and its position size - 1 is returned
			// as "choseweb".
			arrayList.add(null);
			Util.copyFile(Constants.FILEROOT+"ranking.jpg", Constants.FILEROOT+"ranking"+(arrayList.size() - 1)+".jpg");
			adapter_newWindows.notifyDataSetChanged();
			Intent intent = new Intent();
			intent.putExtra("choseweb", arrayList.size() - 1);
			setResult(BrowserActivity.WINDOWS_RESULTCODE, intent);
			finish();
			break;
		default:
			break;
		}
	}
	private void tv_canel()
	{
		Intent intent = new Intent();
		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i) != null && arrayList.get(i).getView() != null) {
				((FrameLayout) arrayList.get(i).getView()).removeAllViews();
				// The originally shown window is found by WebView identity, because deletions may
				// have moved it. If it is not found, the adjusted index is returned unchanged.
				if (info != null && info.getWebView() == arrayList.get(i).getWebView())
				{
					index = i;
				}
			}
		}
		intent.putExtra("choseweb", index);
		setResult(BrowserActivity.WINDOWS_RESULTCODE, intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i) != null && arrayList.get(i).getView() != null) {
				((FrameLayout) arrayList.get(i).getView()).removeAllViews();
			}
		}
		Intent intent = new Intent();
		intent.putExtra("choseweb", position);
		setResult(BrowserActivity.WINDOWS_RESULTCODE, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			tv_canel();
			break;
		}
		// tv_canel has already set the result and called finish before the default key handling
		// runs.
		return super.onKeyDown(keyCode, event);
	}
}
