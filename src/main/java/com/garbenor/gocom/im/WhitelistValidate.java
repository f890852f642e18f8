/*
 * Holds one incoming contact request, built either from its parts or from a cursor row of the
 * validation table. Only the done flag can change after construction. It is Serializable with a
 * fixed serialVersionUID of 1, so it can be passed whole.
 */
package com.garbenor.gocom.im;

import android.database.Cursor;

import com.garbenor.im.DBColumns.WhitelistValidateDB;

import java.io.Serializable;

/**
 * A request from another user to add the signed-in user as a contact; done (1) once approved.
 */
public class WhitelistValidate implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String mId;
	private final String mUserId;
	private final String mFromName;
	private final String mReason;
	/**
	 * The four-argument constructor leaves this at 0 until setIsDone is called.
	 */
	private int mIsDone;

	public WhitelistValidate(String id, String userId, String fromName, String reason) {
		mId = id;
		mUserId = userId;
		mFromName = fromName;
		mReason = reason;
	}

	public WhitelistValidate(Cursor cursor) {
		// Columns are looked up by name, so the cursor must include all five; a missing one gives
		// index -1.
		mId = cursor.getString(cursor.getColumnIndex(WhitelistValidateDB.COLUMN_ID));
		mUserId = cursor.getString(cursor.getColumnIndex(WhitelistValidateDB.COLUMN_USERID));
		mFromName = cursor.getString(cursor.getColumnIndex(WhitelistValidateDB.COLUMN_NAME));
		mReason = cursor.getString(cursor.getColumnIndex(WhitelistValidateDB.COLUMN_REASON));
		mIsDone = cursor.getInt(cursor.getColumnIndex(WhitelistValidateDB.COLUMN_HAVEDONE));
	}

	public String getId() {
		return mId;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getFromName() {
		return mFromName;
	}

	public String getReason() {
		return mReason;
	}

	public int getIsDone() {
		return mIsDone;
	}

	public void setIsDone(int isDone) {
		mIsDone = isDone;
	}
}
