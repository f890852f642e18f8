package com.garbenor.gocom.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;

import com.garbenor.core.Event;
import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.FilePaths;

import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.FileMessageUploadProcessor;
import com.garbenor.utils.FileHelper;
import com.garbenor.view.XChatEditView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A conversation that one can write in: the input bar sends what is typed, a picked or taken photo
 * (after ShowPhotoActivity shows it), a recorded voice and files chosen in ChooseFileActivity; a
 * failed message is sent again by tapping its warning.
 */
public abstract class BaseChatActivity extends ChatActivity implements XChatEditView.OnEditListener {

	private static final int REQUESTCODE_SHOWPHOTO = 101;
	private static final int REQUESTCODE_CHOOSEFILE = 102;

	protected XChatEditView mEditView;
	/**
	 * False while one may not write here (no longer a member of the group).
	 */
	protected boolean mCanSend = true;
	/**
	 * Set by a screen that wants to hear of the IM connection coming back.
	 */
	protected boolean mNotifyConnection;
	/**
	 * The users @-mentioned in the text being written: user id to the name shown.
	 */
	protected Map<String, String> atUserIdToName = new HashMap<String, String>();
	/**
	 * The photo that this chat showed in ShowPhotoActivity: only it is sent on SEND_PHOTO.
	 */
	private String mShownPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditView = (XChatEditView) findViewById(R.id.chatEditView);
		mEditView.setOnEditListener(this);
		addAndManageEventListener(EventCode.SEND_PHOTO);
		addAndManageEventListener(EventCode.UploadChatFile);
		addAndManageEventListener(EventCode.UploadChatFilePerChanged);
	}

	/**
	 * A business channel's (BusinessChatActivity); the other chats say theirs.
	 */
	@Override
	protected int getFromType() {
		return 5;
	}

	public String getMid() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	@Override
	public void onSendText(String text) {
		GCMessage msg = new GCMessage(XMessage.buildMessageId(), 1);
		msg.setContent(text);
		sendMessage(msg);
	}

	/**
	 * Stamps the message as one's own in this conversation, shows and saves it, and hands it to the
	 * IM service, which reports the outcome with IM_SendMessage.
	 */
	protected void sendMessage(XMessage msg) {
		if (!mCanSend) {
			return;
		}
		msg.setFromType(getFromType());
		msg.setOtherSideId(mId);
		msg.setUserId(GCApplication.getLocalUser());
		msg.setUserName(getSharedPreferences(SharedPreferenceManager.SP_APP, Context.MODE_PRIVATE).getString(SharedPreferenceManager.KEY_TRUENAME, null));
		msg.setFromSelf(true);
		msg.setSendTime(System.currentTimeMillis());
		msg.setSendState(XMessage.SENDSTATE_SENDING);
		onInitMessage(msg);
		addMessage(msg);
		msg.updateDB();
		send(msg);
	}

	/**
	 * A voice, photo, video or file goes to the file server first; FileMessageUploadProcessor then
	 * sends the message.
	 */
	private void send(XMessage msg) {
		if (msg.getType() >= 2 && msg.getType() <= 5 && !msg.isUploadSuccess()) {
			FileMessageUploadProcessor.getInstance().requestUpload(msg);
		} else {
			mEventManager.pushEvent(EventCode.IM_SendMessage, msg);
		}
	}

	/**
	 * Sends a file of the device as a message of the type (2 voice, 3 photo, 4 video, 5 file), under a
	 * name of its own on the file server; a voice's name has no extension, which the protocol adds.
	 */
	protected void sendFile(int type, String path, String displayName, int seconds) {
		GCMessage msg = new GCMessage(XMessage.buildMessageId(), type);
		msg.setContent(getString(type == 2 ? R.string.msg_voice : type == 3 ? R.string.msg_photo : type == 4 ? R.string.msg_video : R.string.msg_file));
		msg.setFilePath(path);
		msg.setDisplayName(displayName);
		msg.setFileSize(new File(path).length());
		msg.setFileName(type == 2 ? msg.getId() : msg.getId() + "." + FileHelper.getFileExt(displayName, "dat"));
		msg.setVoiceSeconds(seconds);
		msg.setVideoSeconds(seconds);
		sendMessage(msg);
	}

	/**
	 * The length of a video or voice file, 0 when it can't be read.
	 */
	private static int getMediaSeconds(String path) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(path);
			String ms = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				mmr.release();
			} catch (IOException e) {
				// nothing held
			}
		}
	}

	@Override
	public void onSendVoice(String path, int seconds) {
		sendFile(2, path, new File(path).getName(), seconds);
	}

	/**
	 * A voice file of the device, forwarded here.
	 */
	protected void onSendVoice(String path) {
		onSendVoice(path, getMediaSeconds(path));
	}

	protected void sendPhoto(String path, String displayName) {
		sendFile(3, path, displayName == null ? new File(path).getName() : displayName, 0);
	}

	/**
	 * Sends an information card: a link with its title, description and thumbnail, and where it
	 * comes from.
	 */
	protected void onSendInformation(String title, String description, String url, String thumb, String sourceId,
			String source, String memo) {
		GCMessage msg = new GCMessage(XMessage.buildMessageId(), 15);
		msg.setContent(title);
		msg.setExtString(GCMessage.joinParts(title, description, sourceId, source, memo));
		msg.setExtString2(GCMessage.joinParts(url, thumb));
		sendMessage(msg);
	}

	@Override
	public void onSendPlugin(int id) {
		if (id == R.id.btnPhoto) {
			launchPictureChoose();
		} else if (id == R.id.btnCamera) {
			launchCamera(false);
		} else if (id == R.id.btnFile) {
			ChooseFileActivity.launchForResult(this, REQUESTCODE_CHOOSEFILE);
		}
	}

	@Override
	protected void onSetCropExtra(Intent intent) {
	}

	@Override
	protected void onCameraResult(Intent data) {
		showPhoto(Uri.fromFile(new File(getCameraSaveFilePath())));
	}

	/**
	 * The picked picture is copied into the app's files and shown before it is sent.
	 */
	@Override
	protected void onPictureChooseResult(Intent data) {
		showPhoto(data.getData());
	}

	/**
	 * The photo (picked or taken) is copied into the app's files under a name of its own and shown
	 * before it is sent.
	 */
	private void showPhoto(Uri uri) {
		String name = uri.getLastPathSegment();
		String path = FilePaths.getChatFileSavePath(XMessage.buildMessageId() + "." + FileHelper.getFileExt(name, "jpg"));
		new File(path).getParentFile().mkdirs();
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			OutputStream os = new FileOutputStream(path);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			is.close();
			os.close();
		} catch (IOException e) {
			mToastManager.show(R.string.toast_cannot_send_photo);
			return;
		}
		mShownPhotoPath = path;
		ShowPhotoActivity.launch(this, path, name, REQUESTCODE_SHOWPHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE_CHOOSEFILE && resultCode == RESULT_OK) {
			for (FileItem item : (ArrayList<FileItem>) data.getSerializableExtra("choose_file_items")) {
				if (item.getName().toLowerCase().matches(".*\\.(mp4|3gp)")) {
					sendFile(4, item.getPath(), item.getName(), getMediaSeconds(item.getPath()));
				} else {
					sendFile(5, item.getPath(), item.getName(), 0);
				}
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.SEND_PHOTO && event.getParamAtIndex(0).equals(mShownPhotoPath)) {
			mShownPhotoPath = null;
			sendPhoto((String) event.getParamAtIndex(0), (String) event.getParamAtIndex(1));
		} else if (code == EventCode.UploadChatFile) {
			XMessage msg = (XMessage) event.getParamAtIndex(0);
			// only this chat's own files (a mail's attachment is uploaded the same way)
			if (!event.isSuccess() && mId.equals(msg.getOtherSideId())) {
				msg.setSendState(XMessage.SENDSTATE_FAIL);
				msg.updateDB();
			}
			mAdapter.notifyDataSetChanged();
		} else if (code == EventCode.UploadChatFilePerChanged) {
			mAdapter.notifyDataSetChanged();
		}
	}

	protected void onInitMessage(XMessage msg) {
	}

	/**
	 * Sends a message that failed once more.
	 */
	protected void onWarningViewClicked(XMessage msg) {
		msg.setSendState(XMessage.SENDSTATE_SENDING);
		mAdapter.notifyDataSetChanged();
		send(msg);
	}

	/**
	 * The button of one's own file cancels its upload while it runs and sends it again after it
	 * failed.
	 */
	@Override
	public void onViewClicked(XMessage message, int viewId) {
		if (viewId == R.id.ivWarning) {
			onWarningViewClicked(message);
		} else if (viewId == R.id.btn && message.isFromSelf()) {
			if (message.isFileUploading()) {
				FileMessageUploadProcessor.getInstance().cancelUpload(message);
			} else if (!message.isUploadSuccess()) {
				onWarningViewClicked(message);
			}
		} else {
			super.onViewClicked(message, viewId);
		}
	}
}
