/*
 * Shows image files as thumbnails, each with a check mark that follows the item's selected flag.
 * getView binds a recycled or newly inflated row, then asks getBitmap for the picture. getBitmap
 * first looks in a path-keyed cache of soft references that all instances share, and on a miss it
 * decodes the file scaled to about 100dp.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.SystemUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class PicFileItemAdapter extends FileItemAdapter{
	
	/**
	 * Soft references let the garbage collector free bitmaps under memory pressure. A cleared
	 * entry reads as a miss, and the file is decoded and stored again.
	 */
	private static HashMap<String, SoftReference<Bitmap>> sMapPathToBitmap
							= new HashMap<String, SoftReference<Bitmap>>();
	
	public PicFileItemAdapter(Context context,boolean isChoose) {
		super(context,isChoose);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_fileitem_pic, null);
			vh = new ViewHolder();
			vh.mImageView = (ImageView) convertView.findViewById(R.id.iv);
			vh.mViewCheck = convertView.findViewById(R.id.ivCheck);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		FileItem item = getItem(position);
		vh.mImageView.setImageBitmap(getBitmap(item.getPath()));
		if(item.isSelect()){
			vh.mViewCheck.setVisibility(View.VISIBLE);
		}else{
			vh.mViewCheck.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	protected Bitmap getBitmap(String path){
		Bitmap bitmap = null;
		SoftReference<Bitmap> reference = sMapPathToBitmap.get(path);
		if(reference != null){
			bitmap = reference.get();
		}
		if(bitmap == null){
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first decode reads only outWidth and outHeight, not pixels, so the sample
			// factor can be chosen before any bitmap is allocated.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// Files that already fit inside this square on both sides are decoded at full size.
			int thumbSize = SystemUtils.dipToPixel(mContext, 100);
			
			if(opts.outWidth <= thumbSize && opts.outHeight <= thumbSize){
				bitmap = BitmapFactory.decodeFile(path);
			}else{
				// The longer side sets the factor. With thumbSize 200px and a 1000x600 image,
				// inSampleSize becomes 5, and BitmapFactory shrinks the decode by a power of two
				// no larger than that.
				if(opts.outWidth > opts.outHeight){
					opts.inSampleSize = opts.outWidth / thumbSize;
				}else{
					opts.inSampleSize = opts.outHeight / thumbSize;
				}
				opts.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(path, opts);
			}
			// A failed decode is not cached, so the same path is decoded again on the next bind.
			if(bitmap != null){
				sMapPathToBitmap.put(path, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}
	
	private static class ViewHolder{
		public ImageView mImageView;
		public View mViewCheck;
	}
}
