/*
 * Maps one comment of a moment to and from a row of the comments table, using the fields that
 * XComment keeps.
 */
package com.garbenor.gocom.im;

import android.content.ContentValues;
import android.database.Cursor;

import com.garbenor.im.DBColumns;
import com.garbenor.im.XComment;

/**
 * A comment of a moment: type 1 comment, 2 praise, 3 reply to a user; state 1 is shown.
 */
public class GComment extends XComment {

	public GComment(Integer id) {
		super(id);
		// State is not a column, so both constructors set it. Every comment made here or loaded
		// from a row is in state 1, and getSaveContentValues never stores it.
		mState = 1;
	}

	public GComment(Cursor cursor) {
		// The id column is read first because the super constructor needs it.
		super(cursor.getInt(cursor.getColumnIndex(DBColumns.Comments.COLUMN_ID)));
		mState = 1;
		mM_id = cursor.getInt(cursor.getColumnIndex(DBColumns.Comments.COLUMN_M_ID));
		m_rContent = cursor.getString(cursor.getColumnIndex(DBColumns.Comments.COLUMN_R_CONTENT));
		mFrom_userid = cursor.getString(cursor.getColumnIndex(DBColumns.Comments.COLUMN_FROM_USERID));
		mFrom_username = cursor.getString(cursor.getColumnIndex(DBColumns.Comments.COLUMN_FROM_USERNAME));
		mTo_userid = cursor.getString(cursor.getColumnIndex(DBColumns.Comments.COLUMN_TO_USERID));
		mTo_username = cursor.getString(cursor.getColumnIndex(DBColumns.Comments.COLUMN_TO_USERNAME));
		mContent = cursor.getString(cursor.getColumnIndex(DBColumns.Comments.COLUMN_CONTENT));
		mCommentType = cursor.getInt(cursor.getColumnIndex(DBColumns.Comments.COLUMN_COMMENT_TYPE));
		mIsfromself = cursor.getInt(cursor.getColumnIndex(DBColumns.Comments.COLUMN_ISFROMSELF)) == 1;
		mTimestemp = cursor.getLong(cursor.getColumnIndex(DBColumns.Comments.COLUMN_TIMESTEMP));
		// Flags are read as true only when the column holds 1.
		mIsReaded = cursor.getInt(cursor.getColumnIndex(DBColumns.Comments.COLUMN_ISREADED)) == 1;
	}

	public int getState() {
		return mState;
	}

	public ContentValues getSaveContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(DBColumns.Comments.COLUMN_ID, mId);
		cv.put(DBColumns.Comments.COLUMN_M_ID, mM_id);
		cv.put(DBColumns.Comments.COLUMN_R_CONTENT, m_rContent);
		cv.put(DBColumns.Comments.COLUMN_FROM_USERID, mFrom_userid);
		cv.put(DBColumns.Comments.COLUMN_FROM_USERNAME, mFrom_username);
		cv.put(DBColumns.Comments.COLUMN_TO_USERID, mTo_userid);
		cv.put(DBColumns.Comments.COLUMN_TO_USERNAME, mTo_username);
		cv.put(DBColumns.Comments.COLUMN_CONTENT, mContent);
		cv.put(DBColumns.Comments.COLUMN_COMMENT_TYPE, mCommentType);
		// Boolean.TRUE.equals turns a null flag into false, so the row always gets a value, and
		// the cursor constructor reads it back as 1 for true.
		cv.put(DBColumns.Comments.COLUMN_ISFROMSELF, Boolean.TRUE.equals(mIsfromself));
		cv.put(DBColumns.Comments.COLUMN_TIMESTEMP, mTimestemp);
		cv.put(DBColumns.Comments.COLUMN_ISREADED, Boolean.TRUE.equals(mIsReaded));
		return cv;
	}
}
