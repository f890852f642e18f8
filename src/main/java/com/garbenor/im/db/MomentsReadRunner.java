/*
 * Reads one page of a user's moments, newest release time first, optionally only those for a
 * group, and appends them to param.mMoments. For each moment a CommentReadRunner call fills that
 * moment's comment list before the moment is added.
 */
package com.garbenor.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.im.GCMoments;
import com.garbenor.gocom.parampool.DBReadCommentsParam;
import com.garbenor.gocom.parampool.DBReadMomentsParam;

import java.util.List;

public class MomentsReadRunner extends MomentsBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		DBReadMomentsParam param=(DBReadMomentsParam) event.getParamAtIndex(0);
		String uid=param.mUserId;
		int nReadCount =param.mReadCount;
		int nReadPosition = param.mLastPosition;
		List<GCMoments> moments =param.mMoments;
		// One CommentReadRunner is reused for all moments; each call appends into m.getComments()
		// through the DBReadCommentsParam that shares that list.
		CommentReadRunner crr=new CommentReadRunner();
		Cursor cursor = null;
		try {
			// The limit is "offset,count", so mLastPosition 20 and mReadCount 10 skip 20 rows and
			// return up to 10. The group filter is a substring match, so a group id contained in a
			// longer receiverid also matches.
			if(param.isFromGroup)
				cursor = db.query(getTableName(uid), null, "receiverid like ?", new String[]{"%"+param.groupId+"%"}, null, null, "releasetime DESC", nReadPosition+","+nReadCount);
			else
				cursor = db.query(getTableName(uid), null, null, null, null, null, "releasetime DESC", nReadPosition+","+nReadCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		managerCursor(cursor);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				GCMoments m = new GCMoments(cursor);
				DBReadCommentsParam dcp=new DBReadCommentsParam(uid, m.getId());
				dcp.mComments=m.getComments();
				try {
					// A failing comment read is printed and the moment is still added, possibly
					// with no comments.
					crr.onEventRun(new Event(EventCode.DB_ReadComments, new Object[]{dcp}));
				} catch (Exception e) {
					e.printStackTrace();
				}
				moments.add(m);
			} while (cursor.moveToNext());
		}
		event.setSuccess(true);
	}

}
