package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.zx.R;

/**
 * The choices of a menu dialog, one text a row.
 */
public class MenuItemAdapter extends SetBaseAdapter<MenuItemAdapter.MenuItem> {

	public static class MenuItem {
		public int mId;
		public int mStringResId;

		public MenuItem(int id, int stringResId) {
			mId = id;
			mStringResId = stringResId;
		}
	}

	private Context mContext;

	public MenuItemAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.textview_menuitem, null);
		}
		((TextView) convertView).setText(getItem(position).mStringResId);
		return convertView;
	}
}
