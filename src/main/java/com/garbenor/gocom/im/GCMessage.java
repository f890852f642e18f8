/*
 * Maps one chat message to and from a row of a conversation's table. The cursor constructor reads
 * every column and, for types 2 to 5, splits the first ext string into the file fields.
 * getSaveContentValues goes the other way and rebuilds that string from the fields, so for those
 * types the fields are saved, not mExtString. Both ext strings are read by position through part,
 * and joinParts builds them in the same '|' layout.
 */
package com.garbenor.gocom.im;

import android.content.ContentValues;
import android.database.Cursor;

import com.garbenor.im.DBColumns;
import com.garbenor.im.XMessage;

/**
 * A GoCom chat message as saved in a conversation's table, with the parts of an information card
 * kept in two '|'-separated strings; a voice, photo, video or file keeps its file's name, path,
 * display name, size, seconds and upload state in the first.
 */
public class GCMessage extends XMessage {

	/**
	 * Starts as "" so part() finds no parts before anything is set; a row may still load null
	 * here, which part() also reads as empty.
	 */
	private String mExtString = "";
	private String mExtString2 = "";

	public GCMessage(String id, int type) {
		super(id, type);
	}

	/**
	 * A row of a conversation's table.
	 */
	public GCMessage(Cursor cursor) {
		mId = cursor.getString(cursor.getColumnIndex(DBColumns.Message.COLUMN_ID));
		mUserId = cursor.getString(cursor.getColumnIndex(DBColumns.Message.COLUMN_USERID));
		mUserName = cursor.getString(cursor.getColumnIndex(DBColumns.Message.COLUMN_USERNAME));
		mSendTime = cursor.getLong(cursor.getColumnIndex(DBColumns.Message.COLUMN_SENDTIME));
		mIsFromSelf = cursor.getInt(cursor.getColumnIndex(DBColumns.Message.COLUMN_FROMSELF)) == 1;
		mContent = cursor.getString(cursor.getColumnIndex(DBColumns.Message.COLUMN_CONTENT));
		mType = cursor.getInt(cursor.getColumnIndex(DBColumns.Message.COLUMN_TYPE));
		mExtString = cursor.getString(cursor.getColumnIndex(DBColumns.Message.COLUMN_EXTSTR));
		mExtString2 = cursor.getString(cursor.getColumnIndex(DBColumns.Message.COLUMN_EXTSTR2));
		mSendState = cursor.getInt(cursor.getColumnIndex(DBColumns.Message.COLUMN_EXTENSION));
		// Types 2 to 5 keep six parts. A size or seconds part that is empty or not a number makes
		// parseLong or parseInt throw, so such a row cannot be loaded.
		if (mType >= 2 && mType <= 5) {
			mFileName = getExtString(0);
			mFilePath = getExtString(1);
			mDisplayName = getExtString(2);
			mFileSize = Long.parseLong(getExtString(3));
			// One stored seconds value fills both fields, which matches the Math.max used when
			// saving.
			mVoiceSeconds = mVideoSeconds = Integer.parseInt(getExtString(4));
			mUploadSuccess = "1".equals(getExtString(5));
		}
	}

	/**
	 * The columns of the message's row; the table is the conversation's (getOtherSideId()).
	 */
	public ContentValues getSaveContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(DBColumns.Message.COLUMN_ID, mId);
		cv.put(DBColumns.Message.COLUMN_USERID, mUserId);
		cv.put(DBColumns.Message.COLUMN_USERNAME, mUserName);
		cv.put(DBColumns.Message.COLUMN_SENDTIME, mSendTime);
		cv.put(DBColumns.Message.COLUMN_FROMSELF, mIsFromSelf ? 1 : 0);
		cv.put(DBColumns.Message.COLUMN_CONTENT, mContent);
		cv.put(DBColumns.Message.COLUMN_TYPE, mType);
		// For types 2 to 5, a file with name "a.jpg", path "/s/a.jpg", display "a", size 2048,
		// seconds 0 that was uploaded saves as "a.jpg|/s/a.jpg|a|2048|0|1". No part may itself
		// contain '|', or the parts after it shift when read back.
		cv.put(DBColumns.Message.COLUMN_EXTSTR, mType >= 2 && mType <= 5 ? mFileName + "|" + mFilePath + "|" + mDisplayName + "|" + mFileSize
				+ "|" + Math.max(mVoiceSeconds, mVideoSeconds) + "|" + (mUploadSuccess ? 1 : 0) : mExtString);
		cv.put(DBColumns.Message.COLUMN_EXTSTR2, mExtString2);
		cv.put(DBColumns.Message.COLUMN_EXTENSION, mSendState);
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

	/**
	 * Must follow setExtString2: on the initial "" this gives "|x" and leaves part 0 empty, while
	 * setExtString2("link") then setExtString2Next("thumb") gives "link|thumb".
	 */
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
			// For example, joinParts("a", null, "c") gives "a||c", and no parts gives "".
			sb.append(i > 0 ? "|" : "").append(parts[i] == null ? "" : parts[i]);
		}
		return sb.toString();
	}

	private static String part(String s, int i) {
		// The limit -1 keeps empty parts, trailing ones too, so "a||" has three parts and index 2
		// is "". An index past the end also gives "".
		String[] parts = (s == null ? "" : s).split("\\|", -1);
		return i < parts.length ? parts[i] : "";
	}
}
