/*
 * Adapts a list of WebInfo groups to an expandable history list, where each group's own
 * getArrayList() holds the child entries. Group rows show the group title and an arrow that points
 * up when expanded and down when collapsed. Child rows show title, URL and a checkbox image: the
 * image is visible only when isHide() is true, and its picture follows isCheck(). Text colours are
 * read from MainApplication.text_color each time a row is bound, so a changed colour shows on the
 * next redraw.
 */
package com.garlelix.browser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelix.browser.MainApplication;
import com.garlelix.browser.R;
import com.garlelix.browser.bean.WebInfo;

import java.util.ArrayList;

public class ExpandAdapter_HisList extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<WebInfo> oneList;
	private LayoutInflater inflater = null;
	public ExpandAdapter_HisList(Context context,
			ArrayList<WebInfo> oneList) {
		this.oneList = oneList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return oneList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// A group whose child list is null counts as having zero children, so the list never asks
		// getChildView for any of its rows.
		return oneList.get(groupPosition).getArrayList() == null ? 0 : oneList
				.get(groupPosition).getArrayList().size();

	}

	@Override
	public WebInfo getGroup(int groupPosition) {
		return oneList.get(groupPosition);
	}

	@Override
	public WebInfo getChild(int groupPosition, int childPosition) {
		// Only called for child positions below getChildrenCount, which is zero when the list is
		// null.
		return oneList.get(groupPosition).getArrayList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, which is why hasStableIds returns false: an id follows the row,
		// not the entry, when oneList changes.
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
			// Inflated without a parent; the holder stored as the tag lets recycled group views
			// skip the findViewById calls.
			convertView = inflater.inflate(R.layout.item_hisday, null);
			holder.his_day = (TextView) convertView
					.findViewById(R.id.his_day);
			holder.his_arrower = (ImageView) convertView
					.findViewById(R.id.his_arrower);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.his_day.setTextColor(context.getResources().getColor(
				MainApplication.text_color));
		holder.his_day.setText(oneList.get(groupPosition).getWeb_title());
		if (isExpanded) {
			holder.his_arrower
					.setImageResource(R.drawable.arrower_blue_top);
		} else {
			holder.his_arrower
					.setImageResource(R.drawable.arrower_blue_bottom);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
			// Builds a new child view on every call and ignores convertView, so each bind
			// re-inflates the layout; the tag is set but never read back.
			final WebInfo entity = getChild(groupPosition,
					childPosition);
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hislist, null);
			ChildViewHolder viewHolder = new ChildViewHolder();
			viewHolder.url_his_title = (TextView) convertView.findViewById(R.id.url_his_title);
			viewHolder.url_his_url = (TextView) convertView.findViewById(R.id.url_his_url);
			viewHolder.checkbox_img = (ImageView) convertView.findViewById(R.id.checkbox_img);
			convertView.setTag(viewHolder);
			// The checkbox appears only while an entry is flagged hidden, which lets a selection
			// mode show checkboxes on every row.
			if (entity.isHide()) {
				viewHolder.checkbox_img.setVisibility(View.VISIBLE);
			} else {
				viewHolder.checkbox_img.setVisibility(View.GONE);
			}
			if (entity.isCheck()) {
				viewHolder.checkbox_img.setImageResource(R.drawable.checkbox_night_check);
			} else {
				viewHolder.checkbox_img.setImageResource(R.drawable.checkbox_night_uncheck);
			}
			viewHolder.url_his_title.setTextColor(context.getResources().getColor(
					MainApplication.text_color));
			viewHolder.url_his_title.setText(entity.getWeb_title());
			viewHolder.url_his_url.setTextColor(context.getResources().getColor(
					MainApplication.text_color));
			viewHolder.url_his_url.setText(entity.getWeb_url());
			return convertView;
		
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ChildViewHolder {
		ImageView checkbox_img;
		TextView url_his_icon, url_his_title, url_his_url;
	}

	private class GroupViewHolder {
		TextView his_day;
		ImageView his_arrower;
	}
}
