/*
 * Recycles ViewPager pages. destroyItem detaches a page and parks it in mRecycled, and
 * instantiateItem hands the oldest parked page to the subclass's getView before adding the result
 * to the container. The page view itself serves as the key object, so isViewFromObject is plain
 * identity.
 */
package com.garbenor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages that subclasses build in getView; a page that leaves the pager is handed back to
 * getView for a later one.
 */
public abstract class CommonPagerAdapter extends PagerAdapter {

	private int mPageCount;
	private final List<View> mRecycled = new ArrayList<View>();

	public void setPageCount(int count) {
		mPageCount = count;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// An empty pool passes null, so getView must then build a fresh page.
		View v = getView(mRecycled.isEmpty() ? null : mRecycled.remove(0), position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		mRecycled.add((View) object);
	}

	/** The page at pos, built in recycled when it is not null. */
	protected abstract View getView(View recycled, int pos);
}
