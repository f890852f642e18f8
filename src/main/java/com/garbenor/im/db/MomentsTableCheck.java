/*
 * Ensures the local user's moments table exists and contains a given column, creating the table
 * when absent.
 */
package com.garbenor.im.db;

import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.gocom.GCApplication;

public class MomentsTableCheck extends MomentsBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		String columnName=(String) event.getParamAtIndex(0);
		String tabName=getTableName(GCApplication.getLocalUser());
		if(tabbleIsExist(tabName, db)){//如果表存在
			if(!checkColumnExists(db, tabName, columnName)){//如果表中不存在新增的字段
				// Existing rows are discarded rather than migrated when the column is missing.
				dropTable(db,tabName);
				db.execSQL(createTableSql(tabName));
			}
		}else{
			db.execSQL(createTableSql(tabName));
		}
		event.setSuccess(true);
	}

}
