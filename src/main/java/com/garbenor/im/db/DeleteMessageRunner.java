/*
 * Handles the message delete event. With an XMessage as its first param, it deletes that message's
 * row from its conversation's table; otherwise it drops every table of the IM database whose name
 * starts with msg. The event is marked successful after requestExecute returns, and that includes
 * the case where a missing table was skipped.
 */
package com.garbenor.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.im.XMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes one saved message (param 0 an XMessage), else every saved message of the signed-in
 * user: each conversation's table goes.
 */
public class DeleteMessageRunner extends MessageBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
		event.setSuccess(true);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		if (event.getParamAtIndex(0) instanceof XMessage) {
			XMessage msg = (XMessage) event.getParamAtIndex(0);
			String table = getTableName(msg.getOtherSideId());
			// The table is created first, so the delete finds an empty table instead of failing on
			// a missing one.
			db.execSQL(createTableSql(table));
			db.delete(table, "messageid=?", new String[]{msg.getId()});
			return;
		}
		List<String> tables = new ArrayList<String>();
		// All the names are read first, and the drops run only after this cursor is closed.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'msg%'", null);
		while (cursor.moveToNext()) {
			tables.add(cursor.getString(0));
		}
		cursor.close();
		for (String table : tables) {
			db.execSQL("DROP TABLE " + table);
		}
	}
}
