/*
 * Reads one user's saved name, avatar link and update time from the public database into the
 * UserBaseInfo passed as the first param. The caller gets the result through that object; nothing
 * is added to the return params.
 */
package com.garbenor.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.im.DBColumns;
import com.garbenor.im.UserBaseInfo;

public class ReadUserBaseInfoRunner extends UserBaseInfoBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	/**
	 * Fills the UserBaseInfo of param 0 from its saved row; without a row its last update time
	 * stays 0.
	 */
	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		UserBaseInfo info = (UserBaseInfo) event.getParamAtIndex(0);
		// userid is the table's primary key, so at most one row matches.
		Cursor cursor = db.query(DBColumns.UserBaseInfo.TABLENAME, null, "userid=?", new String[]{info.getIMUserId()}, null, null, null);
		managerCursor(cursor);
		if (cursor.moveToFirst()) {
			info.setName(cursor.getString(cursor.getColumnIndex(DBColumns.UserBaseInfo.COLUMN_NAME)));
			info.setAvatarUrl(cursor.getString(cursor.getColumnIndex(DBColumns.UserBaseInfo.COLUMN_AVATARURL)));
			info.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex(DBColumns.UserBaseInfo.COLUMN_UPDATETIME)));
		}
	}
}
