package com.garbenor.gocom.im;

import android.content.ContentValues;
import android.database.Cursor;

import com.garbenor.im.XMessage;

/**
 * A GoCom chat message as saved in a conversation's table, with the parts of an information card
 * kept in two '|'-separated strings; a voice, photo, video or file keeps its file's name, path,
 * display name, size, seconds and upload state in the first.
 */
public class GCMessage extends XMessage {

	private String mExtString = "";
	private String mExtString2 = "";

	public GCMessage(String id, int type) {
		super(id, type);
	}

	/**
	 * A row of a conversation's table.
	 */
	public GCMessage(Cursor cursor) {
		mId = cursor.getString(cursor.getColumnIndex("messageid"));
		mUserId = cursor.getString(cursor.getColumnIndex("userid"));
		mUserName = cursor.getString(cursor.getColumnIndex("username"));
		mSendTime = cursor.getLong(cursor.getColumnIndex("sendtime"));
		mIsFromSelf = cursor.getInt(cursor.getColumnIndex("fromself")) == 1;
		mContent = cursor.getString(cursor.getColumnIndex("content"));
		mType = cursor.getInt(cursor.getColumnIndex("messagetype"));
		mExtString = cursor.getString(cursor.getColumnIndex("extstring"));
		mExtString2 = cursor.getString(cursor.getColumnIndex("extstring2"));
		mSendState = cursor.getInt(cursor.getColumnIndex("extension"));
		if (mType >= 2 && mType <= 5) {
			mFileName = getExtString(0);
			mFilePath = getExtString(1);
			mDisplayName = getExtString(2);
			mFileSize = Long.parseLong(getExtString(3));
			mVoiceSeconds = mVideoSeconds = Integer.parseInt(getExtString(4));
			mUploadSuccess = "1".equals(getExtString(5));
		}
	}

	/**
	 * The columns of the message's row; the table is the conversation's (getOtherSideId()).
	 */
	public ContentValues getSaveContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("messageid", mId);
		cv.put("userid", mUserId);
		cv.put("username", mUserName);
		cv.put("sendtime", mSendTime);
		cv.put("fromself", mIsFromSelf ? 1 : 0);
		cv.put("content", mContent);
		cv.put("messagetype", mType);
		cv.put("extstring", mType >= 2 && mType <= 5 ? mFileName + "|" + mFilePath + "|" + mDisplayName + "|" + mFileSize
				+ "|" + Math.max(mVoiceSeconds, mVideoSeconds) + "|" + (mUploadSuccess ? 1 : 0) : mExtString);
		cv.put("extstring2", mExtString2);
		cv.put("extension", mSendState);
		return cv;
	}

	/**
	 * Part i of the card: 0 title, 1 description, 2 source id, 3 source, 4 memo; "" when absent.
	 */
	public String getExtString(int i) {
		return part(mExtString, i);
	}

	/**
	 * Part i of the card's links: 0 link, 1 thumbnail; "" when absent.
	 */
	public String getExtString2(int i) {
		return part(mExtString2, i);
	}

	public void setExtString(String extString) {
		mExtString = extString;
	}

	/**
	 * Sets the links to the one given; setExtString2Next adds the next part.
	 */
	public void setExtString2(String extString2) {
		mExtString2 = extString2;
	}

	public void setExtString2Next(String part) {
		mExtString2 = mExtString2 + "|" + part;
	}

	public boolean isImageFileExists() {
		return isThumbPhotoFileExists();
	}

	/**
	 * The parts '|'-joined as the ext strings keep them, null as "".
	 */
	public static String joinParts(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			sb.append(i > 0 ? "|" : "").append(parts[i] == null ? "" : parts[i]);
		}
		return sb.toString();
	}

	private static String part(String s, int i) {
		String[] parts = (s == null ? "" : s).split("\\|", -1);
		return i < parts.length ? parts[i] : "";
	}
}
