package com.garbenor.im;

/**
 * One chat message: its kind, the conversation it belongs to, and its text or file.
 */
public class XMessage {

	protected String mId;
	protected int mType;
	protected int mFromType;
	protected String mOtherSideId;
	protected String mContent;
	protected String mDisplayName;
	protected String mFileName;
	protected String mFilePath;
	protected long mFileSize;
	protected int mVoiceSeconds;
	protected int mVideoSeconds;
	protected long mSendTime;

	public String getId() {
		return mId;
	}

	public int getType() {
		return mType;
	}

	public int getFromType() {
		return mFromType;
	}

	public String getOtherSideId() {
		return mOtherSideId;
	}

	public String getContent() {
		return mContent;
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
}
