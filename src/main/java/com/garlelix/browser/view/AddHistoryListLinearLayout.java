/*
 * Keeps HistoryListLinearLayout's loading and rows and replaces only the tap handler, reading
 * entries from the inherited arrayList and the host from context.
 */
package com.garlelix.browser.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garlelix.browser.R;

/**
 * History page of the add-shortcut screen. It lists the same rows as HistoryListLinearLayout,
 * but a tap on an entry copies its title and URL into the host's et_url_title and et_url_url
 * fields and leaves the screen open. Taps on day headers do nothing.
 */
public class AddHistoryListLinearLayout extends HistoryListLinearLayout {

	public AddHistoryListLinearLayout(Activity mContext) {
		super(mContext);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getIntDay, getIntTemo, getIntLat and getIntMor give the positions of the group header
		// rows, which share arrayList's indexing with the entries. Those positions are filtered
		// out before arrayList is read.
		if (position == getIntDay() || position == getIntTemo()
				|| position == getIntLat() || position == getIntMor())
			return;
		((TextView) context.findViewById(R.id.et_url_title)).setText(arrayList
				.get(position).getWeb_title());
		((TextView) context.findViewById(R.id.et_url_url)).setText(arrayList
				.get(position).getWeb_url());
	}
}
