/*
 * Counts the saved messages of one conversation, given its chat id as the first param, and returns
 * the count as an Integer.
 */
package com.garbenor.im.db;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;

public class ReadMessageCountRunner extends MessageBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	/**
	 * Returns the number of saved messages of the conversation, 0 before its first message.
	 */
	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		String table = getTableName((String) event.getParamAtIndex(0));
		int count = 0;
		// Without this check, the missing-table error would be swallowed by requestExecute and no
		// count would be returned.
		if (tabbleIsExist(table, db)) {
			count = (int) DatabaseUtils.queryNumEntries(db, table);
		}
		event.addReturnParam(Integer.valueOf(count));
		event.setSuccess(true);
	}
}
