/*
 * Records whether a whitelist validation request has been handled by updating its row either by
 * user id or by record id, and inserts a full record when nothing matched. The event carries the
 * WhitelistValidate at index 0 and a flag string at index 1, and onExecute works on the database
 * it is handed after requestExecute.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.WhitelistValidate;
import com.garbenor.im.DBColumns;

import java.util.Date;

public class SaveWhitelistValidateRunner extends WhitelistValidateBaseRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		WhitelistValidate bv = (WhitelistValidate) event.getParamAtIndex(0);
		String ifUpdateAllString = (String) event.getParamAtIndex(1);
		ContentValues cv = new ContentValues();
		cv.put("havedone", bv.getIsDone());
		try {
			
			int nRet ;
			// 按userId更新
			if (ifUpdateAllString != null) {
				nRet = db
						.update(DBColumns.WhitelistValidateDB.TABLENAME,
								cv,
								"userid=?",
								new String[]{String.valueOf(bv.getUserId())});
			} else {
			// 按id更新
				nRet = db
						.update(DBColumns.WhitelistValidateDB.TABLENAME, cv,
								"id=?",
								new String[]{String.valueOf(bv.getId())});
			}
			// Nothing was updated, so the request is not stored yet, and all columns plus the
			// current time are added for a new row.
			if (nRet <= 0) {
				cv.put("id", bv.getId());
				cv.put("userid", bv.getUserId());
				cv.put("name", bv.getFromName());
				cv.put("reason", bv.getReason());
				cv.put("havedone", bv.getIsDone());
				cv.put("datetime", new Date()
						.getTime());
				safeInsert(db, DBColumns.WhitelistValidateDB.TABLENAME, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!tabbleIsExist(DBColumns.WhitelistValidateDB.TABLENAME, db)) {
				cv.put("id", bv.getId());
				cv.put("userid", bv.getUserId());
				cv.put("name", bv.getFromName());
				cv.put("reason", bv.getReason());
				cv.put("havedone", bv.getIsDone());
				cv.put("datetime", new Date()
						.getTime());
				db.execSQL(createTableSql());
				db.insert(DBColumns.WhitelistValidateDB.TABLENAME, null, cv);
			}
		}
	
	}
}
