/*
 * Downloads message files one at a time per message. requestDownload records the message by id and
 * pushes DownloadChatFile, which this singleton runs itself because its constructor registers it
 * for that event. onEventRun picks the source and target and downloads with progress. In finally
 * it marks the message as tried and removes it from the map, so a later request for the same
 * message starts a new download.
 */
package com.garbenor.im.messageprocessor;

import android.os.Handler;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.im.XMessage;
import com.garbenor.utils.HttpUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads the files of received messages (photos, voices, videos, files) from the file server
 * to their paths, and the pictures of cards (information, channel articles) from their links, once at a time per
 * message, telling the percentage with DownloadChatFilePerChanged.
 */
public class PhotoMessageDownloadProcessor implements EventManager.OnEventRunner {

	private static PhotoMessageDownloadProcessor sInstance;

	private Map<String, XMessage> mMapIdToMessage = new ConcurrentHashMap<String, XMessage>();

	public static PhotoMessageDownloadProcessor getInstance() {
		if (sInstance == null) {
			sInstance = new PhotoMessageDownloadProcessor();
		}
		return sInstance;
	}

	private PhotoMessageDownloadProcessor() {
		// Because registration happens here, the runner exists as soon as getInstance is first
		// called, before any event is pushed.
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DownloadChatFile, this);
	}

	/**
	 * A photo and its thumbnail are one file here, so bThumb changes nothing.
	 */
	public void requestDownload(XMessage m, boolean bThumb) {
		// put returns the previous value, and the download starts only when there was none. A
		// second request while one is running just replaces the stored message and does nothing
		// else.
		if (mMapIdToMessage.put(m.getId(), m) == null) {
			// Progress is 0 from the moment of queuing, so the message shows as downloading before
			// the event runs.
			m.setDownloadPercentage(0);
			AndroidEventManager.getInstance().pushEvent(EventCode.DownloadChatFile, m);
		}
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		final XMessage m = (XMessage) event.getParamAtIndex(0);
		try {
			// a card's (information, channel article) picture is at its link, a chat file on the file server
			boolean card = m.getType() > 5;
			// For a card the cast requires m to be a GCMessage, and the link is taken from
			// getExtString2(1). For other types the server URL is built from getFileName.
			String url = card ? ((GCMessage) m).getExtString2(1) : GCApplication.getDownloadFileUrl(m.getFileName());
			// The target follows the choice of source: a card's picture goes to the thumbnail
			// path, and a chat file goes to getFilePath, which is worked out from the id when it
			// is not set.
			event.setSuccess(HttpUtils.doDownload(url, card ? m.getThumbPhotoFilePath() : m.getFilePath(),
					new HttpUtils.ProgressRunnable() {
						@Override
						public void run() {
							// Each step copies the percentage into the message before raising the
							// event, so listeners read the progress from the message.
							m.setDownloadPercentage(mPercentage);
							AndroidEventManager.getInstance().runEvent(EventCode.DownloadChatFilePerChanged, m);
						}
					}, new Handler(XApplication.getApplication().getMainLooper()), null));
		} finally {
			// finally runs on success, failure and exception alike, so the map entry is always
			// removed and the downloaded flag is set even when doDownload throws.
			m.setDownloaded(true);
			mMapIdToMessage.remove(m.getId());
		}
	}
}
