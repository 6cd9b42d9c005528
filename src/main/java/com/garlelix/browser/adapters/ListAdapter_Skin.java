/*
 * Lists skins as rows of a title and a bitmap image, both taken from the WebInfo at each position.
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

import com.garlelix.browser.R;
import com.garlelix.browser.bean.WebInfo;

import java.util.ArrayList;

public class ListAdapter_Skin extends BaseAdapter{
	ArrayList<WebInfo> lvList;
	WebInfo mInfo;
	Context context;
	Handler handler;
	/**
	 * Held as a field rather than a local variable. Every getView call assigns it, either to a new
	 * holder or to the recycled view's tag, before reading it.
	 */
	ViewHolder holder;
	public ListAdapter_Skin(Context context,Handler handler,ArrayList<WebInfo> lvList){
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
		// Returns null for every position; entries are read from lvList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_skin,null);
			holder=new ViewHolder();
			holder.skin_msg= (TextView) convertView.findViewById(R.id.skin_msg);
			holder.skin_img= (ImageView) convertView.findViewById(R.id.skin_img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		mInfo = lvList.get(position);
		holder.skin_msg.setText(mInfo.getWeb_title());
		// The image is replaced on each bind, and a null bitmap from getBitmap clears it.
		holder.skin_img.setImageBitmap(mInfo.getBitmap());
		
		return convertView;
	}
	
	class ViewHolder{
		TextView skin_msg;
		ImageView skin_img;
	}

}
