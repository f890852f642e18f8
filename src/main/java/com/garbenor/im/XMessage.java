/*
 * Holds a chat message's fields and works out its file name and path from its id, type and display
 * name when they are not set. Uploads share one progress field and downloads another, so the
 * photo, file and video getters report the same value, with -1 meaning nothing is running.
 * updateDB passes the whole object to the DB_SaveMessage event, and SaveMessageRunner casts it to
 * GCMessage.
 */
package com.garbenor.im;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.EventCode;
import com.garbenor.utils.FileHelper;

import java.io.File;
import java.util.UUID;

/**
 * One chat message: its kind, the conversation it belongs to, who sent it, its text or file, and
 * how its sending went.
 */
public class XMessage {

	/**
	 * These are the values of mSendState; a new message starts as SENDSTATE_SUCCESS unless it is
	 * set otherwise.
	 */
	public static final int SENDSTATE_SENDING = 0;
	public static final int SENDSTATE_SUCCESS = 1;
	public static final int SENDSTATE_FAIL = 2;

	protected String mId;
	protected int mType;
	protected int mFromType;
	protected String mOtherSideId;
	protected String mUserId;
	protected String mUserName;
	protected String mGroupId;
	protected String mGroupName;
	protected boolean mIsFromSelf;
	protected String mContent;
	protected String mDisplayName;
	protected String mFileName;
	protected String mFilePath;
	protected long mFileSize;
	protected int mVoiceSeconds;
	protected int mVideoSeconds;
	protected long mSendTime;
	protected int mSendState = SENDSTATE_SUCCESS;
	protected boolean mUploadSuccess;
	/**
	 * Percentage of the file's upload or download while it runs, -1 otherwise.
	 */
	protected int mUploadPercentage = -1;
	protected int mDownloadPercentage = -1;
	protected boolean mDownloaded;

	public XMessage() {
	}

	/**
	 * All other fields keep their defaults: send state success, both progress values -1, and no
	 * file name or path, so both are worked out from the id.
	 */
	public XMessage(String id, int type) {
		mId = id;
		mType = type;
	}

