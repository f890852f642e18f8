/*
 * Shows a list of names, given at construction, as one textview_range row each.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.zx.R;

import java.util.ArrayList;

/**
 * The names of a moment's range, one a row.
 */
public class ShowIssueRangeAdpter extends SetBaseAdapter<String> {

	private Context mContext;

	public ShowIssueRangeAdpter(Context context, ArrayList<String> names) {
		mContext = context;
		// The names are present before anything reads the adapter, so no notify is needed.
		mListObject.addAll(names);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row keeps its layout, and the name is set on every call because the row may
		// still show another position's name.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.textview_range, null);
		}
		((TextView) convertView.findViewById(R.id.tv_issuerange)).setText(getItem(position));
		return convertView;
	}
}
