/*
 * Base of the upload processors. A subclass starts uploads in requestUpload and gets each progress
 * step through onPercentageChanged. cancelUpload finds an upload in mMapIdToUploadInfo by message
 * id and only sets its flag, so it does nothing for a message that has no entry there.
 */
package com.garbenor.im.messageprocessor;

import com.garbenor.im.XMessage;
import com.garbenor.utils.HttpUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads the files of messages, one entry per message while it runs.
 */
public abstract class MessageUploadProcessor {

	/**
	 * A ConcurrentHashMap, so cancelUpload can read it while other threads change it.
	 */
	protected Map<String, UploadInfo> mMapIdToUploadInfo = new ConcurrentHashMap<String, UploadInfo>();

	public abstract void requestUpload(XMessage m);

	protected abstract void onPercentageChanged(UploadInfo ui);

	/**
	 * Stops the upload of a message; it ends as failed.
	 */
	public void cancelUpload(XMessage m) {
		UploadInfo ui = mMapIdToUploadInfo.get(m.getId());
		if (ui != null) {
			ui.mCancel.set(true);
		}
	}

	/**
	 * One upload: its message, the progress told on the main thread and its cancel flag.
	 */
	protected class UploadInfo {
		public XMessage mMessage;
		public HttpUtils.ProgressRunnable mRunnable;
		public AtomicBoolean mCancel = new AtomicBoolean();

		public UploadInfo(XMessage m) {
			mMessage = m;
			// Creating the info sets the message's upload to 0, so isFileUploading and the like
			// report true until the percentage goes back to -1.
			m.setUploadPercentage(0);
			mRunnable = new HttpUtils.ProgressRunnable() {
				@Override
				public void run() {
					// mPercentage is the value the HttpUtils.ProgressRunnable carries; it is
					// copied into the message before the subclass is told.
					mMessage.setUploadPercentage(mPercentage);
					onPercentageChanged(UploadInfo.this);
				}
			};
		}
	}
}
