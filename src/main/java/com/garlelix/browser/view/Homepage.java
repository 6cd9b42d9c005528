package com.garlelix.browser.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.garlelix.browser.AddDaohangActivity;
import com.garlelix.browser.BrowserActivity;
import com.garlelix.browser.MainApplication;
import com.garlelix.browser.R;
import com.garlelix.browser.adapters.GridAdapter_homePage;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.httputil.MSQLiteOpenHelper;
import com.garlelix.browser.util.Constants;
import com.garlelix.browser.util.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of shortcut entries from WEB_TABLE. The cell at index arrayList2.size(), just past the last
 * entry, is the add cell.
 */
public class Homepage extends LinearLayout implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	private Activity mContext;
	public GridView homepage;
	public GridAdapter_homePage menuAdapter;
	public AdapterView adapterView;//Item的父布局
	public  ArrayList<WebInfo> arrayList2 = new ArrayList<WebInfo>();
	public  ArrayList<WebInfo> arrayList3 = new ArrayList<WebInfo>();
	MSQLiteOpenHelper sqLiteOpenHelper;
	SQLiteDatabase database;
	String[] path;
	int parentid = 0;
	
	/**
	 * A reload always reads the helper's database with no icon paths, whatever source the
	 * constructor chose.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			initData(database,null);
		};
	};
	
	public Homepage(Activity context) {
		super(context);
		mContext = context;
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LayoutInflater.from(context).inflate(R.layout.layout_homepage, this);
		sqLiteOpenHelper = new MSQLiteOpenHelper(context);
		database = sqLiteOpenHelper.getReadableDatabase();
		
		homepage = (GridView) findViewById(R.id.homepage);
		homepage.setOnItemClickListener(this);
		homepage.setOnItemLongClickListener(this);
		
		// The WEB_DB copy, with icons listed from pic/menu, is used only when the list is empty,
		// db_mode is 0 and the file WEB_DB exists. Otherwise the helper database is used with no
		// paths.
		if(arrayList2.size()==0&&MainApplication.preferences.getInt("db_mode", 0)==0&&new File(Constants.FILEROOT+"WEB_DB").exists()){
			initData(Util.readDb("WEB_DB"),new File(Constants.getfileRoot(getContext(), "pic/menu")).list());
		}else {
			initData(database,null);
		}

	}

	//初始化数据
	private void initData(final SQLiteDatabase db,String[] path) {
		
		arrayList2.clear();
		arrayList3.clear();
		// The parent is the row whose WEB_URL is "3". With "_id desc" the last row read wins,
		// which is the smallest _id. With no match, parentid keeps its earlier value (0 at first).
		Cursor rawQuery = db.query("WEB_TABLE", new String[]{"WEB_ID"}, "WEB_URL = ?", new String[]{"3"}, null, null,"_id desc");
		while (rawQuery.moveToNext()) {
			parentid = rawQuery.getInt(rawQuery.getColumnIndex("WEB_ID"));
		}
		rawQuery.close();
		Cursor cursor = db.query("WEB_TABLE", new String[]{"*"}, "WEB_PARENTID = ?", new String[]{parentid+""}, null, null, "_id");
		
		while (cursor.moveToNext()) {
			WebInfo info = new WebInfo();
			info.setWeb_title(cursor.getString(cursor.getColumnIndex("WEB_TITLE")));
			info.setWeb_url(cursor.getString(cursor.getColumnIndex("WEB_URL")));
			info.setWeb_logo(cursor.getString(cursor.getColumnIndex("WEB_LOGO")));
			int localtype = cursor.getInt(cursor.getColumnIndex("WEB_LOCALTYPE"));
			if(localtype==1000){
				arrayList2.add(info);//默认的
			}else {
				arrayList3.add(info);//用户添加的
			}
			
		}
		// Defaults keep _id order and user-added entries follow them: defaults A, C and added B
		// give A, C, B.
		if(arrayList3.size()>0){
			arrayList2.addAll(arrayList3);//将所有添加的放在尾部
		}
		
		cursor.close();
		
		menuAdapter = new GridAdapter_homePage(mContext,new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The URL must be read before the remove on the next line. Otherwise the following
				// entry's row would be deleted.
				db.delete("WEB_TABLE", "WEB_URL = ? AND WEB_PARENTID = "+parentid, new String[]{arrayList2.get(msg.what).getWeb_url()});
				arrayList2.remove(msg.what);
				menuAdapter.notifyDataSetChanged();
				// Relies on adapterView, which is set by an earlier click or long click. This
				// hides the cell just past the new last entry, when it is on screen.
				View add = adapterView.getChildAt(arrayList2.size() - adapterView.getFirstVisiblePosition());
				if (add != null) add.setVisibility(View.GONE);
			}
		}, arrayList2,path);
		homepage.setAdapter(menuAdapter);
}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapterView = parent;
		
		if(position==arrayList2.size()){
			Intent intent =  new Intent(mContext,AddDaohangActivity.class);
			// mContext is an Activity, but the flag still starts the add screen as a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}else {
			BrowserActivity.getMySelf().loadUrl(arrayList2.get(position).getWeb_url());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		adapterView = parent;
		// Only entries from index 6 onward get their held views shown. The first six are left as
		// they are, and so is an entry whose cell was never shown.
		for (int i = 6; i < arrayList2.size(); i++) {
			WebInfo mInfo = arrayList2.get(i);
			if (mInfo.getView() != null) mInfo.getView().setVisibility(View.VISIBLE);
		}
		// Children are the cells on screen only; the add cell is hidden when it is among them.
		View add = parent.getChildAt(arrayList2.size() - parent.getFirstVisiblePosition());
		if (add != null) add.setVisibility(View.GONE);
		mContext.findViewById(R.id.bottom_tools_bar).setVisibility(View.INVISIBLE);
		mContext.findViewById(R.id.tv_sure).setVisibility(View.VISIBLE);
		// Returning true consumes the long press so onItemClick does not also run.
		return true;
	}
}
