/*
 * Reads every recent chat from the IM database into a list that it returns as the event's result.
 */
package com.garbenor.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.im.DBColumns;

import java.util.ArrayList;
import java.util.List;

public class ReadRecentChatRunner extends RecentChatBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	/**
	 * Returns all recent chats, newest first; empty before the first one is saved.
	 */
	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		List<RecentChat> chats = new ArrayList<RecentChat>();
		if (tabbleIsExist(DBColumns.RecentChatDB.TABLENAME, db)) {
			// Sorting by updatetime DESC puts the newest first; rows with equal times come back in
			// no fixed order.
			Cursor cursor = db.query(DBColumns.RecentChatDB.TABLENAME, null, null, null, null, null, "updatetime DESC");
			// The cursor is closed after onExecute, so each RecentChat has to take what it needs
			// from the cursor in its constructor.
			managerCursor(cursor);
			while (cursor.moveToNext()) {
				chats.add(new RecentChat(cursor));
			}
		}
		event.addReturnParam(chats);
		event.setSuccess(true);
	}
}
