/*
 * Fills a grid of icon cells, one per WebInfo, and attaches each entry to its cell as the view
 * tag. Icons come from local files named in advPath when it is set; otherwise they come from
 * LoadManager.loadPicture, which is given a class-wide soft-reference cache and the mh handler.
 * Case 0 of mh sets the delivered Bitmap on the ImageView in the message's array and cancels the
 * delivered Runnable.
 */
package com.garlelix.browser.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garlelix.browser.R;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.http.LoadManager;
import com.garlelix.browser.util.Constants;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridAdapter_leftPage extends BaseAdapter{
	private final List<WebInfo> list;
	private final LayoutInflater inflater;
	/**
	 * Shared by every instance of this class and created by the first constructor call.
	 */
	private static Map<String,SoftReference<Bitmap>> map;
	Context context;
	String[] advPath;
	public GridAdapter_leftPage(Context context,List<WebInfo> list,String[] advPath) {
		super();
		this.list=list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.advPath=advPath;
		if(map==null){
			map=new HashMap<String, SoftReference<Bitmap>>();
		}
		
	}
	private Handler mh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 刷新背景图片
				Object[] objs = (Object[]) msg.obj;
				ImageView view = (ImageView) objs[0];
				Bitmap bitmap = (Bitmap) objs[1];
				view.setImageBitmap(bitmap);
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
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		if(view==null){
			view=inflater.inflate(R.layout.item_leftpage, null);
		}
		// A null entry is left unbound, so a recycled cell keeps its previous icon and tag.
		if(position!=list.size()&&list.get(position)!=null){
			WebInfo mInfo=list.get(position);
			ImageView iView=(ImageView) view.findViewById(R.id.item_leftpage_icon);
			if(advPath!=null){
				// advPath is indexed the same way as list, so it must be at least as long.
				iView.setImageBitmap(BitmapFactory.decodeFile(Constants.FILEROOT+"pic/gridedaohang/"+advPath[position]));	
			}else{
				LoadManager.loadPicture(mInfo.getWeb_logo(), iView,map, 3, mh);
			}
			
			// Lets the WebInfo behind a cell be read back from the view itself.
			view.setTag(mInfo);
		}
		
		return view;
	}

}
