/*
 * Holds one moment of the work circle and its comments, and maps the moment to and from a row of
 * the moments table. The cursor constructor and getSaveContentValues cover the same fourteen
 * columns, but the comments are not among them. A moment read from a row therefore starts with an
 * empty list, and MomentsManager fills the list from the server's replies. The rest is getters and
 * setters that MomentsManager uses to build moments from the server's answers and to fill the
 * publish form.
 */
package com.garbenor.gocom.im;

import android.content.ContentValues;
import android.database.Cursor;

import com.garbenor.im.DBColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * A moment of the work circle with its comments and praises. Ids are numeric; one not sent yet
 * has a local id from MomentsManager.
 */
public class GCMoments {

	/**
	 * Either the server's id or the local one from MomentsManager. It is kept as a String, though
	 * the comments' M_id holds the same value as an int.
	 */
	private String mId;
	private String mUUID;
	/**
	 * Sent together with the id as "id:timestemp" when the feed asks the server for the moments
	 * that changed since then.
	 */
	private long mTimestemp;
	private String mContent;
	private String mUserId;
	private String mUserName;
	private String mMomentType;
	/**
	 * Before sending, this holds comma-separated local paths that startMomentSendTask uploads one
	 * by one; in the server's copy it holds the picurl the server returns.
	 */
	private String mPicUrlString;
	private boolean mSendSuccess;
	private boolean mFromSelf;
	private long mReleaseTime;
	/**
	 * Sent as "receiverid" and "receivername" in the publish form.
	 */
	private String mReceiverId;
	private String mReceiverName;
	private String mReceiverType;
	/**
	 * Never null. It is not saved with the row, so only addComment fills it.
	 */
	private List<GComment> mComments = new ArrayList<GComment>();

	public GCMoments(String id) {
		mId = id;
	}

	public GCMoments(Cursor cursor) {
		mId = cursor.getString(cursor.getColumnIndex(DBColumns.Moments.COLUMN_ID));
		mUUID = cursor.getString(cursor.getColumnIndex(DBColumns.Moments.COLUMN_UUID));
		mTimestemp = cursor.getLong(cursor.getColumnIndex(DBColumns.Moments.COLUMN_TIMESTEMP));
		mContent = cursor.getString(cursor.getColumnIndex(DBColumns.Moments.COLUMN_CONTENT));
		mUserId = cursor.getString(cursor.getColumnIndex(DBColumns.Moments.COLUMN_USERID));
		mUserName = cursor.getString(cursor.getColumnIndex(DBColumns.Moments.COLUMN_USERNAME));
		mMomentType = cursor.getString(cursor.getColumnIndex(DBColumns.Moments.COLUMN_MOMENTTYPE));
		mPicUrlString = cursor.getString(cursor.getColumnIndex(DBColumns.Moments.COLUMN_PICURLS));
		// Flags are stored as 1 for true; any other stored value reads back as false.
		mSendSuccess = cursor.getInt(cursor.getColumnIndex(DBColumns.Moments.COLUMN_SENDSUCCESS)) == 1;
		mFromSelf = cursor.getInt(cursor.getColumnIndex(DBColumns.Moments.COLUMN_FROMSELF)) == 1;
		mReleaseTime = cursor.getLong(cursor.getColumnIndex(DBColumns.Moments.COLUMN_RELEASETIME));
		mReceiverId = cursor.getString(cursor.getColumnIndex(DBColumns.Moments.COLUMN_RECEIVERID));
		mReceiverName = cursor.getString(cursor.getColumnIndex(DBColumns.Moments.COLUMN_RECEIVERNAME));
		mReceiverType = cursor.getString(cursor.getColumnIndex(DBColumns.Moments.COLUMN_RECEIVERTYPE));
	}

	public ContentValues getSaveContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(DBColumns.Moments.COLUMN_ID, mId);
		cv.put(DBColumns.Moments.COLUMN_UUID, mUUID);
		cv.put(DBColumns.Moments.COLUMN_TIMESTEMP, mTimestemp);
		cv.put(DBColumns.Moments.COLUMN_CONTENT, mContent);
		cv.put(DBColumns.Moments.COLUMN_USERID, mUserId);
		cv.put(DBColumns.Moments.COLUMN_USERNAME, mUserName);
		cv.put(DBColumns.Moments.COLUMN_MOMENTTYPE, mMomentType);
		cv.put(DBColumns.Moments.COLUMN_PICURLS, mPicUrlString);
		// Booleans are put as Boolean, which SQLite stores as 1 or 0, matching the == 1 reads in
		// the cursor constructor.
		cv.put(DBColumns.Moments.COLUMN_SENDSUCCESS, mSendSuccess);
		cv.put(DBColumns.Moments.COLUMN_FROMSELF, mFromSelf);
		cv.put(DBColumns.Moments.COLUMN_RELEASETIME, mReleaseTime);
		cv.put(DBColumns.Moments.COLUMN_RECEIVERID, mReceiverId);
		cv.put(DBColumns.Moments.COLUMN_RECEIVERNAME, mReceiverName);
		cv.put(DBColumns.Moments.COLUMN_RECEIVERTYPE, mReceiverType);
		return cv;
	}

	/**
	 * Returns the first comment whose id equals the given one, or null when none does or the list
	 * is empty.
	 */
	public GComment getCommentById(Integer id) {
		for (GComment c : mComments) {
			if (c.getId().equals(id)) {
				return c;
			}
		}
		return null;
	}

	public void addComment(GComment comment) {
		mComments.add(comment);
	}

	public void removeComment(GComment comment) {
		mComments.remove(comment);
	}

	/**
	 * Returns the live list, not a copy: adding or removing through it changes this moment.
	 */
	public List<GComment> getComments() {
		return mComments;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getUUID() {
		return mUUID;
	}

	public void setUUID(String uuid) {
		mUUID = uuid;
	}

	public long getTimestemp() {
		return mTimestemp;
	}

	public void setTimestemp(long timestemp) {
		mTimestemp = timestemp;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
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

	public void setMomentType(String momentType) {
		mMomentType = momentType;
	}

	public String getPicUrlString() {
		return mPicUrlString;
	}

	public void setPicUrlString(String picUrlString) {
		mPicUrlString = picUrlString;
	}

	public boolean getSendSuccess() {
		return mSendSuccess;
	}

	public void setSendSuccess(boolean sendSuccess) {
		mSendSuccess = sendSuccess;
	}

	public void setFromSelf(boolean fromSelf) {
		mFromSelf = fromSelf;
	}

	public long getReleaseTime() {
		return mReleaseTime;
	}

	public void setReleaseTime(long releaseTime) {
		mReleaseTime = releaseTime;
	}

	public String getReceiverId() {
		return mReceiverId;
	}

	public void setReceiverId(String receiverId) {
		mReceiverId = receiverId;
	}

	public String getReceiverName() {
		return mReceiverName;
	}

	public void setReceiverName(String receiverName) {
		mReceiverName = receiverName;
	}

	public void setReceiverType(String receiverType) {
		mReceiverType = receiverType;
	}
}
