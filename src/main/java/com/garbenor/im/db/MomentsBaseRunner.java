/*
 * Base of the moment runners. They use the IM database and one table name, with helpers to check a
 * column and to drop a table.
 */
package com.garbenor.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.gocom.GCApplication;

/**
 * The moments table of a user in that user's IM database.
 */
public abstract class MomentsBaseRunner extends DBBaseRunner {

	@Override
	protected boolean useIMDatabase() {
		return true;
	}

	/**
	 * The user id is not used; each user's moments are kept apart only because each user has a
	 * separate database.
	 */
	protected String getTableName(String userId) {
		return "moments";
	}

	@Override
	protected String createTableSql() {
		return createTableSql(getTableName(GCApplication.getLocalUser()));
	}

	protected String createTableSql(String table) {
		return "CREATE TABLE IF NOT EXISTS " + table + " (id TEXT, uuid TEXT, timestemp INTEGER, content TEXT, userid TEXT, username TEXT, momenttype TEXT, picurl TEXT, extstring TEXT, extstring2 TEXT, sendsuccess INTEGER, fromself INTEGER, releasetime INTEGER, receiverid TEXT, receivername TEXT, receivertype TEXT);";
	}

	protected boolean checkColumnExists(SQLiteDatabase db, String table, String column) {
		// limit 0 returns no rows, but the cursor still knows the table's columns, so
		// getColumnIndex returns -1 exactly when the column is missing.
		Cursor cursor = db.rawQuery("select * from " + table + " limit 0", null);
		// Registered so that requestExecute closes it; this helper has to run inside onExecute.
		managerCursor(cursor);
		return cursor.getColumnIndex(column) >= 0;
	}

	protected void dropTable(SQLiteDatabase db, String table) {
		// IF EXISTS makes dropping a missing table a no-op instead of an error.
		db.execSQL("DROP TABLE IF EXISTS " + table);
	}
}
