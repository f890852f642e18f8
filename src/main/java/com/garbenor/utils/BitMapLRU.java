/*
 * Decodes an image file at reduced size in two passes: first its bounds, then its pixels with a
 * power-of-two sample.
 */
package com.garbenor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Thumbnails of image files.
 */
public class BitMapLRU {

	/**
	 * The file decoded to fit w x h, or null when it is no image.
	 */
	public static Bitmap createBitmap(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles while both sides stay at least w and h after another halving; for 4000x3000 with
		// 500x500 this stops at 4, giving 1000x750.
		while (options.outWidth / (options.inSampleSize * 2) >= w && options.outHeight / (options.inSampleSize * 2) >= h) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
