/*
 * Lists search entries by title and adds one extra row with a fixed label after them, reusing rows
 * through a ViewHolder.
 */
package com.garlelix.browser.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlelix.browser.MainApplication;
import com.garlelix.browser.R;
import com.garlelix.browser.bean.WebInfo;

import java.util.ArrayList;

public class ListAdapter_Searchlist extends BaseAdapter{
	ArrayList<WebInfo> lvList;
	WebInfo mInfo;
	Context context;
	Handler handler;
	
	public ListAdapter_Searchlist(Context context, Handler handler,ArrayList<WebInfo> lvList){
		super();
		this.lvList=lvList;
		this.context=context;
		this.handler=handler;
	}
	
	@Override
	public int getCount() {
		// The extra row holds the trailing label. Three entries give four rows, and an empty list
		// gives one.
		return lvList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, including the extra row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_searchllist,null);
			holder=new ViewHolder();
			holder.url_search_text = (TextView) convertView.findViewById(R.id.url_search_text);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.url_search_text.setTextColor(context.getResources().getColor(MainApplication.text_color));
		// Only the last position, which equals lvList.size(), takes the fixed label. For example,
		// with three entries position 3 gets the label and positions 0 to 2 show titles.
		if(position!=lvList.size()){
			mInfo = lvList.get(position);		
			holder.url_search_text.setText(mInfo.getWeb_title());
		}else {
			holder.url_search_text.setText("清空");
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView url_search_text;
		
	}

}
