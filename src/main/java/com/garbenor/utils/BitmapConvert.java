/*
 * Decodes photos in two passes, reading the bounds first, then decoding with a power-of-two sample
 * size.
 */
package com.garbenor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads photos at a size fit to show and send.
 */
public class BitmapConvert {

	private static final int MAX_SIDE = 800;

	/**
	 * The photo at path, scaled down by powers of two until its longer side is at most 800
	 * pixels; null when the file is no image.
	 */
	public static Bitmap resizeBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For 4000x3000, the longer side gives 4000, 2000 and 1000, all above 800, so the sample
		// ends at 8 and the decode is 500x375.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
