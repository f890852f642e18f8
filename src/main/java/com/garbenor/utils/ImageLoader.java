package com.garbenor.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The settings of the image loader that shows photos from the servers and from files.
 */
public class ImageLoader {

	public static ImageLoaderConfiguration getImageLoaderConfiguration(Context context) {
		return new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
				.build();
	}
}
