/*
 * Loads comments from the per-user comment table into the list carried by a DBReadCommentsParam.
 * The second event parameter chooses the query: null reads all comments of one moment in ascending
 * id order, "getUnRead" reads unread comments newest first, and "getUnReadAndUpdate" does the same
 * and then marks them read. Results reach the caller only by being appended to dcp.mComments.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GComment;
import com.garbenor.gocom.parampool.DBReadCommentsParam;

import java.util.List;

public class CommentReadRunner extends CommentBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		DBReadCommentsParam dcp=(DBReadCommentsParam) event.getParamAtIndex(0);
		Object type =event.getParamAtIndex(1);
		String uid=dcp.mUserId;
		String momentId=dcp.mMomentId;
		List<GComment> comments=dcp.mComments;
		Cursor cursor = null;
		try {
			if(type==null){
				cursor = db.query(getTableName(uid), null, "m_id=?", new String[]{String.valueOf(momentId)}, null, null, "id asc",null);
				addCommentList(comments,cursor);
			}else{
				// Any other type string runs no query, leaving cursor null and the list unchanged.
				if (type.equals("getUnReadAndUpdate")) {
					cursor = db.query(getTableName(uid), null, "readed=0", null, null, null, "timestemp DESC", null);
					addCommentList(comments,cursor);
					ContentValues cv = new ContentValues();
					cv.put("readed", true);
					// The update runs after the cursor has been copied into the list, so the
					// comments returned are exactly those that were unread before this call.
					db.update(getTableName(uid), cv, "readed=0", null);
				} else if (type.equals("getUnRead")) {
					cursor = db.query(getTableName(uid), null, "readed=0", null, null, null, "timestemp DESC", null);
					addCommentList(comments,cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		managerCursor(cursor);
	}
	
	protected void addCommentList(List<GComment> comments,Cursor cursor){
		// A null or empty cursor adds nothing; moveToFirst positions on the first row before any
		// GComment is built.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				GComment m = new GComment(cursor);
				comments.add(m);
			} while (cursor.moveToNext());
		}
	}

}
