/*
 * Shows the thumbnail of a photo from others in the common row. Binding a row whose thumbnail is
 * neither on disk nor being fetched asks the download processor for it, so thumbnails are fetched
 * as rows are shown. A placeholder stands in until a thumbnail loads, and a progress bar follows
 * the thumbnail's download.
 */
package com.garbenor.im.messageviewprovider;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garbenor.gocom.zx.R;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.MessageThumbnailProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.PhotoMessageDownloadProcessor;

/**
 * A received photo: its thumbnail, downloaded when it is first shown, with the download's progress.
 */
public class PhotoViewLeftProvider extends CommonViewProvider {

	public PhotoViewLeftProvider(IMMessageViewProvider.OnViewClickListener l) {
		super(l);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		// Only type 3 messages from others.
		return message.getType() == 3 && !message.isFromSelf();
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new PhotoViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView, CommonViewHolder viewHolder) {
		PhotoViewHolder pHolder = (PhotoViewHolder) viewHolder;
		// With the content view as root, the layout is attached there, and the lookups search
		// inside it.
		View v = LayoutInflater.from(convertView.getContext()).inflate(R.layout.message_content_photo, pHolder.mContentView);
		pHolder.mImageViewPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
		pHolder.mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
	}

	@Override
	protected void onUpdateView(CommonViewHolder viewHolder, XMessage message) {
		PhotoViewHolder pHolder = (PhotoViewHolder) viewHolder;
		// The downloading check keeps a row that is bound again from requesting the same thumbnail
		// twice.
		if (!message.isThumbPhotoDownloading() && !message.isThumbPhotoFileExists()) {
			PhotoMessageDownloadProcessor.getInstance().requestDownload(message, true);
		}
		// A thumbnail file that exists but fails to load also falls back to the placeholder.
		Bitmap bmp = message.isThumbPhotoFileExists() ? MessageThumbnailProvider.loadThumbPhoto(message) : null;
		if (bmp == null) {
			pHolder.mImageViewPhoto.setImageResource(R.drawable.chat_img);
		} else {
			pHolder.mImageViewPhoto.setImageBitmap(bmp);
		}
		pHolder.mProgressBar.setVisibility(message.isThumbPhotoDownloading() ? View.VISIBLE : View.GONE);
		// The progress is set even when the bar is hidden, so it is current when the bar appears.
		pHolder.mProgressBar.setProgress(message.getThumbPhotoDownloadPercentage());
	}

	protected static class PhotoViewHolder extends CommonViewHolder {
		public ImageView mImageViewPhoto;
		public ProgressBar mProgressBar;
	}
}
