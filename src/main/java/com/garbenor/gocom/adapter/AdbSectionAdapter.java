/*
 * A one-row adapter that shows a fixed title in the adapter_adb_section layout.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenor.gocom.zx.R;

/**
 * The one-row heading of an address-book section.
 */
public class AdbSectionAdapter extends BaseAdapter {

	private final Context mContext;
	private final String mTitle;

	public AdbSectionAdapter(Context context, String title) {
		mContext = context;
		mTitle = title;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the title for every position, although only position 0 exists.
		return mTitle;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disabled, so the heading row takes no clicks and no selection.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row is only relabelled, so the title is set on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_adb_section, null);
		}
		((TextView) convertView.findViewById(R.id.tvLetter)).setText(mTitle);
		return convertView;
	}
}
