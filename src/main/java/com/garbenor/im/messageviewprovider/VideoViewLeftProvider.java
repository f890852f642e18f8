/*
 * Shows a video from others (type 4): its thumbnail or a default picture, and either its length or
 * its download progress. The content's button gets this provider as click listener and the message
 * as its tag, but onUpdateView hides it on every bind.
 */
package com.garbenor.im.messageviewprovider;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.gocom.zx.R;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.MessageThumbnailProvider;
import com.garbenor.im.XMessage;

/**
 * A received video: its thumbnail and length, or its download's progress. A tap downloads it,
 * and opens it once it is here; the button over one's own video being uploaded reports R.id.btn.
 */
public class VideoViewLeftProvider extends CommonViewProvider {

	public VideoViewLeftProvider(IMMessageViewProvider.OnViewClickListener l) {
		super(l);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return !message.isFromSelf() && message.getType() == 4;
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new VideoViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView, CommonViewHolder viewHolder) {
		VideoViewHolder vHolder = (VideoViewHolder) viewHolder;
		// With the content view as root, the layout is attached there, and the lookups search
		// inside it.
		View v = LayoutInflater.from(convertView.getContext()).inflate(R.layout.message_content_video, vHolder.mContentView);
		vHolder.mImageViewVideo = (ImageView) v.findViewById(R.id.ivVideo);
		vHolder.mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		vHolder.mTextViewTime = (TextView) v.findViewById(R.id.tvTime);
		vHolder.mButton = v.findViewById(R.id.btn);
		vHolder.mButton.setOnClickListener(this);
	}

	@Override
	public View getView(XMessage message, View convertView, ViewGroup parent) {
		View v = super.getView(message, convertView, parent);
		((VideoViewHolder) v.getTag()).mButton.setTag(message);
		return v;
	}

	@Override
	protected void onUpdateView(CommonViewHolder viewHolder, XMessage message) {
		VideoViewHolder vHolder = (VideoViewHolder) viewHolder;
		// The thumbnail is loaded with no check that a file exists; when loadThumbPhoto returns
		// null, msg_video_default shows instead.
		Bitmap bmp = MessageThumbnailProvider.loadThumbPhoto(message);
		if (bmp == null) {
			vHolder.mImageViewVideo.setImageResource(R.drawable.msg_video_default);
		} else {
			vHolder.mImageViewVideo.setImageBitmap(bmp);
		}
		// Hidden on every bind, whatever the message's state.
		vHolder.mButton.setVisibility(View.GONE);
		vHolder.mProgressBar.setVisibility(message.isVideoDownloading() ? View.VISIBLE : View.GONE);
		vHolder.mProgressBar.setProgress(message.getVideoDownloadPercentage());
		// The length and the progress bar exclude each other: while downloading, only the bar
		// shows.
		vHolder.mTextViewTime.setVisibility(message.isVideoDownloading() ? View.GONE : View.VISIBLE);
		vHolder.mTextViewTime.setText(getVideoTimeShow(message.getVideoSeconds()));
	}

	/**
	 * Minutes and seconds, as 1:05.
	 */
	public String getVideoTimeShow(int seconds) {
		// Minutes are not wrapped into hours: 65 gives "1:05", 600 gives "10:00" and 3725 gives
		// "62:05".
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	protected static class VideoViewHolder extends CommonViewHolder {
		public ImageView mImageViewVideo;
		public ProgressBar mProgressBar;
		public TextView mTextViewTime;
		public View mButton;
	}
}
