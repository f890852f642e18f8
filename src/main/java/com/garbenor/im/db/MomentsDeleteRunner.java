/*
 * Deletes one moment from the per-user moments table, by its id when one is given and otherwise by
 * its uuid.
 */
package com.garbenor.im.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garbenor.core.Event;

public class MomentsDeleteRunner extends MomentsBaseRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        requestExecute(false, event);
    }

    @Override
    protected void onExecute(SQLiteDatabase db, Event event) {
        String uid = (String) event.getParamAtIndex(0);
        String mtsId = (String) event.getParamAtIndex(1);
        String uuid = (String) event.getParamAtIndex(2);
        try {
            // With mtsId empty the clause becomes uuid=? bound to uuid, otherwise id=? bound to
            // mtsId; errors such as a missing table are printed and ignored.
            db.delete(getTableName(uid), (TextUtils.isEmpty(mtsId)?"uuid":"id")+"=?", new String[]{String.valueOf(TextUtils.isEmpty(mtsId)?uuid:mtsId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
