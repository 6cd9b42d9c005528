/*
 * Shows favourites as rows of titles. Each row has a checkbox image whose visibility follows
 * isHide and whose checked or unchecked drawable follows isCheck.
 */
package com.garlelix.browser.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelix.browser.MainApplication;
import com.garlelix.browser.R;
import com.garlelix.browser.bean.WebInfo;

import java.util.ArrayList;

public class ListAdapter_FAVlist extends BaseAdapter{
	ArrayList<WebInfo> lvList;
	WebInfo mInfo;
	Context context;
	Handler handler;
	
	public ListAdapter_FAVlist(Context context,Handler handler,ArrayList<WebInfo> lvList){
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
		// Returns null for every position; row data is kept only in lvList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused, so each call
		// builds a new ViewHolder and sets it as the tag.
		final View view = LayoutInflater.from(context).inflate(R.layout.item_favlist,null);
		final ViewHolder holder=new ViewHolder();
		holder.url_fav_title= (TextView) view.findViewById(R.id.url_fav_title);
		holder.url_fav_icon= (TextView) view.findViewById(R.id.url_fav_icon);
		holder.checkbox_img= (ImageView) view.findViewById(R.id.checkbox_img);
		view.setTag(holder);
		// mInfo is a field, so after each call it holds the entry bound most recently.
		mInfo = lvList.get(position);
		// When isHide is true the checkbox image is shown; when it is false the image is removed
		// from the layout.
		if(mInfo.isHide()){
			holder.checkbox_img.setVisibility(View.VISIBLE);
		}else{
			holder.checkbox_img.setVisibility(View.GONE);
		}
		if(mInfo.isCheck()){
			holder.checkbox_img.setImageResource(R.drawable.checkbox_night_check);
		}else{
			holder.checkbox_img.setImageResource(R.drawable.checkbox_night_uncheck);
		}
		
		
		// The colour is read on each bind, so rows follow the current value of
		// MainApplication.text_color.
		holder.url_fav_title.setTextColor(context.getResources().getColor(MainApplication.text_color));
		holder.url_fav_title.setText(mInfo.getWeb_title());
		return view;
	}
	
	class ViewHolder{
		TextView url_fav_title;
		TextView url_fav_icon;
		ImageView checkbox_img;
	}

}
