/*
 * Adapts WebInfo groups to an expandable navigation list in which each group has exactly one child
 * row: a GridView that shows all of the group's items. Group rows show a title, an icon fetched by
 * LoadManager.loadPicture, and an up/down arrow for the expanded state. Icons go through a static
 * map of soft-referenced bitmaps shared by all instances, and the handler mh receives loaded
 * bitmaps on the main thread and puts them on their ImageView.
 */
package com.garlelix.browser.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlelix.browser.MainApplication;
import com.garlelix.browser.R;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.http.LoadManager;
import com.garlelix.browser.util.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExpandAdapter_leftpage extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<WebInfo> oneList;
	private LayoutInflater inflater = null;

	public ExpandAdapter_leftpage(Context context, ArrayList<WebInfo> oneList) {
		this.oneList = oneList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		// The map is static, so only the first adapter creates it and later adapters reuse the
		// bitmaps it already holds.
		if (map == null) {
			map = new HashMap<String, SoftReference<Bitmap>>();
		}
	}

	@Override
	public int getGroupCount() {
		return oneList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group always has a single child, the grid, even when the group's item list is
		// empty.
		return 1;

	}

	@Override
	public WebInfo getGroup(int groupPosition) {
		return oneList.get(groupPosition);
	}

	@Override
	public WebInfo getChild(int groupPosition, int childPosition) {
		// Returns one item of the group's list, but getChildView shows the whole list in one grid
		// instead of one item per child.
		return oneList.get(groupPosition).getArrayList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.item_leftpagedaohang, null);
			holder.leftpagedaohang_go = (ImageView) convertView
					.findViewById(R.id.leftpagedaohang_go);
			holder.leftpagedaohang_icon = (ImageView) convertView
					.findViewById(R.id.leftpagedaohang_icon);
			holder.leftpagedaohang_name = (TextView) convertView
					.findViewById(R.id.leftpagedaohang_name);
			holder.leftpagedaohang_layout = (RelativeLayout) convertView
					.findViewById(R.id.leftpagedaohang_layout);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.leftpagedaohang_name.setTextColor(context.getResources()
				.getColor(MainApplication.text_color));
		holder.leftpagedaohang_name.setText(oneList.get(groupPosition)
				.getWeb_title());
		// Passes the shared cache and mh, so a bitmap that is loaded later comes back through
		// message 0.
		LoadManager.loadPicture(oneList.get(groupPosition).getWeb_logo(),
				holder.leftpagedaohang_icon, map, 1, mh);
		if (isExpanded) {
			holder.leftpagedaohang_go
					.setImageResource(R.drawable.arrower_blue_top);
		} else {
			holder.leftpagedaohang_go
					.setImageResource(R.drawable.arrower_blue_bottom);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_leftpagedaohanggird, null);
			viewHolder = new ChildViewHolder();
			viewHolder.leftpagedaohang_girdview = (GridView) convertView
					.findViewById(R.id.leftpagedaohang_girdview);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		// A new grid adapter is built on every bind, so a recycled child view always shows the
		// current group's items.
		GridAdapter_leftPage_grid adapter_leftPage_grid = new GridAdapter_leftPage_grid(
				context, oneList.get(groupPosition).getArrayList());
		viewHolder.leftpagedaohang_girdview.setAdapter(adapter_leftPage_grid);
		// The grid gets a fixed height of ceil(n / 4) rows of 35dp, since it cannot size itself
		// inside an expandable list row. For example n = 9 gives 9 / 4 + 1 = 3 rows, or 105dp; n =
		// 8 gives 2 rows, or 70dp; n = 0 gives height 0.
		viewHolder.leftpagedaohang_girdview
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						oneList.get(groupPosition).getArrayList().size() % 4 == 0 ? oneList
								.get(groupPosition).getArrayList().size()
								/ 4
								* Util.dip2px(context, 35) : (oneList.get(
								groupPosition).getArrayList().size()
								/ 4 + 1)
								* Util.dip2px(context, 35)));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ChildViewHolder {
		GridView leftpagedaohang_girdview;
	}

	private class GroupViewHolder {
		TextView leftpagedaohang_name;
		ImageView leftpagedaohang_icon;
		ImageView leftpagedaohang_go;
		RelativeLayout leftpagedaohang_layout;
	}

	/**
	 * Soft references let the garbage collector free cached bitmaps when memory runs low, so a
	 * cache entry can be present but hold null.
	 */
	private static Map<String, SoftReference<Bitmap>> map;
	private Handler mh = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// msg.obj must be an Object[] holding the ImageView at index 0, the Bitmap at
				// index 1 and a Runnable at index 2.
				ImageView icon = (ImageView) ((Object[]) msg.obj)[0];
				Bitmap bitmap = (Bitmap) ((Object[]) msg.obj)[1];
				icon.setImageBitmap(bitmap);
				Runnable ra = (Runnable) ((Object[]) msg.obj)[2];
				// Removes any pending post of that runnable from mh after the bitmap is shown.
				mh.removeCallbacks(ra);
				break;

			default:
				break;
			}
		};
	};
}
