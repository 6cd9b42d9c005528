/*
 * Fills a grid of skins for picking and deleting themes. Each WebInfo title is a skin file name:
 * the label shows it up to the first dot, its bitmap is the preview, and a check mark is shown on
 * the entry whose name equals the stored skin_name. When delete mode is on, every skin except the
 * selected one shows a delete icon, and tapping it opens DeleteThemeDialog with the caller's
 * handler. The selected name is read once from preferences and changes only through setName.
 */
package com.garlelix.browser.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelix.browser.R;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.view.DeleteThemeDialog;

import java.util.ArrayList;

public class GridAdapter_Skin extends BaseAdapter {
	private Context context;
	private boolean isDelete = false;
	private ArrayList<WebInfo> lvList;
	private WebInfo mInfo;
	private Handler handler;
	private SharedPreferences preferences;
	/**
	 * One holder field is reused for every row, so it only refers to the row currently being
	 * bound; the click listener captures innerName instead of reading the holder.
	 */
	private ViewHolder holder;
	private String name;
	public GridAdapter_Skin(Context context, ArrayList<WebInfo> lvList,
			Handler handler) {
		this.lvList = lvList;
		this.context = context;
		this.handler = handler;
		preferences = context.getSharedPreferences("Browser",
				Context.MODE_PRIVATE);
		 // With no saved skin the empty string matches no entry, so no check mark is shown.
		 name = preferences.getString("skin_name", "");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.frist_hots_item, null);
			holder.skin_msg = (TextView) convertView.findViewById(R.id.skin_msg);
			holder.skin_img = (ImageView) convertView.findViewById(R.id.skin_img);
			holder.delete_img = (ImageView) convertView.findViewById(R.id.delete_img);
			holder.checkd_img = (ImageView) convertView.findViewById(R.id.checkd_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mInfo = lvList.get(position);
		final String innerName =mInfo.getWeb_title().trim();
		// Cuts the name at the first dot, so "skin_default.jpg" shows as "skin_default".
		holder.skin_msg.setText(innerName.substring(0,innerName.indexOf(".")));
		holder.skin_img.setImageBitmap(mInfo.getBitmap());
		if(name.equals(innerName)){
			holder.checkd_img.setVisibility(View.VISIBLE);
		}else {
			holder.checkd_img.setVisibility(View.INVISIBLE);
		}
		if (isDelete) {
			if(name.equals(innerName)){
				holder.delete_img.setVisibility(View.INVISIBLE);
			}else{
				holder.delete_img.setVisibility(View.VISIBLE);
			}
			// The listener is set again on each bind, so a recycled view always deletes the skin
			// of the row it now shows.
			holder.delete_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					// A second check against the selected skin, so a click still cannot delete the
					// skin in use even if the icon receives it.
					if(name.equals(innerName)){
						Toast.makeText(context, "正在使用中无法删除！", Toast.LENGTH_SHORT).show();
					}else{
						new DeleteThemeDialog(context, innerName, handler).show();
					}
				}
			});
			

		}else{
			// Outside delete mode the icon is hidden, but the listener from an earlier bind stays
			// attached to the recycled view.
			holder.delete_img.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}


	class ViewHolder {
		TextView skin_msg;
		ImageView skin_img,delete_img,checkd_img;
	}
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

	public String getName() {
		return name;
	}

	/**
	 * Changes which row gets the check mark and which skin is protected from deletion; rows
	 * already on screen update only when they are bound again.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public boolean isDelete() {
		return isDelete;
	}

	/**
	 * Switches delete mode for rows bound from then on.
	 */
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
}
