/*
 * Saves one recent-chat entry by updating the row with its userid and inserting a full row when
 * none matched. A null RecentChat instead resets unreadcount to 0 on every row. If the write
 * throws and the table is missing, the table is created and the entry inserted.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.im.DBColumns;

public class SaveRecentChatRunner extends RecentChatBaseRunner{
	
	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}

    @Override
    protected void onExecute(SQLiteDatabase db, Event event) {
        RecentChat rc = (RecentChat) event.getParamAtIndex(0);
        ContentValues cv = new ContentValues();
        // The update sets only name, unread count, time and content; userid, localavatar and
        // activitytype are added only when a new row is inserted.
        if (rc != null) {
            cv.put("name", rc.getName());
            cv.put("unreadcount", rc.getUnreadMessageCount());
            cv.put("updatetime", rc.getTime());
            cv.put("content", rc.getContent());
        } else {
            cv.put("unreadcount", 0);
        }
        
        try {
        	int nRet;
        	if(rc==null){
        		// With no entry given, every row's unread count is cleared.
        		nRet = db.update(DBColumns.RecentChatDB.TABLENAME, cv, null, null);
        	}else{
	            nRet = db.update(DBColumns.RecentChatDB.TABLENAME, cv, "userid=?", new String[]{String.valueOf(rc.getId())});
        	}
            // nRet is the number of rows updated, so 0 means this userid has no row yet and a full
            // insert is needed.
            if (nRet <= 0 && rc != null) {
	            cv.put("userid", rc.getId());
	            cv.put("localavatar", rc.getLocalAvatar());
	            cv.put("activitytype", rc.getActivityType());
	            safeInsert(db, DBColumns.RecentChatDB.TABLENAME, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Table creation happens only on this exception path and only for a non-null rc; the
            // insert here uses db.insert rather than safeInsert.
            if(rc != null && !tabbleIsExist(DBColumns.RecentChatDB.TABLENAME,db)){
        	cv.put("userid", rc.getId());
        	cv.put("localavatar", rc.getLocalAvatar());
        	cv.put("activitytype", rc.getActivityType());
        	// 创建表
            db.execSQL(createTableSql());
            // 插入数据
            db.insert(DBColumns.RecentChatDB.TABLENAME, null, cv);
             }
        }
    }
}
