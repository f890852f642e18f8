/*
 * Deletes comments from the comment table named from the uid, either all comments of one moment or
 * a single comment by id, depending on which event parameters are set.
 */
package com.garbenor.im.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garbenor.core.Event;

public class CommentDeleteRunner extends CommentBaseRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        requestExecute(false, event);
    }

    @Override
    protected void onExecute(SQLiteDatabase db, Event event) {
        String uid = (String) event.getParamAtIndex(0);
        String commentId = (String) event.getParamAtIndex(1);
        String mtsId = (String) event.getParamAtIndex(2);
        try {
            // The moment-wide delete runs only when commentId is empty and mtsId is not; if both
            // are empty the id branch runs, and String.valueOf turns a null commentId into the
            // text "null".
            if (TextUtils.isEmpty(commentId)&&!TextUtils.isEmpty(mtsId)) {
                db.delete(getTableName(uid), "m_id=?", new String[]{mtsId});
            } else {
                db.delete(getTableName(uid), "id=?", new String[]{String.valueOf(commentId)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
