/*
 * Loads all whitelist validation records, newest datetime first, and returns them as a new list
 * through the event's return parameters before marking success.
 */
package com.garbenor.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.WhitelistValidate;
import com.garbenor.im.DBColumns;

import java.util.LinkedList;
import java.util.List;

public class ReadWhitelistValidateRunner extends WhitelistValidateBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		List<WhitelistValidate> lstWhitelistValidate = new LinkedList<WhitelistValidate>();
		// This reader builds its own list and hands it back with addReturnParam, so callers read
		// the result from the event rather than from a list they passed in.
		Cursor cursor = db.query(DBColumns.WhitelistValidateDB.TABLENAME, null, null, null, null, null, "datetime DESC");
		managerCursor(cursor);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				lstWhitelistValidate.add(new WhitelistValidate(cursor));
			} while (cursor.moveToNext());
		}
		event.addReturnParam(lstWhitelistValidate);
		event.setSuccess(true);
	}

}
