/*
 * Adapter of MenuItem rows; each row is the platform's simple_list_item_1 showing the item's
 * string resource.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;

/**
 * The rows of a menu dialog, each a text; a row's index in the dialog is its order here.
 */
public class MenuItemAdapter extends SetBaseAdapter<MenuItemAdapter.MenuItem> {

	/**
	 * mId is kept for whoever handles a chosen row; this adapter reads only mStringId.
	 */
	public static class MenuItem {
		public final int mId;
		public final int mStringId;

		public MenuItem(int id, int stringId) {
			mId = id;
			mStringId = stringId;
		}
	}

	private Context mContext;

	public MenuItemAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of simple_list_item_1 is the TextView itself, which the cast that follows
			// relies on; setText takes the resource id.
			convertView = View.inflate(mContext, android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView).setText(getItem(position).mStringId);
		return convertView;
	}
}
