/*
 * Adapter for one link group's grid on the left page: it turns a list of WebInfo entries into
 * cells that show each title in the app's text color. Cells are reused through a holder kept in
 * the view's tag. A tap goes straight to the running browser's loadUrl, which opens the link in
 * the current window.
 */
package com.garlelix.browser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelix.browser.BrowserActivity;
import com.garlelix.browser.MainApplication;
import com.garlelix.browser.R;
import com.garlelix.browser.bean.WebInfo;

import java.util.ArrayList;

/**
 * Link cells of one navigation group on the left page. Each cell shows its title, and a tap on
 * the cell opens its URL in the browser, since the grids built from this adapter have no item
 * listener of their own.
 */
public class GridAdapter_leftPage_grid extends BaseAdapter {
	/**
	 * Read by position at every bind and every tap, so the list must not change under the grid
	 * without notifying it.
	 */
	ArrayList<WebInfo> lvList;
	Context context;

	public GridAdapter_leftPage_grid(Context context, ArrayList<WebInfo> lvList) {
		super();
		this.lvList = lvList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lvList.size();
	}

	@Override
	public Object getItem(int position) {
		return lvList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated only when there is none to reuse; the holder saves the lookups on
		// later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_leftpage_gird, null);
			holder = new ViewHolder();
			holder.leftpage_grid_layout = (LinearLayout) convertView
					.findViewById(R.id.leftpage_grid_layout);
			holder.leftpage_grid_msg = (TextView) convertView
					.findViewById(R.id.leftpage_grid_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The color is set again on every bind, so a skin change shows once the grid redraws.
		holder.leftpage_grid_msg.setTextColor(context.getResources().getColor(
				MainApplication.text_color));
		holder.leftpage_grid_msg.setText(lvList.get(position).getWeb_title());
		// Set on every bind so that a recycled cell opens the link it shows now.
		holder.leftpage_grid_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through the running activity, so it needs BrowserActivity's onCreate to
				// have run first.
				BrowserActivity.getMySelf().loadUrl(
						lvList.get(position).getWeb_url());
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout leftpage_grid_layout;
		TextView leftpage_grid_msg;
	}

}
