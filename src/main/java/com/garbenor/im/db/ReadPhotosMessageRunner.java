/*
 * Reads all messages whose messagetype is '3' from one conversation table in autoid order, without
 * paging. Each is appended to the caller's list with the sender type, and with the group id when
 * the type is not 1.
 */
package com.garbenor.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.parampool.DBReadMessageParam;
import com.garbenor.im.XMessage;

import java.util.List;

/**
 * 用于聊天记录中单独的照片记录查询
 */
public class ReadPhotosMessageRunner extends MessageBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		DBReadMessageParam dmp=(DBReadMessageParam) event.getParamAtIndex(0);
		String id = dmp.mId;
		int fromType = dmp.mFromType;
		List<XMessage> msgs = dmp.mMessages;
		Cursor cursor = null;
		// All matching rows are read in one query, and a query error is not caught here, so it
		// propagates out of onExecute.
		cursor = db.query(getTableName(id), null, "messagetype='3'", null, null, null, "autoid ASC", null);
		managerCursor(cursor);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				GCMessage m = new GCMessage(cursor);
				m.setFromType(fromType);
				if (fromType != 1) {
					m.setGroupId(id);
				}
				msgs.add(m);
			} while (cursor.moveToNext());
		}
	}
}
