/*
 * Builds the left-hand browser page from WEB_TABLE: an auto-scrolling banner pager with dot
 * indicators, a grid of recommended sites, and an expandable navigation list whose groups are all
 * kept open. Rows link through WEB_PARENTID, and marker rows whose WEB_URL is "0", "1" or "2" name
 * the parents of the banner, grid and navigation sections. The constructor starts the banner loop,
 * loads the sections once from either the WEB_DB copy or the helper database, then resolves the
 * stored search engine. Later reloads come through handler, which uses the helper database with no
 * image paths, and clicks pass the tagged URL to BrowserActivity.
 */
package com.garlelix.browser.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelix.browser.BrowserActivity;
import com.garlelix.browser.MainApplication;
import com.garlelix.browser.R;
import com.garlelix.browser.adapters.ExpandAdapter_leftpage;
import com.garlelix.browser.adapters.GridAdapter_leftPage;
import com.garlelix.browser.adapters.ViewPageAdapter_Leftpage;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.httputil.MSQLiteOpenHelper;
import com.garlelix.browser.util.Constants;
import com.garlelix.browser.util.Util;

import java.io.File;
import java.util.ArrayList;

public class Leftpage extends LinearLayout implements AdapterView.OnItemClickListener,ViewPager.OnPageChangeListener,View.OnTouchListener,View.OnClickListener{

	Context myContext;
	ViewPager viewPa;
	ViewPageAdapter_Leftpage advAdapter;
	FrameLayout main_layout;
	ViewGroup group;
	ImageView[] imageViews;
	ImageView imageView, guanggao_clear;
	MyGridView GridViewDaohang;
	GridAdapter_leftPage menuAdapter;
	
	MSQLiteOpenHelper sqLiteOpenHelper;
	SQLiteDatabase database;
	/**
	 * index holds the last selected banner page. autoScrollCount counts loop ticks and is only
	 * ever incremented.
	 */
	int index = 0;
	int autoScrollCount = 0;
	ExpandableListView daohang_listview;
	ExpandAdapter_leftpage adapter_leftpage;
	/**
	 * Parent ids found by initData. If a marker row is missing, the id keeps its previous value,
	 * which is 0 before the first load.
	 */
	int advPid = 0,recomePid = 0,navPid = 0,navListId = 0;
	boolean isexp = false;
	/**
	 * arrayList holds the banners and arrayList2 the recommended grid. initData clears and refills
	 * both on each load.
	 */
	ArrayList<WebInfo> arrayList = new ArrayList<WebInfo>();
	ArrayList<WebInfo> arrayList2 = new ArrayList<WebInfo>();
	ArrayList<WebInfo> lvList = new ArrayList<WebInfo>();//左侧网页导航
	SharedPreferences preferences;
	int search_mode;
	
	/**
	 * Any message reloads every section from the helper database with null image paths. The banner
	 * runnable is posted to this same handler, so reloads and loop ticks share one queue.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			initData(database,null,null);
		};
	};
	
	/**
	 * The runnable reposts itself before advancing, so the 2 s loop continues while the page is
	 * attached to a window. Pages cycle through 0..3 whatever the banner count: count 5 shows page 1.
	 */
	public Runnable runnable = new Runnable() {
		public void run() {
			handler.postDelayed(runnable, 1000*2);
			autoScrollCount++;
			viewPa.setCurrentItem(autoScrollCount % 4);
		}
	};
	
