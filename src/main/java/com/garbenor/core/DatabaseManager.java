/*
 * Base for a database holder. A subclass's initial(Context) must set mDBHelper before getDatabase
 * is called, and release frees it.
 */
package com.garbenor.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One SQLite database of the app, reached through the helper that initial(Context) makes.
 */
public abstract class DatabaseManager {

	protected SQLiteOpenHelper mDBHelper;

	public abstract String getDatabaseName();

	public abstract void initial(Context context);

	public abstract void release();

	/**
	 * Writable also for reads, so a reader may create a missing table.
	 */
	public SQLiteDatabase getDatabase() {
		// The first call may create or upgrade the database file through the helper's callbacks.
		return mDBHelper.getWritableDatabase();
	}
}
