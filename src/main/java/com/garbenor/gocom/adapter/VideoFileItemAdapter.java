/*
 * Shows video files as thumbnails with a selection check mark. getView looks up the file path in a
 * soft-reference cache that all instances share. On a miss it creates a mini thumbnail through
 * ThumbnailUtils, and it falls back to a default video drawable when none can be made.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.zx.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class VideoFileItemAdapter extends FileItemAdapter {

	private static Map<String, SoftReference<Bitmap>> sMapPathToThumbnail = new HashMap<String, SoftReference<Bitmap>>();

	public VideoFileItemAdapter(Context context, boolean isChoose) {
		super(context, isChoose);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_fileitem_pic, null);

			vh = new ViewHolder();
			vh.mImageView = (ImageView) convertView.findViewById(R.id.iv);
			vh.mViewCheck = convertView.findViewById(R.id.ivCheck);
			// Outside choose mode the check view is hidden when the row is first inflated.
			if (!mIsChoose) {
				vh.mViewCheck.setVisibility(View.GONE);
			}
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		FileItem item = getItem(position);
		SoftReference<Bitmap> sr = sMapPathToThumbnail.get(item.getPath());
		Bitmap bitmap = null;
		if (sr != null) {
			bitmap = sr.get();
		}
		// The thumbnail is built on the calling thread during binding. Only successful results are
		// cached, so a file without a thumbnail is tried again on every bind.
		if (bitmap == null) {
			bitmap = ThumbnailUtils.createVideoThumbnail(item.getPath(),
					MediaStore.Video.Thumbnails.MINI_KIND);
			if(bitmap != null){
				sMapPathToThumbnail.put(item.getPath(),
						new SoftReference<Bitmap>(bitmap));
			}
		}
		if(bitmap == null){
			vh.mImageView.setImageResource(R.drawable.msg_video_default);
		}else{
			vh.mImageView.setImageBitmap(bitmap);
		}
		if (item.isSelect()) {
			vh.mViewCheck.setVisibility(View.VISIBLE);
		} else {
			vh.mViewCheck.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	private static class ViewHolder {
		public ImageView mImageView;
		public View mViewCheck;

	}
}
