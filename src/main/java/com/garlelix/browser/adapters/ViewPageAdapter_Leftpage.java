/*
 * Supplies one ImageView per WebInfo page to a ViewPager. When guangaoPath is given, each image is
 * a local file under FILEROOT/pic/guanggao; otherwise LoadManager.loadPicture is called with a
 * static soft-reference cache and the handler mh. Tapping an image opens that page's URL in
 * BrowserActivity. The WebInfo stores its ImageView, which destroyItem later uses to remove the
 * page.
 */
package com.garlelix.browser.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlelix.browser.BrowserActivity;
import com.garlelix.browser.MainApplication;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.http.LoadManager;
import com.garlelix.browser.util.Constants;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewPageAdapter_Leftpage extends PagerAdapter {

	private Context context;

	private ArrayList<WebInfo> arrayList;

	/**
	 * Shared by all instances and created by the first constructor. Soft references let the system
	 * reclaim cached bitmaps under memory pressure.
	 */
	private static Map<String, SoftReference<Bitmap>> map;
	
	String guangaoPath[];
	
	/**
	 * For what 0, obj must be an Object[] of {ImageView, Bitmap, Runnable}. The bitmap becomes the
	 * view's background, and any pending posts of the runnable are dropped.
	 */
	private Handler mh = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ImageView im = (ImageView) ((Object[])msg.obj)[0];
				Bitmap b = (Bitmap) ((Object[])msg.obj)[1];
				im.setBackgroundDrawable(new BitmapDrawable(MainApplication.getAppContext().getResources(), b));
				Runnable ra = (Runnable) ((Object[])msg.obj)[2];
				mh.removeCallbacks(ra);
				break;
			default:
				break;
			}
		}
	};

	public ViewPageAdapter_Leftpage(Context context,ArrayList<WebInfo> arrayList,String[]guangaoPath) {
		this.context = context;
		this.arrayList = arrayList;
		this.guangaoPath=guangaoPath;
		if (map == null) {
			map = new HashMap<String, SoftReference<Bitmap>>();
		}
	}

	@Override
	public int getCount() {

		return arrayList.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// This relies on instantiateItem having stored the view on the WebInfo at the same
		// position.
		container.removeView(arrayList.get(position).getImageView());
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		WebInfo data = arrayList.get(position);
		ImageView imageView = new ImageView(context);
		data.setImageView(imageView);
		// guangaoPath is indexed by position, so it needs at least getCount() entries.
		if(guangaoPath!=null){
			data.getImageView().setBackgroundDrawable(new BitmapDrawable(Constants.FILEROOT + "pic/guanggao/"+guangaoPath[position]));
		}else{
			LoadManager.loadPicture(data.getWeb_logo(),
					data.getImageView(), map, 2, mh);
		}
		

		((ViewPager) container).addView(data.getImageView());
		// The tag links the view back to its WebInfo.
		data.getImageView().setTag(data);

		data.getImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is read at click time, so it comes from whatever entry sits at this
				// position when the tap happens.
				BrowserActivity.getMySelf().loadUrl(arrayList.get(position).getWeb_url());
			}
		});
		return data.getImageView();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// This works because instantiateItem returns the ImageView itself as the page key.
		return view == object;
	}

}
