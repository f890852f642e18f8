/*
 * Defines a pluggable message row renderer: subclasses report which messages they accept and build
 * their views, and they report clicks and long clicks with the item position through a shared
 * listener.
 */
package com.garbenor.im;

import android.view.View;
import android.view.ViewGroup;

public abstract class IMMessageViewProvider {

	protected OnViewClickListener mOnViewClickListener;

	public void setOnViewClickListener(OnViewClickListener clickListener) {
		mOnViewClickListener = clickListener;
	}

	public abstract boolean acceptHandle(XMessage message);

	public abstract View getView(XMessage message, View convertView,
			ViewGroup parent);

	public interface OnViewClickListener {
		public void onViewClicked(XMessage message, int position);

		public boolean onViewLongClicked(XMessage message, int position);
	}
}
