package com.garbenor.im;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;

import java.util.UUID;

/**
 * One chat message: its kind, the conversation it belongs to, who sent it, its text or file, and
 * how its sending went.
 */
public class XMessage {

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

	public XMessage() {
	}

	public XMessage(String id, int type) {
		mId = id;
		mType = type;
	}

	public static String buildMessageId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Saves the message as it is now.
	 */
	public void updateDB() {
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

	public String getFileName() {
		return mFileName;
	}

	public String getFilePath() {
		return mFilePath;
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
}
