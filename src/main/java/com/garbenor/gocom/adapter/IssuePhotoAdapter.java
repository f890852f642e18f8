/*
 * Shows a grid of picked photos, with a trailing add-photo cell while fewer than MAX_IMAGE_SIZE
 * photos are present. The add cell is the position equal to the photo count, and getCount leaves
 * room for it. A null list shows only the add cell.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garbenor.gocom.zx.R;

import java.util.ArrayList;

//发布图片适配器
public class IssuePhotoAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context mContext = null;

	private ArrayList<Bitmap> photoList;
	/**
	 * Once the list holds this many photos the add cell is dropped.
	 */
	private int MAX_IMAGE_SIZE = 9;

	public IssuePhotoAdapter(Context context, ArrayList<Bitmap> data) {
		mContext = context;
		photoList = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if(photoList == null){
			return 1;
		}else{
			// For 3 photos this returns 4, with the add cell at position 3; for 9 it returns 9 and
			// has no add cell.
			return photoList.size() == MAX_IMAGE_SIZE?MAX_IMAGE_SIZE:photoList.size()+1;
		}
	}

	@Override
	public Object getItem(int position) {
		if(photoList != null && photoList.size() == MAX_IMAGE_SIZE){
			return photoList.get(position);
		}else if (photoList!= null && position >= 0 && position < photoList.size()) {
			return photoList.get(position);
		} else {
			// The add cell, and any out-of-range position, has no item.
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private class ViewHolder {
		ImageView im;
	}
	
	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		// A new view is inflated on every call, so convertView is never reused.
		View view = inflater.inflate(R.layout.issuephoto, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.im = (ImageView) view.findViewById(R.id.issuePhoto);
		view.setTag(viewHolder);
		if (isShowAddItem(position)) {
			viewHolder.im.setImageResource(R.drawable.btn_add_pic);
		} else {
			Bitmap bp = photoList.get(position);
			viewHolder.im.setImageBitmap(bp);
		}
		return view;
	}
	/**
	 * 判断是否是最后一项(是否显示添加图片按钮)
	 * 
	 * @param position
	 * @return
	 */
	private boolean isShowAddItem(int position) {
		int size = photoList == null ? 0: photoList.size();
		// For 4 photos only position 4 is the add cell.
		return position == size;
	}
}
