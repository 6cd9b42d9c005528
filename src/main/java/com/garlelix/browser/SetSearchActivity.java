package com.garlelix.browser;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.httputil.MSQLiteOpenHelper;
import com.garlelix.browser.util.Constants;
import com.garlelix.browser.util.Util;

import java.io.File;
import java.util.ArrayList;

public class SetSearchActivity extends MainActivity{
	/**
	 * Set to the newest instance in onCreate, so it refers to the last screen created.
	 */
	public static SetSearchActivity activity;
	ListView listView;
	SharedPreferences preferences;
	int search_mode;
	public static final int SKIN_RESULTCODE = 2;
	final int SKIN_REQUESTCODE = 1;
	private RelativeLayout parentview;
	/**
	 * List positions are the mode numbers. The index saved as search_mode picks the entry at that
	 * position, in query order.
	 */
	public ArrayList<WebInfo> arrayList1=new ArrayList<WebInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_set);
		activity=this;
		((TextView)findViewById(R.id.title_msg)).setText("\u93bc\u6ec5\u50a8\u7481\u5267\u7586");
		findViewById(R.id.title_fvn).setVisibility(View.GONE);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.tv_sure).setOnClickListener(this);
		listView=(ListView)findViewById(R.id.lv_customer);
		MSQLiteOpenHelper mDatabaseHelper=new MSQLiteOpenHelper(this);
		SQLiteDatabase mSQLiteDatabase=mDatabaseHelper.getReadableDatabase();
		// When db_mode is 0 and the file WEB_DB exists, Util.readDb("WEB_DB") is queried instead
		// of the helper's database, which is closed.
		if(MainApplication.preferences.getInt("db_mode", 0)==0&&new File(Constants.FILEROOT+"WEB_DB").exists()){
			mSQLiteDatabase.close();
			mSQLiteDatabase=Util.readDb("WEB_DB");
		}
		// The LIKE pattern has no wildcards, so it matches the literal text. Only the first
		// matching row is used, because moveToNext is called once.
		Cursor	c_web = mSQLiteDatabase.query("WEB_TABLE",
				new String[] { "WEB_ID" }, "WEB_URL LIKE \"search://\"", null, null, null, null);
		if(c_web.moveToNext()){
			String id=c_web.getString(c_web.getColumnIndex("WEB_ID"));
			Cursor c_search=mSQLiteDatabase.query("WEB_TABLE",
					new String[] { "WEB_URL", "WEB_TITLE" },"WEB_PARENTID = "+id, null, null, null, null);
			arrayList1.clear();
			while (c_search.moveToNext()) {
				WebInfo webInfo=
				new WebInfo();
				webInfo.setWeb_title(c_search.getString(c_search.getColumnIndex("WEB_TITLE")));
				// Appending "%s" makes a template. For example, a stored URL ending in "?wd="
				// becomes one ending in "?wd=%s", so a later query can be formatted into it.
				webInfo.setWeb_url(c_search.getString(c_search.getColumnIndex("WEB_URL"))+"%s");
				arrayList1.add(webInfo);
			}
			c_search.close();
		}
		c_web.close();
		// Both cursors are closed before this, and arrayList1 holds all the data, so the screen no
		// longer needs the database.
		mSQLiteDatabase.close();
		final Adapter adapter = new Adapter();
		listView.setAdapter(adapter);
		preferences=getSharedPreferences("Browser", MODE_PRIVATE);
		search_mode=preferences.getInt("search_mode", 0);
		parentview=(RelativeLayout)findViewById(R.id.parentview);
		parentview.setBackgroundDrawable(MainApplication.blurredBg);
		// Re-saving the stored index resolves it against the list just loaded. If the list has
		// shrunk so that the index is past its end, search_url falls back to the default template
		// while search_mode keeps the index.
		setSearchMode(search_mode);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// setSearchMode updates search_mode, which getView compares against each position,
				// so refreshing the adapter moves the check mark to the clicked row.
				setSearchMode(position);
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Stores mode as search_mode and its URL template as search_url, committed together. When
	 * arrayList1 has no entry at mode, as when it is empty, the built-in default template is
	 * stored.
	 */
	private void setSearchMode(int mode){
		SharedPreferences.Editor editor=preferences.edit();
		editor.putInt("search_mode", mode);
		String search_url="http://www.baidu.com/s?wd=%s";
		if(arrayList1.size()>mode){
			search_url=arrayList1.get(mode).getWeb_url();
		}
		editor.putString("search_url", search_url);
		editor.commit();
		// Reads back the committed value so the field matches what is stored.
		search_mode=preferences.getInt("search_mode", 0);
	}

	@Override
	public void onClick(View v) {
		// Ids 100000 to 100004 map straight to modes 0 to 4. Confirm and back both just finish,
		// because every selection is already committed.
		switch (v.getId()) {
		case 100000:
			setSearchMode(0);
			break;
		case 100001:
			setSearchMode(1);
			break;
		case 100002:
			setSearchMode(2);
			break;
		case 100003:
			setSearchMode(3);
			break;
		case 100004:
			setSearchMode(4);
			break;
		case R.id.tv_sure:
		case R.id.title_back:
			finish();
			break;
		}
	}

	class Adapter extends BaseAdapter {
		int id;

		public Adapter(){

		};
		public Adapter(int id) {
			this.id = id;
		}
		@Override
		public int getCount() {
			return arrayList1.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the WebInfo, so the item id and the item are
			// the same number.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then reused. The holder stored as the view's tag avoids
			// repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(SetSearchActivity.this).inflate(
						R.layout.customerbrand_item_c, null);
				holder = new ViewHolder();
				holder.brand_item_name = (TextView) convertView
						.findViewById(R.id.brand_item_name);
				holder.brand_item_check = (ImageView) convertView
						.findViewById(R.id.brand_item_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.brand_item_name.setText(arrayList1.get(position).getWeb_title());
			if(search_mode==position){
				holder.brand_item_check.setVisibility(View.VISIBLE);		
			}
			else{
				// INVISIBLE keeps the check icon's space, so titles stay aligned whether or not a
				// row is selected.
				holder.brand_item_check.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	static class ViewHolder {
		TextView brand_item_name;
		ImageView brand_item_check;
	}
}
