/*
 * Shows a list of image URLs given at construction, one image view per row, each loaded through
 * BitmapUtil.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.BitmapUtil;

import java.util.ArrayList;

/**
 * The photos of a moment in the feed, from their URLs.
 */
public class DynamicShowPhotoAdapter extends SetBaseAdapter<String> {

	private Context mContext;

	public DynamicShowPhotoAdapter(Context context, ArrayList<String> urls) {
		mContext = context;
		// Items are added here once; nothing else in this class changes them.
		mListObject.addAll(urls);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_photoiv, null);
		}
		// This also runs for reused rows, so each row gets the URL at its current position.
		BitmapUtil.loadImage(getItem(position), (ImageView) convertView.findViewById(R.id.dynamicPhoto));
		return convertView;
	}
}