	public Leftpage(Context context) {
		super(context);
		myContext = context;
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LayoutInflater.from(context).inflate(R.layout.layout_leftpage, this);
		((TextView) findViewById(R.id.top_tools_bar_normal_text)).setTextColor(getResources().getColor(MainApplication.text_color));
		main_layout = ((FrameLayout) findViewById(R.id.main_layout));
		viewPa = (ViewPager) findViewById(R.id.viewPa);
		group = (ViewGroup) findViewById(R.id.viewPa_index);
		guanggao_clear = (ImageView) findViewById(R.id.guanggao_clear);
		guanggao_clear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				main_layout.setVisibility(View.GONE);
			}
		});
		
		sqLiteOpenHelper = new MSQLiteOpenHelper(context);
		database = sqLiteOpenHelper.getReadableDatabase();
		viewPa.setOnPageChangeListener(this);
		viewPa.setOnTouchListener(this);
		viewPa.setOnClickListener(this);
		GridViewDaohang = (MyGridView) findViewById(R.id.GridViewDaohang);
		GridViewDaohang.setOnItemClickListener(this);
		daohang_listview = (ExpandableListView) findViewById(R.id.daohang_listview);
		// Starts the banner loop at once. onAttachedToWindow later removes this post and posts
		// again, so only one loop runs.
		handler.post(runnable);
		
		// arrayList2 is still empty here, so only db_mode and the file WEB_DB decide the source.
		if(arrayList2.size()==0&&MainApplication.preferences.getInt("db_mode", 0)==0&&new File(Constants.FILEROOT+"WEB_DB").exists()){
			// The WEB_DB copy is paired with the file lists of pic/guanggao for the banners and
			// pic/gridedaohang for the grid. File.list returns null when a folder is absent.
			initData(Util.readDb("WEB_DB"), new File(Constants.FILEROOT+"pic/guanggao").list(), new File(Constants.FILEROOT+"pic/gridedaohang").list());
		}else {
			initData(database,null,null);
		}
		
		// search_mode defaults to 1, the second engine in query order. setSearchMode then writes
		// the matching search_url back to these same preferences.
		preferences = context.getSharedPreferences("Browser", Context.MODE_PRIVATE);
		search_mode = preferences.getInt("search_mode", 1);
		setSearchMode(search_mode);
	}
	//设置搜索模式
	private void setSearchMode(final int mode){
		// These locals shadow the fields. The close below closes whichever database was queried
		// here: the local helper's, or the one readDb returned, in which case the helper's is
		// closed first.
		MSQLiteOpenHelper sqLiteOpenHelper = new MSQLiteOpenHelper(myContext);
		SQLiteDatabase database = sqLiteOpenHelper.getReadableDatabase();
		
		ArrayList<WebInfo> arrayList = new ArrayList<WebInfo>();
		
		if(MainApplication.preferences.getInt("db_mode", 0)==0&&new File(Constants.FILEROOT+"WEB_DB").exists()){
			database.close();
			database = Util.readDb("WEB_DB");
		}
		
		Cursor cursor = database.query("WEB_TABLE", new String[]{"WEB_ID"}, "WEB_URL LIKE \"search://\"", null, null, null, null);
		if(cursor.moveToNext()){
			String id = cursor.getString(cursor.getColumnIndex("WEB_ID"));
			Cursor cursor2 = database.query("WEB_TABLE", new String[]{"WEB_URL","WEB_TITLE"}, "WEB_PARENTID = "+id, null, null, null, null);
			
			arrayList.clear();
			while(cursor2.moveToNext()){
				WebInfo info = new WebInfo();
				info.setWeb_title(cursor2.getString(cursor2.getColumnIndex("WEB_TITLE")));
				// Appending %s turns each engine URL into a template of the same form as the
				// fallback URL.
				info.setWeb_url(cursor2.getString(cursor2.getColumnIndex("WEB_URL"))+"%s");
				arrayList.add(info);
			}
			cursor2.close();
		}
		cursor.close();
		database.close();
		SharedPreferences.Editor editor = preferences.edit();
		// Example: mode 1 with three engines stores the second engine's URL plus %s. Mode 1 with a
		// single engine stores the fallback.
		editor.putInt("search_mode", mode);
		// mode indexes the engines in query order. With no engine at mode, the fixed fallback URL is
		// stored.
		editor.putString("search_url", arrayList.size()>mode?arrayList.get(mode).getWeb_url():"http://www.baidu.com/s?wd=%s");
		// commit writes before it returns. search_mode is then read back, with default 0, which
		// gives back mode.
		editor.commit();
		search_mode = preferences.getInt("search_mode", 0);
	}
	//初始化数据
	private void initData(SQLiteDatabase db,String[] guangaoPath,String[] advPath) {
		
		// Each marker lookup keeps the WEB_ID of the last matching row in _id order. With
		// duplicate markers, the highest _id wins.
		Cursor rawQuery = db.query("WEB_TABLE", new String[]{"WEB_ID"}, "WEB_URL = ?", new String[]{"0"}, null, null,"_id");
		while (rawQuery.moveToNext()) {
			advPid = rawQuery.getInt(rawQuery.getColumnIndex("WEB_ID"));
		}
		rawQuery.close();
		
		Cursor rawQuery2 = db.query("WEB_TABLE", new String[]{"WEB_ID"}, "WEB_URL = ?", new String[]{"1"}, null, null,"_id");
		while (rawQuery2.moveToNext()) {
			recomePid = rawQuery2.getInt(rawQuery2.getColumnIndex("WEB_ID"));
		}
		rawQuery2.close();
		
		Cursor rawQuery3 = db.query("WEB_TABLE", new String[]{"WEB_ID"}, "WEB_URL = ?", new String[]{"2"}, null, null,"_id");
		while (rawQuery3.moveToNext()) {
			navPid = rawQuery3.getInt(rawQuery3.getColumnIndex("WEB_ID"));
		}
		rawQuery3.close();
		
		// Banners are the children of advPid, in _id order.
		arrayList.clear();
		Cursor cursor = db.query("WEB_TABLE", new String[]{"*"},"WEB_PARENTID = ?",new String[]{advPid+""} ,null,null,"_id");
		while (cursor.moveToNext()) {
			WebInfo info = new WebInfo();
			info.setWeb_title(cursor.getString(cursor.getColumnIndex("WEB_TITLE")));
			info.setWeb_url(cursor.getString(cursor.getColumnIndex("WEB_URL")));
			info.setWeb_logo(cursor.getString(cursor.getColumnIndex("WEB_LOGO")));
			arrayList.add(info);
		}
		cursor.close();
		Cursor cursor2 = db.query("WEB_TABLE", new String[]{"*"},"WEB_PARENTID = ?",new String[]{recomePid+""} ,null,null,"_id ");
		arrayList2.clear();
		while (cursor2.moveToNext()) {
			WebInfo info2 = new WebInfo();
			info2.setWeb_title(cursor2.getString(cursor2.getColumnIndex("WEB_TITLE")));
			info2.setWeb_url(cursor2.getString(cursor2.getColumnIndex("WEB_URL")));
			info2.setWeb_logo(cursor2.getString(cursor2.getColumnIndex("WEB_LOGO")));
			arrayList2.add(info2);
		}
		cursor2.close();
		Cursor cursor3 = db.query("WEB_TABLE", new String[]{"*"},"WEB_PARENTID = ?",new String[]{navPid+""} ,null,null,"_id ");
		// Navigation groups keep their WEB_ID in place of a URL, so the loop below can query each
		// group's own children.
		lvList.clear();
		while (cursor3.moveToNext()) {
			WebInfo info3 = new WebInfo();
			info3.setWeb_title(cursor3.getString(cursor3.getColumnIndex("WEB_TITLE")));
			info3.setWEB_ID(cursor3.getInt(cursor3.getColumnIndex("WEB_ID")));
			info3.setWeb_logo(cursor3.getString(cursor3.getColumnIndex("WEB_LOGO")));
			lvList.add(info3);
		}
		cursor3.close();
		
		// Each group makes one query for its children. A group with no rows gets an empty list,
		// never null, which the height sum below depends on.
		for (int i = 0; i < lvList.size(); i++) {
			ArrayList<WebInfo> navList = new ArrayList<WebInfo>();
			Cursor cursor4 = db.query("WEB_TABLE", new String[]{"*"},"WEB_PARENTID = ?",new String[]{lvList.get(i).getWEB_ID()+""} ,null,null,"_id ");
			while (cursor4.moveToNext()) {
				WebInfo info4 = new WebInfo();
				info4.setWeb_title(cursor4.getString(cursor4.getColumnIndex("WEB_TITLE")));
				info4.setWeb_url(cursor4.getString(cursor4.getColumnIndex("WEB_URL")));
				navList.add(info4);
			}
			lvList.get(i).setArrayList(navList);
			cursor4.close();
		}
		
		//---------------------创建ViewPager适配器--------------------
		int picamount = arrayList.size();
		// There is one dot per banner, and the first dot is focused. With no banners, both the
		// array and the dot row stay empty.
		imageViews = new ImageView[picamount];
		// Clearing the old dots keeps a reload from stacking a second row.
		group.removeAllViews();
		LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.leftMargin = 10;
		for (int i = 0; i < picamount; i++) {
			imageView = new ImageView(myContext);
			imageViews[i] = imageView;
			if (i == 0) {// 默认选中第一张图片
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.banner_dian);
			}
			group.addView(imageViews[i],rlp);
		}
		advAdapter = new ViewPageAdapter_Leftpage(myContext, arrayList,guangaoPath);
		viewPa.setAdapter(advAdapter);
		menuAdapter = new GridAdapter_leftPage(myContext, arrayList2,advPath);
		GridViewDaohang.setAdapter(menuAdapter);
		adapter_leftpage = new ExpandAdapter_leftpage(myContext,lvList);
		daohang_listview.setGroupIndicator(null); 
		// Returning true consumes group taps, so groups expanded below cannot be collapsed by the
		// user.
		daohang_listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {  
		    public boolean onGroupClick(ExpandableListView parent, View v,  
		            int groupPosition, long id) {         
		        return true;  
		    }  
		});
		daohang_listview.setAdapter(adapter_leftpage);
		ViewGroup.LayoutParams params = daohang_listview.getLayoutParams(); 
		params.height = 0;
		// The list height is set by hand, in pixels. Each group adds ceil(n/4) rows of 35 dp plus
		// a 45 dp header. For example, 9 children give 9/4+1 = 3 rows, which is 105 dp plus 45 dp,
		// or 150 dp. 8 children give 2 rows, or 115 dp in all.
		for (int i = 0; i < adapter_leftpage.getGroupCount(); i++) {
			daohang_listview.expandGroup(i);
			int height = params.height;
			params.height = (lvList.get(i).getArrayList().size()%4==0?lvList.get(i).getArrayList().size()/4*Util.dip2px(myContext, 35):(lvList.get(i).getArrayList().size()/4+1)*Util.dip2px(myContext, 35))+height;
			params.height += Util.dip2px(myContext, 45);
		}
		// 10 px are added once, after all groups.
		params.height +=10;
		daohang_listview.setLayoutParams(params); 
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts the banner loop again after a detach; the remove keeps it to one loop.
		handler.removeCallbacks(runnable);
		handler.post(runnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop so nothing more is posted while the page is off the window.
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch to the pager's own handling, so swipes still work.
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The loop advances autoScrollCount, not index. After a manual swipe, the next tick still
		// goes to autoScrollCount % 4.
		index = position;
		for(int i=0;i<arrayList.size();i++){
			// Focuses the dot at position and resets every other dot. The loop runs once per
			// banner, so with no banners no dot changes.
			imageViews[position].setBackgroundResource(R.drawable.banner_dian_focus);
			if (position != i) {
				imageViews[i].setBackgroundResource(R.drawable.banner_dian);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Relies on the clicked cell's tag holding a WebInfo. position and arrayList2 are not
		// consulted.
		BrowserActivity.getMySelf().loadUrl(((WebInfo)view.getTag()).getWeb_url());
		menuAdapter.notifyDataSetChanged();
		advAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// v is the pager, registered in the constructor, so its own tag must hold a WebInfo.
		BrowserActivity.getMySelf().loadUrl(((WebInfo) v.getTag()).getWeb_url());
		adapter_leftpage.notifyDataSetChanged();
	}
}
