/*
 * Shows browsing history rows with a title and a URL, and recycles row views through a ViewHolder
 * stored as the view tag.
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

public class ListAdapter_HISlist extends BaseAdapter{
	ArrayList<WebInfo> lvList;
	WebInfo mInfo;
	Context context;
	Handler handler;
	
	public ListAdapter_HISlist(Context context,Handler handler,ArrayList<WebInfo> lvList){
		super();
		this.lvList=lvList;
		this.context=context;
		this.handler=handler;
	}
	
	@Override
	public int getCount() {
		return lvList.size();
	}

	@Override
	public Object getItem(int position) {
		// Row data lives only in lvList; getItem returns null for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row; a recycled convertView brings its holder back
		// through getTag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hislist,null);
			holder=new ViewHolder();
			holder.url_his_title= (TextView) convertView.findViewById(R.id.url_his_title);
			holder.url_his_url= (TextView) convertView.findViewById(R.id.url_his_url);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		mInfo = lvList.get(position);		
		// Both colours are set on each bind, so a recycled row picks up the current value of
		// MainApplication.text_color.
		holder.url_his_title.setTextColor(context.getResources().getColor(MainApplication.text_color));
		holder.url_his_url.setTextColor(context.getResources().getColor(MainApplication.text_color));
		// Title and URL are both overwritten, so no text from a recycled row's previous entry
		// remains.
		holder.url_his_title.setText(mInfo.getWeb_title());
		holder.url_his_url.setText(mInfo.getWeb_url());
		return convertView;
	}
	
	class ViewHolder{
		TextView url_his_title;
		TextView url_his_url;
		TextView url_his_icon;
	}

}
