/*
 * Deletes whitelist validation records by the id of the WhitelistValidate passed in, then marks
 * the event successful.
 */
package com.garbenor.im.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.WhitelistValidate;
import com.garbenor.im.DBColumns;

public class DeleteWhitelistValidateRunner extends WhitelistValidateBaseRunner {

	 @Override
	 public void onEventRun(Event event) throws Exception {
		 requestExecute(false, event);
	 }

	 @Override
	 protected void onExecute(SQLiteDatabase db, Event event) {
		WhitelistValidate validate = (WhitelistValidate) event.getParamAtIndex(0);
	    // An empty id deletes every record; a null validate object throws here before any delete.
	    if(TextUtils.isEmpty(validate.getId()))
	        db.delete(DBColumns.WhitelistValidateDB.TABLENAME, null, null);
	    else
	    	db.delete(DBColumns.WhitelistValidateDB.TABLENAME, "id=?", new String[]{String.valueOf(validate.getId())});
	    // Success is set whatever the number of deleted rows, including zero.
	    event.setSuccess(true);
	 }

}
