/*
 * Saves one GCMessage, passed as the first param, into its conversation's table in the user's
 * database, either as an update or as an insert.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;

public class SaveMessageRunner extends MessageBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}

	/**
	 * The row with the message's id is updated; a message saved for the first time is added at the
	 * end of its conversation's table, which is created on the first message.
	 */
	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		GCMessage msg = (GCMessage) event.getParamAtIndex(0);
		String table = getTableName(msg.getOtherSideId());
		ContentValues cv = msg.getSaveContentValues();
		db.execSQL(createTableSql(table));
		// update returns the number of rows changed. 0 means no row has this message id yet, so
		// the values are inserted instead.
		if (db.update(table, cv, "messageid=?", new String[]{msg.getId()}) <= 0) {
			safeInsert(db, table, cv);
		}
	}
}
