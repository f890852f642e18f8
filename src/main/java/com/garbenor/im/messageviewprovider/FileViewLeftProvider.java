/*
 * Renders a file message from others inside the common row: an icon, the display name, the size as
 * text, and either a download progress bar or a button labelled open or receive. The button gets
 * this provider as its click listener and the message as its tag, so a tap reaches the listener
 * through onClick with R.id.btn.
 */
package com.garbenor.im.messageviewprovider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.gocom.zx.R;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;

/**
 * A received file: its name and size, with "receive" until it is downloaded and "open" after, and
 * the download's progress while it runs. A tap on the button reports R.id.btn.
 */
public class FileViewLeftProvider extends CommonViewProvider {

	public FileViewLeftProvider(IMMessageViewProvider.OnViewClickListener listener) {
		super(listener);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		// Only type 5 messages from others.
		return !message.isFromSelf() && message.getType() == 5;
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new FileViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView, CommonViewHolder viewHolder) {
		FileViewHolder fHolder = (FileViewHolder) viewHolder;
		// With the content view passed as root, the layout is attached there and v is that root,
		// so findViewById searches the new children.
		View v = LayoutInflater.from(convertView.getContext()).inflate(R.layout.message_content_file, fHolder.mContentView);
		fHolder.mImageViewIcon = (ImageView) v.findViewById(R.id.ivIcon);
		fHolder.mTextViewName = (TextView) v.findViewById(R.id.tvName);
		fHolder.mTextViewStatus = (TextView) v.findViewById(R.id.tvStatus);
		fHolder.mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		fHolder.mButton = (TextView) v.findViewById(R.id.btn);
		// The button is tagged in getView, because the base class tags only the avatar, the
		// warning icon and the content.
		fHolder.mButton.setOnClickListener(this);
	}

	@Override
	public View getView(XMessage message, View convertView, ViewGroup parent) {
		View v = super.getView(message, convertView, parent);
		((FileViewHolder) v.getTag()).mButton.setTag(message);
		return v;
	}

	@Override
	protected void onUpdateView(CommonViewHolder viewHolder, XMessage m) {
		FileViewHolder fHolder = (FileViewHolder) viewHolder;
		fHolder.mImageViewIcon.setImageResource(R.drawable.msg_icon_office);
		fHolder.mTextViewName.setText(m.getDisplayName());
		// Reads as the size label, two spaces, then the value, for example "…  1.5KB".
		fHolder.mTextViewStatus.setText(fHolder.mTextViewStatus.getContext().getString(R.string.file_size) + "  " + getFileSizeShow(m.getFileSize()));
		fHolder.mProgressBar.setVisibility(m.isFileDownloading() ? View.VISIBLE : View.GONE);
		fHolder.mProgressBar.setProgress(m.getFileDownloadPercentage());
		// The progress bar and the button exclude each other: while downloading, only the bar
		// shows.
		fHolder.mButton.setVisibility(m.isFileDownloading() ? View.GONE : View.VISIBLE);
		fHolder.mButton.setText(m.isFileExists() ? R.string.open_file : R.string.receive);
	}

	/**
	 * The size in B, KB or MB.
	 */
	public String getFileSizeShow(long size) {
		// Examples: 1023 gives "1023B", 1536 gives 1536/1024 = "1.5KB", and 3145728 gives "3.0MB".
		// String.format uses the default locale, so the decimal mark can be a comma.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format("%.1fKB", size / 1024f);
		}
		return String.format("%.1fMB", size / 1024f / 1024f);
	}

	protected static class FileViewHolder extends CommonViewHolder {
		public ImageView mImageViewIcon;
		public TextView mTextViewName;
		public TextView mTextViewStatus;
		public ProgressBar mProgressBar;
		public TextView mButton;
	}
}
