/*
 * Binds a list of WebInfo pages to rows built from item_newwindows. Each row shows a snapshot
 * image loaded from a file named by its position, a title with fallbacks, and a close control.
 * Pressing close sends an empty message to the owner's handler, with what set to the row position;
 * the handler decides what that means. The row whose position equals the static AddNewWindow.index
 * gets a different background.
 */
package com.garlelix.browser.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlelix.browser.AddNewWindow;
import com.garlelix.browser.MainApplication;
import com.garlelix.browser.R;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.util.Constants;

import java.util.ArrayList;

public class ListAdapter_newWindows extends BaseAdapter {

	ArrayList<WebInfo> lvList;
	Context context;
	Handler handler;

	public ListAdapter_newWindows(Context context, Handler handler,
			ArrayList<WebInfo> lvList) {
		this.lvList = lvList;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return lvList.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; callers index lvList by position, which getItemId returns
		// unchanged.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A row's views are looked up once and cached in a ViewHolder tag. Both branches clear the
		// snapshot frame's children, so a recycled row keeps none from its previous position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_newwindows, null);
			holder.tab_close = (TextView) convertView
					.findViewById(R.id.tag_close);
			holder.main_layout = (RelativeLayout) convertView
					.findViewById(R.id.main_layout);
			holder.tag_text = (TextView) convertView.findViewById(R.id.tag_text);

			holder.webview = (FrameLayout) convertView
					.findViewById(R.id.webview);
			holder.webview.removeAllViews();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.webview.removeAllViews();
		}
		// The listener is replaced on every bind, so a recycled row reports its current position,
		// not the one it was built for.
		holder.tab_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(position);
			}
		});

		// The snapshot path is FILEROOT + "ranking" + position + ".jpg"; for example, position 3
		// reads ranking3.jpg, so these files are matched to rows by list order.
		BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeFile(Constants.FILEROOT
				+"ranking"+position+".jpg" ));
		holder.webview.setBackgroundDrawable(bd);

		holder.tag_text.setTextColor(context.getResources().getColor(
				MainApplication.text_color));
		// The title falls back from the stored title, to the attached WebView's current title, to
		// a fixed label. A null entry leaves a recycled row's old text in place.
		if (lvList.get(position) != null) {
			holder.tag_text
					.setText(lvList.get(position).getWeb_title() != null ? lvList
							.get(position).getWeb_title()
							: (lvList.get(position).getWebView() != null && lvList
									.get(position).getWebView().getTitle() != null ? lvList
									.get(position).getWebView().getTitle()
									: "主页"));
		}
		// The current page gets shape2 and transparent text. Every other row gets shape1 and black
		// text, which overrides the color set above.
		if (position == AddNewWindow.index) {
			holder.main_layout.setBackground(context.getResources().getDrawable(R.drawable.shape2));
			holder.tag_text.setTextColor(Color.TRANSPARENT);
		} else {
			holder.main_layout.setBackground(context.getResources().getDrawable(R.drawable.shape1));
			holder.tag_text.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tab_close;
		TextView tag_text;
		RelativeLayout main_layout;
		WebView tab_webview;
		FrameLayout webview;
	}
}
