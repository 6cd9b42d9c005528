/*
 * Shows history grouped by day. Rows at the positions returned by the four static getters of
 * HistoryListLinearLayout show a day header, and all other rows show the title and URL. Every row
 * also carries a checkbox image driven by isHide and isCheck. Row views are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.garlelix.browser.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlelix.browser.MainApplication;
import com.garlelix.browser.R;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.view.HistoryListLinearLayout;

import java.util.ArrayList;

public class ListAdapter_mHISlist extends BaseAdapter {
	ArrayList<WebInfo> lvList;
	WebInfo mInfo;
	Context context;
	Handler handler;

	public ListAdapter_mHISlist(Context context, Handler handler,
			ArrayList<WebInfo> lvList) {
		super();
		this.lvList = lvList;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return lvList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; entries are read from lvList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mhislist, null);
			holder = new ViewHolder();
			holder.url_his_title = (TextView) convertView
					.findViewById(R.id.url_his_title);
			holder.his_day = (TextView) convertView.findViewById(R.id.his_day);
			holder.url_his_url = (TextView) convertView
					.findViewById(R.id.url_his_url);
			holder.his_day_layout = (RelativeLayout) convertView
					.findViewById(R.id.his_day_layout);
			holder.main_relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.main_relativeLayout);
			holder.checkbox_img = (ImageView) convertView
					.findViewById(R.id.checkbox_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// A row that matches any of the four day positions shows only the header layout. Both
		// layouts are set in each branch because a recycled view may come from the other kind of
		// row.
		if (position == HistoryListLinearLayout.getIntDay()
				|| position == HistoryListLinearLayout.getIntTemo()
				|| position == HistoryListLinearLayout.getIntLat()
				|| position == HistoryListLinearLayout.getIntMor()) {
			holder.his_day_layout.setVisibility(View.VISIBLE);
			holder.main_relativeLayout.setVisibility(View.GONE);
		} else {
			holder.his_day_layout.setVisibility(View.GONE);
			holder.main_relativeLayout.setVisibility(View.VISIBLE);
		}

		mInfo = lvList.get(position);
		// Colours are applied again on each bind, so recycled rows follow the current value of
		// MainApplication.text_color.
		holder.url_his_title.setTextColor(context.getResources().getColor(
				MainApplication.text_color));
		holder.url_his_url.setTextColor(context.getResources().getColor(
				MainApplication.text_color));
		holder.his_day.setTextColor(context.getResources().getColor(
				MainApplication.text_color));
		// When isHide is true the checkbox image is shown; when it is false the image is removed
		// from the layout. isCheck then picks the checked or unchecked drawable.
		if (mInfo.isHide()) {
			holder.checkbox_img.setVisibility(View.VISIBLE);
		} else {
			holder.checkbox_img.setVisibility(View.GONE);
		}
		if (mInfo.isCheck()) {
			holder.checkbox_img
					.setImageResource(R.drawable.checkbox_night_check);
		} else {
			holder.checkbox_img
					.setImageResource(R.drawable.checkbox_night_uncheck);
		}
		// The header and the entry text both use the same title, and all three fields are written
		// on every bind whichever layout is visible.
		holder.his_day.setText(mInfo.getWeb_title());
		holder.url_his_title.setText(mInfo.getWeb_title());
		holder.url_his_url.setText(mInfo.getWeb_url());
		return convertView;
	}

	class ViewHolder {
		TextView url_his_title;
		TextView his_day;
		TextView url_his_url;
		TextView url_his_icon;
		RelativeLayout main_relativeLayout;
		RelativeLayout his_day_layout;
		ImageView checkbox_img;
	}

}