	/**
	 * A random UUID string, so each call gives a new id.
	 */
	public static String buildMessageId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Saves the message as it is now.
	 */
	public void updateDB() {
		// SaveMessageRunner updates the row that has this message id or adds one, so calling this
		// again for the same message rewrites the row instead of duplicating it.
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, this);
	}

	public String getId() {
		return mId;
	}

	public int getType() {
		return mType;
	}

	public int getFromType() {
		return mFromType;
	}

	public void setFromType(int fromType) {
		mFromType = fromType;
	}

	/**
	 * The user of a one-to-one chat, or the group of a group chat.
	 */
	public String getOtherSideId() {
		return mOtherSideId;
	}

	public void setOtherSideId(String id) {
		mOtherSideId = id;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public void setGroupId(String groupId) {
		mGroupId = groupId;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public void setGroupName(String groupName) {
		mGroupName = groupName;
	}

	public boolean isFromSelf() {
		return mIsFromSelf;
	}

	public void setFromSelf(boolean fromSelf) {
		mIsFromSelf = fromSelf;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	/**
	 * Unless set, a name of its own: the id and the display name's extension.
	 */
	public String getFileName() {
		// The derived name is the id, a dot, and what FileHelper.getFileExt gives for the display
		// name with "dat" as its second argument. Messages with different ids therefore get
		// different names.
		return mFileName != null ? mFileName : mId + "." + FileHelper.getFileExt(mDisplayName, "dat");
	}

	/**
	 * Unless set, the file's place in the chat folder, under its name.
	 */
	public String getFilePath() {
		// The derived path uses getFileName, so setting a file name also moves the derived path; a
		// set path takes precedence over both.
		return mFilePath != null ? mFilePath : FilePaths.getChatFileSavePath(getFileName());
	}

	public long getFileSize() {
		return mFileSize;
	}

	public int getVoiceSeconds() {
		return mVoiceSeconds;
	}

	public int getVideoSeconds() {
		return mVideoSeconds;
	}

	public long getSendTime() {
		return mSendTime;
	}

	public void setSendTime(long sendTime) {
		mSendTime = sendTime;
	}

	public int getSendState() {
		return mSendState;
	}

	public void setSendState(int sendState) {
		mSendState = sendState;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	/**
	 * The file's name on the file server.
	 */
	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	/**
	 * Where the file is on this device: the one sent, or where the received one is downloaded.
	 */
	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	public void setFileSize(long fileSize) {
		mFileSize = fileSize;
	}

	public void setVoiceSeconds(int seconds) {
		mVoiceSeconds = seconds;
	}

	public void setVideoSeconds(int seconds) {
		mVideoSeconds = seconds;
	}

	/**
	 * Only a set mFilePath is checked; the path that getFilePath works out is not looked at here.
	 */
	public boolean isFileExists() {
		return mFilePath != null && new File(mFilePath).exists();
	}

	/**
	 * Returns mFilePath only, which is null until it is set; no path is worked out here.
	 */
	public String getPhotoFilePath() {
		return mFilePath;
	}

	/**
	 * The thumbnail is the photo itself, scaled when shown; a card's (an information card, a
	 * channel's article) is kept by the message's id.
	 */
	public String getThumbPhotoFilePath() {
		// Types 5 and below use mFilePath as it is, even when it is null. Types above 5 get the id
		// plus .thumb in the chat folder, a path that depends on no file name.
		return mType > 5 ? FilePaths.getChatFileSavePath(mId + ".thumb") : mFilePath;
	}

	/**
	 * The picture of a channel's image card, or of an item of its composite card.
	 */
	public String getImagePath() {
		return getThumbPhotoFilePath();
	}

	public String getVideoThumbFilePath() {
		// Appends .jpg to the whole path: for /x/v.mp4 the thumbnail is /x/v.mp4.jpg.
		return mFilePath + ".jpg";
	}

	public boolean isThumbPhotoFileExists() {
		// String.valueOf keeps a null path from reaching new File, which would throw.
		return new File(String.valueOf(getThumbPhotoFilePath())).exists();
	}

	/**
	 * Whether a download of the message's file was tried.
	 */
	public boolean isDownloaded() {
		// PhotoMessageDownloadProcessor sets this when its download ends, whether it succeeded,
		// failed or threw.
		return mDownloaded;
	}

	public void setDownloaded(boolean downloaded) {
		mDownloaded = downloaded;
	}

	public boolean isUploadSuccess() {
		return mUploadSuccess;
	}

	public void setUploadSuccess(boolean success) {
		mUploadSuccess = success;
	}

	public void setUploadPercentage(int percentage) {
		mUploadPercentage = percentage;
	}

	public void setDownloadPercentage(int percentage) {
		mDownloadPercentage = percentage;
	}

	/**
	 * All the upload getters below read the same field, so a message tracks only one upload,
	 * whatever its kind.
	 */
	public boolean isPhotoUploading() {
		return mUploadPercentage >= 0;
	}

	public int getPhotoUploadPercentage() {
		return mUploadPercentage;
	}

	public boolean isFileUploading() {
		return mUploadPercentage >= 0;
	}

	public int getFileUploadPercentage() {
		return mUploadPercentage;
	}

	public boolean isVideoUploading() {
		return mUploadPercentage >= 0;
	}

	public int getVideoUploadPercentage() {
		return mUploadPercentage;
	}

	/**
	 * Likewise, every download getter reads mDownloadPercentage, so video, thumbnail and file
	 * downloads cannot be told apart here.
	 */
	public boolean isVideoDownloading() {
		return mDownloadPercentage >= 0;
	}

	public int getVideoDownloadPercentage() {
		return mDownloadPercentage;
	}

	public boolean isThumbPhotoDownloading() {
		return mDownloadPercentage >= 0;
	}

	public int getThumbPhotoDownloadPercentage() {
		return mDownloadPercentage;
	}

	public boolean isFileDownloading() {
		return mDownloadPercentage >= 0;
	}

	public int getFileDownloadPercentage() {
		return mDownloadPercentage;
	}
}
