package com.garbenor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows a picture filled into a square frame; clip() gives the part of the picture that the frame
 * shows: the largest square at its centre.
 */
public class ClipImageLayout extends FrameLayout {

	private ImageView mImageView;
	private Bitmap mBitmap;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBitmap(Bitmap bmp) {
		mBitmap = bmp;
		mImageView.setImageBitmap(bmp);
	}

	public Bitmap clip() {
		int size = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		return Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - size) / 2, (mBitmap.getHeight() - size) / 2, size, size);
	}
}
