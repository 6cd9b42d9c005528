/*
 * Feeds a grid of home page tiles from a list of WebInfo entries plus one trailing add tile. Each
 * icon comes either from a local file named in path at the same index or, when path is null, from
 * LoadManager.loadPicture, which is given the class-wide bitmap cache and the mh handler. Tapping
 * a tile's delete button sends the tile's position as the message code to the handler passed into
 * the constructor.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlelix.browser.MainApplication;
import com.garlelix.browser.R;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.http.LoadManager;
import com.garlelix.browser.util.Constants;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridAdapter_homePage extends BaseAdapter{
	private final List<WebInfo> list;
	private final LayoutInflater inflater;
	/**
	 * Static, so every instance shares one cache, which the first constructor call creates; soft
	 * references let the garbage collector free cached bitmaps under memory pressure.
	 */
	private static Map<String,SoftReference<Bitmap>> map;
	
	
	Context context;
	String[] path;
	Handler handler;
	public GridAdapter_homePage(Context context,Handler handler,List<WebInfo> list,String[] path) {
		super();
		this.list=list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.handler=handler;
		this.path=path;
		if(map==null){
			map=new HashMap<String, SoftReference<Bitmap>>();
		}
		
	}

	private Handler mh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 刷新背景图片
				// Expects obj to hold the target ImageView, the Bitmap and the Runnable to cancel,
				// at indices 0, 1 and 2.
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
		// The extra position is the add tile, so an empty list still shows that one tile.
		return list.size()+1;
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
			view=inflater.inflate(R.layout.item_homepage, null);
		}
		ImageView iView=(ImageView) view.findViewById(R.id.item_home_icon);
		TextView item_home_text=(TextView) view.findViewById(R.id.item_home_text);
		item_home_text.setTextColor(context.getResources().getColor(MainApplication.text_color));
		final RelativeLayout bt_red_dele=(RelativeLayout) view.findViewById(R.id.bt_red_dele);
		if(position==list.size()||list.get(position)==null){
			iView.setImageResource(R.drawable.selector_bt_red);
			item_home_text.setText("添加");
			bt_red_dele.setVisibility(View.GONE);
		}else{
			WebInfo mInfo=list.get(position);
			// 删除按钮
			
			bt_red_dele.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For example, deleting the third tile sends code 2.
					handler.sendEmptyMessage(position);				
				}
			});
			mInfo.setView(bt_red_dele);
			// Titles longer than four characters keep only their first four.
			item_home_text.setText(mInfo.getWeb_title().length()>4?mInfo.getWeb_title().substring(0, 4):mInfo.getWeb_title());
			if(path!=null){
				// decodeFile returns null for a file it cannot decode, which leaves the icon
				// empty.
				iView.setImageBitmap(BitmapFactory.decodeFile(Constants.FILEROOT+"pic/menu/"+path[position]));	
			}else{
				LoadManager.loadPicture(mInfo.getWeb_logo(), iView,map, 1, mh);
			}

		}
		
		return view;
	}

}
