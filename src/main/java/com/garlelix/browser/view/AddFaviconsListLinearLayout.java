/*
 * Keeps FaviconsListLinearLayout's loading and rows and replaces only the tap handler, using the
 * inherited arrayList and host activity context.
 */
package com.garlelix.browser.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garlelix.browser.R;

/**
 * Bookmarks page of the add-shortcut screen. It lists the same rows as FaviconsListLinearLayout,
 * but a tap copies the entry's title and URL into the host's et_url_title and et_url_url fields
 * and leaves the screen open.
 */
public class AddFaviconsListLinearLayout extends FaviconsListLinearLayout {

	public AddFaviconsListLinearLayout(Activity mContext) {
		super(mContext);
	}

	/**
	 * position indexes arrayList directly because this list has no header rows. The host activity
	 * must contain both EditText ids, or findViewById returns null.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((TextView) context.findViewById(R.id.et_url_title)).setText(arrayList
				.get(position).getWeb_title());
		((TextView) context.findViewById(R.id.et_url_url)).setText(arrayList
				.get(position).getWeb_url());
	}
}
