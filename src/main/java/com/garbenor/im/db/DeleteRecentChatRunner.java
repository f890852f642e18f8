/*
 * Removes recent-chat entries: the row matching userid, or every row when the id parameter is null
 * or empty.
 */
package com.garbenor.im.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.im.DBColumns;

public class DeleteRecentChatRunner extends RecentChatBaseRunner{
	
	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}

    @Override
    protected void onExecute(SQLiteDatabase db, Event event) {
    	String id = (String) event.getParamAtIndex(0);
    	// An empty id clears the whole table, so a caller wanting a single delete must pass a
    	// non-empty id.
    	if(TextUtils.isEmpty(id)){
    		db.delete(DBColumns.RecentChatDB.TABLENAME, null, null);
    	}else{
    		db.delete(DBColumns.RecentChatDB.TABLENAME, "userid=?", new String[]{id});
    	}
    }
    
}
