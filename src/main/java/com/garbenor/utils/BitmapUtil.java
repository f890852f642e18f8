/*
 * Loads images into views through Universal Image Loader.
 */
package com.garbenor.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows images from URLs in image views.
 */
public class BitmapUtil {

	/**
	 * The last big bitmap shown; the screen that shows it recycles it.
	 */
	public static Bitmap bmp;

	/**
	 * Loads the image ("http://..." or "file://...") into the view, off the main thread.
	 */
	public static void loadImage(String url, ImageView view) {
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		// The shared loader is set up on first use with the configuration from this package's
		// ImageLoader, and must be initialised before displayImage.
		if (!loader.isInited()) {
			loader.init(ImageLoader.getImageLoaderConfiguration(view.getContext()));
		}
		// Loads and decodes in the background, then sets the bitmap on the view.
		loader.displayImage(url, view);
	}
}
