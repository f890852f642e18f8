/*
 * Shows a moment's photos, loading each one from its string path through BitmapUtil into a reused
 * image row.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garbenor.gocom.zx.R;
import com.garbenor.utils.BitmapUtil;
import com.garbenor.utils.ImageLoader;

import java.util.ArrayList;

public class MomentDetailPhotoAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context mContext = null;

	private ArrayList<String> photoList;

	public MomentDetailPhotoAdapter(Context context, ArrayList<String> data) {
		mContext = context;
		photoList = data;
		inflater = LayoutInflater.from(context);
		// Initializes the global Universal Image Loader singleton with this app's configuration,
		// and does so each time an adapter is built.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoader.getImageLoaderConfiguration(mContext));
	}

	@Override
	public int getCount() {
		return photoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the photo string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private class ViewHolder {
		ImageView im;
	}
	
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dynamic_photoiv, null);
			viewHolder = new ViewHolder();
			viewHolder.im = (ImageView) convertView.findViewById(R.id.dynamicPhoto);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Loading may finish after the row has been reused, because the ImageView is passed to the
		// loader.
		BitmapUtil.loadImage(photoList.get(position), viewHolder.im);
		return convertView;
	}
}
