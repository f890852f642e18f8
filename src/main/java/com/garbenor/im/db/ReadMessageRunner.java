/*
 * Reads a window of chat messages from one conversation's table in ascending autoid order and
 * appends them to the caller's list. The window ends at mReadPosition and spans up to mReadCount
 * rows. Each message gets the sender type, and the group id when the type is not 1.
 */
package com.garbenor.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.parampool.DBReadMessageParam;
import com.garbenor.im.XMessage;

import java.util.List;

public class ReadMessageRunner extends MessageBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		DBReadMessageParam dmp=(DBReadMessageParam) event.getParamAtIndex(0);
		String id = dmp.mId;
		int fromType = dmp.mFromType;
		int nReadPosition = dmp.mReadPosition;
		int nReadCount = dmp.mReadCount;
		List<XMessage> msgs =dmp.mMessages;
		Cursor cursor = null;
		// The window ends at nReadPosition inclusive: position 49 with count 20 starts at offset
		// 30. Position 5 with count 20 would start at -14, so it is clamped to offset 0 with 6
		// rows.
		int nStartPosition = nReadPosition - nReadCount + 1;
		if (nStartPosition < 0) {
			nReadCount = nReadPosition + 1;
			nStartPosition = 0;
		}
		cursor = db.query(getTableName(id), null, null, null, null, null, "autoid ASC", nStartPosition + "," + nReadCount);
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
