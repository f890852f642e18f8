package com.garbenor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages made by getView, a fixed number of them.
 */
public abstract class CommonPagerAdapter extends PagerAdapter {

	private int mPageCount;

	public void setPageCount(int count) {
		mPageCount = count;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = getView(null, position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * The page at nPos; v is a page to reuse or null.
	 */
	protected abstract View getView(View v, int nPos);
}
