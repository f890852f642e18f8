/*
 * Collects the local user's moments whose sendsuccess flag is 0 into a caller-supplied map keyed
 * by uuid, reading newest release time first, then marks the event successful.
 */
package com.garbenor.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCMoments;

import java.util.Map;

/**
 * 获取未发送成功的动态
 */
public class MomentsUnSendRunner extends MomentsBaseRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        requestExecute(true, event);
    }

    @Override
    protected void onExecute(SQLiteDatabase db, Event event) {
        String uid = GCApplication.getLocalUser();
        @SuppressWarnings("unchecked")
        Map<String,GCMoments> moments = (Map<String,GCMoments>) event.getParamAtIndex(0);
        try {
            // The query sits inside the try, so a missing table leaves the map untouched instead
            // of failing the event.
            Cursor cursor = db.query(getTableName(uid), null, "sendsuccess=0", null, null, null, "releasetime DESC", null);
            managerCursor(cursor);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    GCMoments m = new GCMoments(cursor);
                    // Keyed by uuid, so if two rows share a uuid the one read later wins, which
                    // under DESC order is the older moment.
                    moments.put(m.getUUID(),m);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success is set even when the query failed and the map stayed empty.
        event.setSuccess(true);
    }

}
