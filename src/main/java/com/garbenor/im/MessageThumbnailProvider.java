/*
 * Builds thumbnail bitmaps for chat messages and keeps them in a static cache keyed by message id.
 * The type code selects the source file and the scaling: fixed-width thumbnails, down-sampled
 * originals, or a screen-wide banner cropped to a quarter of the screen height. addToCache keeps
 * insertion order in a list so it can evict the oldest entry once more than ten are held.
 */
package com.garbenor.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MessageThumbnailProvider {

	private static HashMap<String, Bitmap> mMapIdToThumbPhoto = new HashMap<String, Bitmap>();
	/**
	 * Ids in the order they were cached; they are kept in step with the map so the first entry is
	 * always the one to evict.
	 */
	private static List<String> mListId = new LinkedList<String>();

	public static Bitmap loadThumbPhoto(XMessage m) {

		Bitmap bmp = mMapIdToThumbPhoto.get(m.getId());
		if (bmp == null) {
			if (m.getType() == 3) {

				if (m.isThumbPhotoFileExists()) {
					// Larger thumbnails are scaled to this width with the aspect ratio kept; for
					// example, at nMaxWidth 200, a 600x400 bitmap becomes 200x133.
					int nMaxWidth = SystemUtils.dipToPixel(
							XApplication.getApplication(), 100);
					bmp = BitmapFactory.decodeFile(m.getThumbPhotoFilePath());

					if (bmp != null) {
						if (bmp.getWidth() > nMaxWidth) {
							int height = bmp.getHeight() * nMaxWidth
									/ bmp.getWidth();
							bmp = Bitmap.createScaledBitmap(bmp, nMaxWidth,
									height, true);
						}
					}
				} else if (m.isFromSelf()) {
					BitmapFactory.Options op = new BitmapFactory.Options();
					// Reads only the dimensions so the sample size can be chosen before the full
					// image is decoded.
					op.inJustDecodeBounds = true;
					String strPhotoFilePath = m.getPhotoFilePath();
					BitmapFactory.decodeFile(strPhotoFilePath, op);
					int nMaxWidth = SystemUtils.dipToPixel(
							XApplication.getApplication(), 100);// 最大宽度100
					if (op.outWidth > nMaxWidth) {
						op.inJustDecodeBounds = false;
						// The width ratio, rounded down, goes through nextPowerOf2; if that yields
						// 1, the size is forced to 2 so an oversized image is still halved.
						op.inSampleSize = SystemUtils
								.nextPowerOf2(op.outWidth / nMaxWidth);
						if (op.inSampleSize == 1) {
							op.inSampleSize = 2;
						}
						try {
							bmp = BitmapFactory.decodeFile(strPhotoFilePath, op);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							// Retries once at double the sample size; a second OutOfMemoryError
							// propagates.
							op.inSampleSize = op.inSampleSize * 2;
							bmp = BitmapFactory.decodeFile(strPhotoFilePath, op);
						}
					} else {
						bmp = BitmapFactory.decodeFile(strPhotoFilePath);
					}
				} else {
					bmp = BitmapFactory.decodeFile(m.getThumbPhotoFilePath());
				}
				if (bmp != null) {
					addToCache(m, bmp);
				}
			} else if (m.getType() == 4) {
				bmp = BitmapFactory.decodeFile(m.getVideoThumbFilePath());
				if (bmp != null) {
					addToCache(m, bmp);
				}
			} else if (m.getType() == 8
					|| m.getType() == 11) {
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(m.getImagePath(), op);
				// Images taller than 1920 or wider than 1080 pixels are decoded at a quarter of
				// their size.
				if (op.outHeight > 1920 || op.outWidth > 1080) {
					op.inSampleSize = 4;
				}
				op.inJustDecodeBounds = false;
				bmp = BitmapFactory
						.decodeFile(m.getImagePath(), op);
				int nScreenHight = XApplication.getScreenHeight();
				int nNewScreenWidth = XApplication.getScreenWidth()
						- SystemUtils.dipToPixel(
								XApplication.getApplication(), 40);
				int nNewScreenHight = nScreenHight / 4;
				if (bmp != null) {
					int nWidth = bmp.getWidth();
					int nHight = bmp.getHeight();
					try {
						// With a 1080x1920 screen and 40dp equal to 80px, the target width is 1000
						// and the band height is 480. A 500x200 image scales to 1000x400, is
						// enlarged to 1200x480 because it is shorter than the band, and is cropped
						// to 1000x480 from the top-left.
						bmp = Bitmap.createScaledBitmap(bmp,
								nNewScreenWidth,
								nNewScreenWidth * nHight / nWidth, true);
						if (bmp.getHeight() < nNewScreenHight) {
							bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth()
									* nNewScreenHight / bmp.getHeight(),
									nNewScreenHight, true);
						}
						bmp = Bitmap.createBitmap(bmp, 0, 0, nNewScreenWidth,
								bmp.getHeight() > nNewScreenHight ? nNewScreenHight
										: bmp.getHeight(), null, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Whatever bitmap was reached before any exception is cached.
					addToCache(m, bmp);
				}
			}else if(m.getType() == 15){
				bmp = BitmapFactory.decodeFile(m.getThumbPhotoFilePath());
				if (bmp != null) {
					addToCache(m, bmp);
				}
			}
		}
		return bmp;
	}
	
	public static Bitmap loadThumbCompositeItemPhoto(XMessage m) {
		// Shares the cache with loadThumbPhoto, so a bitmap cached there for the same message id
		// is returned here.
		Bitmap bmp = mMapIdToThumbPhoto.get(m.getId());
		if (bmp == null) {
			// 直接加载图片且不作缓存
			bmp = BitmapFactory.decodeFile(m.getImagePath());

			int nMaxWidth = SystemUtils.dipToPixel(
					XApplication.getApplication(), 100);
			if (bmp != null) {
				if (bmp.getWidth() > nMaxWidth) {
					int height = bmp.getHeight() * nMaxWidth / bmp.getWidth();
					bmp = Bitmap.createScaledBitmap(bmp, nMaxWidth, height, true);
				}
			}
		}
		return bmp;
	}

	private static void addToCache(XMessage m, Bitmap bmp) {
		mListId.add(m.getId());
		mMapIdToThumbPhoto.put(m.getId(), bmp);
		// The cap is ten entries; the eleventh insertion evicts the oldest id and its bitmap.
		if (mListId.size() > 10) {
			String strPopId = mListId.get(0);
			mListId.remove(0);
			mMapIdToThumbPhoto.remove(strPopId);
		}
	}
}
