/*
 * Feeds a dialog list in which each row pairs a label from shares with an optional icon from
 * images at the same index; the row count follows the labels array.
 */
package com.garlelix.browser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelix.browser.R;

public class MyDialogListAdapter extends BaseAdapter {

	private Context context;

	private String[] shares;

	private int[] images;

	public MyDialogListAdapter(Context context, int[] share_imgs, String[] shares) {
		this.context = context;
		this.images = share_imgs;
		this.shares = shares;
	}
	@Override
	public int getCount() {

		return shares.length;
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
		// A new row is inflated on every call; convertView is not reused.
		View shareView = LayoutInflater.from(context).inflate(
				R.layout.item_share, null);

		ImageView imageView = (ImageView) shareView
				.findViewById(R.id.share_item_iv);
		// A null images array hides every icon. A shorter array leaves later rows without one:
		// with 3 images and 5 labels, rows 3 and 4 show no icon.
		if(images==null){

			imageView.setVisibility(View.GONE);
		}else{
			if(position<images.length){
				imageView.setBackgroundResource(images[position]);
			}
		}

		TextView textView = (TextView) shareView
				.findViewById(R.id.share_item_tv);
		textView.setText(shares[position]);
		// The tag carries the label, so a click handler can read the chosen text from the row
		// view.
		shareView.setTag(shares[position]);
		return shareView;
	}

}
