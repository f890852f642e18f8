/*
 * Saves a user's name and avatar URL, stamped with the current time, into the user base info table
 * keyed by IM user id; onExecute first tries an update and falls back to an insert.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.im.DBColumns;
import com.garbenor.im.UserBaseInfo;

public class SaveUserBaseInfoRunner extends UserBaseInfoBaseRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
			UserBaseInfo userBaseInfo = (UserBaseInfo)event.getParamAtIndex(0);
			ContentValues cv = new ContentValues();
			cv.put("name", userBaseInfo.getName());
			cv.put("avatarurl", userBaseInfo.getAvatarUrl());
			
			cv.put("updatetime", System.currentTimeMillis());
			try{
				// 更新数据
				int nRet = db.update(DBColumns.UserBaseInfo.TABLENAME,
						cv, "userid=?",
						new String[]{String.valueOf(userBaseInfo.getIMUserId())});
				// No matched row means the user is new, so userid is added only for the insert,
				// since the update already matches on it.
				if (nRet <= 0) {
					cv.put("userid", userBaseInfo.getIMUserId());
					safeInsert(db,DBColumns.UserBaseInfo.TABLENAME, cv);
				}
			}catch (Exception e) {
				e.printStackTrace();
				// If the update threw and the table does not exist, the table is created and the
				// row is inserted directly.
				if (!tabbleIsExist(DBColumns.UserBaseInfo.TABLENAME, db)) {
					cv.put("userid", userBaseInfo.getIMUserId());
					db.execSQL(createTableSql());
					db.insert(DBColumns.UserBaseInfo.TABLENAME, null, cv);
				}
			}
			
	}
}
