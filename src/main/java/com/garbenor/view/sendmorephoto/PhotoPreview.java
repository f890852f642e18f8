/*
 * Shows one photo in an ImageView by handing a URI string to BitmapUtil.loadImage. The URI is
 * built from a local file path, or is chosen between a saved copy and a remote URL.
 */
package com.garbenor.view.sendmorephoto;

import android.content.Context;
import android.widget.ImageView;

import com.garbenor.utils.BitmapUtil;

import java.io.File;

/**
 * One photo of a pager, from a file or from a URL.
 */
public class PhotoPreview extends ImageView {

	public PhotoPreview(Context context) {
		super(context);
		// Scales the whole photo to fit inside the view, keeping its aspect ratio and centring it.
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void loadImageLocal(String path) {
		BitmapUtil.loadImage("file://" + path, this);
	}

	/**
	 * The save path is where the chat keeps the photo once fetched; it is shown from the URL.
	 */
	public void loadImageOnline(String savePath, String url) {
		// Uses the saved copy whenever that file exists, and falls back to the URL only when it is
		// absent.
		BitmapUtil.loadImage(new File(savePath).exists() ? "file://" + savePath : url, this);
	}
}
