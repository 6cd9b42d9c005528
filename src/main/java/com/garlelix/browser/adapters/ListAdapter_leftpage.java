/*
 * Shows a list of navigation categories. Each category is a header row with a name and an intro,
 * above a GridView of that category's sub-entries. Tapping a header expands that category and
 * collapses every other one by rewriting the isHide flags, then posts one message per row to the
 * owner's handler. Tapping a grid cell loads the chosen sub-entry's URL in the browser activity.
 * On every bind, each row's grid is sized from its entry count and gets a new
 * GridAdapter_leftPage_grid.
 */
package com.garlelix.browser.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlelix.browser.BrowserActivity;
import com.garlelix.browser.R;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.util.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ListAdapter_leftpage extends BaseAdapter {
	ArrayList<WebInfo> lvList;
	WebInfo mInfo;
	Context context;
	Handler handler;
	private static Map<String, SoftReference<Bitmap>> map;

	public ListAdapter_leftpage(Context context, Handler handler,
			ArrayList<WebInfo> lvList) {
		super();
		this.lvList = lvList;
		this.context = context;
		this.handler = handler;
		if (map == null) {
			map = new HashMap<String, SoftReference<Bitmap>>();
		}
	}

	/**
	 * Case 0 only cancels the Runnable at index 2 of the Object array in obj; it sets no image.
	 */
	private Handler mh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Object[] objs = (Object[]) msg.obj;
				// 移除任务
				Runnable ra = (Runnable) objs[2];
				mh.removeCallbacks(ra);
				break;

			default:
				break;
			}

		}
	};

	@Override
	public int getCount() {
		return lvList.size();
	}

	@Override
	public Object getItem(int position) {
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
					R.layout.item_leftpagedaohang, null);
			holder = new ViewHolder();
			holder.leftpagedaohang_layout = (RelativeLayout) convertView
					.findViewById(R.id.leftpagedaohang_layout);
			holder.leftpagedaohang_intro = (TextView) convertView
					.findViewById(R.id.leftpagedaohang_intro);
			holder.leftpagedaohang_icon = (ImageView) convertView
					.findViewById(R.id.leftpagedaohang_icon);
			holder.leftpagedaohang_name = (TextView) convertView
					.findViewById(R.id.leftpagedaohang_name);
			holder.leftpagedaohang_girdview = (GridView) convertView
					.findViewById(R.id.leftpagedaohang_girdview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are set on every bind so that recycled views use the current position
		holder.leftpagedaohang_layout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Works as an accordion: the tapped row flips its isHide flag, every other
						// row is set to false, and a message whose code is the row index is sent
						// for each row. For example, with three rows all false, tapping row 1
						// gives false, true, false and sends codes 0, 1 and 2; tapping row 1 again
						// sets all three to false.
						for (int i = 0; i < lvList.size(); i++) {
							if (i == position && !lvList.get(i).isHide()) {
								lvList.get(i).setHide(true);
							} else {
								lvList.get(i).setHide(false);
							}
							handler.sendEmptyMessage(i);
						}

					}
				});
		holder.leftpagedaohang_girdview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position2, long id) {
						// position picks the category and position2 picks the cell in its
						// sub-list, so the URL comes from the entry shown in that cell.
						BrowserActivity.getMySelf().loadUrl(
								lvList.get(position).getArrayList()
										.get(position2).getWeb_url());
					}
				});
		if (position != lvList.size()) {
			if (lvList.get(position) != null) {

				mInfo = lvList.get(position);
				// The height is the number of rows times the value Util.dip2px gives for 45, with
				// rows counted in fives and rounded up. For example, 7 entries give 7/5+1 = 2
				// rows, 10 entries also give 2, and an empty sub-list gives a height of 0.
				holder.leftpagedaohang_girdview
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								mInfo.getArrayList().size() % 5 == 0 ? Util
										.dip2px(context, 45)
										* (mInfo.getArrayList().size() / 5)
										: Util.dip2px(context, 45)
												* (mInfo.getArrayList().size()
														/ 5 + 1)));
				holder.leftpagedaohang_girdview
						.setAdapter(new GridAdapter_leftPage_grid(context,
								mInfo.getArrayList()));
				// isHide true makes the grid VISIBLE, and false hides it.
				if (mInfo.isHide()) {
					holder.leftpagedaohang_girdview.setVisibility(View.VISIBLE);
				} else {
					holder.leftpagedaohang_girdview.setVisibility(View.GONE);
				}
				holder.leftpagedaohang_name.setText(mInfo.getWeb_title());
				holder.leftpagedaohang_intro.setText(mInfo.getWeb_info());
			}
		}

		return convertView;
	}

	class ViewHolder {
		RelativeLayout leftpagedaohang_layout;
		ImageView leftpagedaohang_icon;
		TextView leftpagedaohang_name;
		TextView leftpagedaohang_intro;
		TextView leftpagedaohang_go;
		GridView leftpagedaohang_girdview;
	}

}
