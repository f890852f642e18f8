// Stand-in for the afinal library (not served by any registry): its bitmap loader, handed on to
// Universal Image Loader, holding only the members this app calls.
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FinalBitmap {

	private final DisplayImageOptions.Builder mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);

	public static FinalBitmap create(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return new FinalBitmap();
	}

	public FinalBitmap configLoadingImage(int resId) {
		mOptions.showImageOnLoading(resId);
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		mOptions.showImageOnFail(resId);
		return this;
	}

	public void display(ImageView imageView, String uri) {
		ImageLoader.getInstance().displayImage(uri, imageView, mOptions.build());
	}
}
