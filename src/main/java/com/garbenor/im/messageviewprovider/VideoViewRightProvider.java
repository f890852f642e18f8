/*
 * Draws the current user's own video messages (type 4), reusing the holder and views built by
 * VideoViewLeftProvider and changing only the binding. It shows the thumbnail or a default video
 * image. It then switches among the progress bar, the duration text, mButton and the warning view
 * according to the transfer state.
 */
package com.garbenor.im.messageviewprovider;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.garbenor.gocom.zx.R;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.MessageThumbnailProvider;
import com.garbenor.im.XMessage;

public class VideoViewRightProvider extends VideoViewLeftProvider {

	public VideoViewRightProvider(IMMessageViewProvider.OnViewClickListener l) {
		super(l);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		// Only type 4 messages that the current user sent are accepted.
		return message.isFromSelf()
				&& message.getType() == 4;
	}

	@Override
	protected void onUpdateView(CommonViewHolder viewHolder, XMessage message) {
		VideoViewHolder vHolder = (VideoViewHolder) viewHolder;

		// When no thumbnail bitmap loads, the default video image is shown.
		Bitmap bmp = MessageThumbnailProvider.loadThumbPhoto(message);
		if (bmp == null) {
			vHolder.mImageViewVideo.setImageResource(R.drawable.msg_video_default);
		} else {
			vHolder.mImageViewVideo.setImageBitmap(bmp);
		}

		// While the video is uploading or downloading, the progress bar and mButton are shown and
		// the duration is hidden. After a successful upload, the duration text from
		// getVideoTimeShow replaces them.
		if (message.isVideoUploading()) {
			ProgressBar pb = vHolder.mProgressBar;
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(message.getVideoUploadPercentage());

			vHolder.mTextViewTime.setVisibility(View.GONE);
			vHolder.mButton.setVisibility(View.VISIBLE);
		} else if (message.isVideoDownloading()) {
			vHolder.mProgressBar.setVisibility(View.VISIBLE);
			vHolder.mProgressBar.setProgress(message.getVideoDownloadPercentage());

			vHolder.mTextViewTime.setVisibility(View.GONE);
			vHolder.mButton.setVisibility(View.VISIBLE);
		} else if (message.isUploadSuccess()) {
			vHolder.mProgressBar.setVisibility(View.GONE);

			vHolder.mTextViewTime.setVisibility(View.VISIBLE);
			vHolder.mTextViewTime.setText(this.getVideoTimeShow(message
					.getVideoSeconds()));
			vHolder.mButton.setVisibility(View.GONE);
		} else {
			vHolder.mProgressBar.setVisibility(View.GONE);
			setShowWarningView(vHolder.mViewWarning, true);

			vHolder.mTextViewTime.setVisibility(View.VISIBLE);
			vHolder.mTextViewTime.setText(this.getVideoTimeShow(message
					.getVideoSeconds()));
			vHolder.mButton.setVisibility(View.GONE);

		}

	}

}
