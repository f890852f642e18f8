/*
 * Runs one database event per call of requestExecute. It picks the public database or the
 * signed-in user's own, locks it, creates the subclass's fixed table, calls onExecute, and finally
 * closes every cursor registered through managerCursor. Subclasses choose the database with
 * useIMDatabase and the table with createTableSql, and put their results into the event.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.PublicDatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A runner of one DB_ event: onExecute works on the public database "GoCom" or, when
 * useIMDatabase() says so, on the signed-in user's own database.
 */
public abstract class DBBaseRunner implements EventManager.OnEventRunner {

	/**
	 * The cursors of the requestExecute running in this thread; a runner run inside another's
	 * onExecute gets its own list, so the outer cursors stay open.
	 */
	private static final ThreadLocal<List<Cursor>> sCursors = new ThreadLocal<List<Cursor>>();

	private static Context sContext;
	private static String sIMDatabaseName;
	private static SQLiteDatabase sIMDatabase;

	/**
	 * Reads and writes both get the writable database, with the runner's fixed table created
	 * first. Another table that is not created yet holds no rows: reading or deleting from it finds
	 * nothing and the event does not fail. One runner at a time uses a database, so that two
	 * threads never both find a table missing and create it.
	 */
	protected void requestExecute(boolean bRead, Event event) {
		// The caller's list is saved here and restored in finally. When this call ends inside
		// another runner's onExecute, that outer runner's later managerCursor calls still go to
		// its own list.
		List<Cursor> outer = sCursors.get();
		List<Cursor> cursors = new ArrayList<Cursor>();
		sCursors.set(cursors);
		SQLiteDatabase db = useIMDatabase() ? getIMDatabase() : PublicDatabaseManager.getInstance().getDatabase();
		try {
			// The lock is the database object itself. For the IM database it is the same object
			// while the user stays the same, so all of that user's runners run one after another.
			synchronized (db) {
				String sql = createTableSql();
				if (sql != null) {
					// The regex makes the statement repeatable: "CREATE TABLE userbaseinfo (...)"
					// becomes "CREATE TABLE IF NOT EXISTS userbaseinfo (...)", and text that
					// already has IF NOT EXISTS comes out unchanged. Running it on every event
					// therefore does not fail once the table exists.
					db.execSQL(sql.replaceFirst("^CREATE TABLE (IF NOT EXISTS )?", "CREATE TABLE IF NOT EXISTS "));
				}
				onExecute(db, event);
			}
		} catch (SQLiteException e) {
			// Only a missing-table error is swallowed, which ends onExecute early without an
			// exception. Any other SQLite error is rethrown, and the finally block still closes
			// the cursors.
			if (!String.valueOf(e.getMessage()).contains("no such table")) {
				throw e;
			}
		} finally {
			for (Cursor cursor : cursors) {
				cursor.close();
			}
			sCursors.set(outer);
		}
	}

	/**
	 * One database per signed-in user, named after the user. The one of a previous user stays
	 * open, as a runner of that user may still be using it.
	 */
	private static synchronized SQLiteDatabase getIMDatabase() {
		Context context = GCApplication.getApp();
		// \W turns every character other than a letter, digit or underscore into _, so the user
		// u1@host gets the database im_u1_host.
		String name = "im_" + GCApplication.getLocalUser().replaceAll("\\W", "_");
		// The database is reopened only when the context object differs or the derived name
		// changes. Otherwise the open database is returned as it is.
		if (context != sContext || !name.equals(sIMDatabaseName)) {
			sIMDatabase = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
			sContext = context;
			sIMDatabaseName = name;
		}
		return sIMDatabase;
	}

	protected abstract void onExecute(SQLiteDatabase db, Event event);

	protected boolean useIMDatabase() {
		return false;
	}

	/**
	 * The CREATE statement of the runner's fixed table; null when the runner has none.
	 */
	protected String createTableSql() {
		return null;
	}

	protected boolean tabbleIsExist(String table, SQLiteDatabase db) {
		// Counts the rows of sqlite_master that name this table; the name is bound as an argument
		// and compared exactly.
		return DatabaseUtils.queryNumEntries(db, "sqlite_master", "type='table' AND name=?", new String[]{table}) > 0;
	}

	/**
	 * Inserts a row; a failure is logged and leaves the table as it was.
	 */
	protected void safeInsert(SQLiteDatabase db, String table, ContentValues cv) {
		// The row id that insert returns is not used.
		db.insert(table, null, cv);
	}

	/**
	 * The cursor is closed when requestExecute ends; null is ignored.
	 */
	protected void managerCursor(Cursor cursor) {
		if (cursor != null) {
			// This has to be called from inside onExecute, where requestExecute has set the list
			// for this thread.
			sCursors.get().add(cursor);
		}
	}
}
