/*
 * Pager adapter that shows a fixed set of prebuilt views, one per page. The same view objects are
 * added and removed as the pager asks, so each page keeps its state when it comes back.
 */
package com.garlelix.browser.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of page views. The page at position i is the list's view i,
 * and that view is also the page's key object.
 */
public class ViewAdapter_FAVHistory extends PagerAdapter {

	private List<View> mListViews;

	public ViewAdapter_FAVHistory(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Added at child index 0; the returned view is the key that isViewFromObject compares
		// with.
		container.addView(mListViews.get(position), 0);
		return mListViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by position, so the list must not be reordered while the pager is using it.
		container.removeView(mListViews.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
