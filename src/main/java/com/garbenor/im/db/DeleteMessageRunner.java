package com.garbenor.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes every saved message of the signed-in user: each conversation's table goes.
 */
public class DeleteMessageRunner extends MessageBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
		event.setSuccess(true);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		List<String> tables = new ArrayList<String>();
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
