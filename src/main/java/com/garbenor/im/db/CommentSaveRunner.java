/*
 * Upserts one GComment into the local user's comment table. It counts rows with the comment's id
 * and updates them when any exist. Otherwise it inserts, and if that insert fails while the table
 * is absent, it creates the table and inserts again.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GComment;

public class CommentSaveRunner extends CommentBaseRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        requestExecute(false, event);
    }

    @Override
    protected void onExecute(SQLiteDatabase db, Event event) {
        GComment cm = (GComment) event.getParamAtIndex(0);
        String strTableName = getTableName(GCApplication.getLocalUser());
        if (!TextUtils.isEmpty(strTableName)) {
            Cursor cursor = null;
            int count = 0;
            if (this.tabbleIsExist(strTableName, db)) {
                // The count is queried only when the table exists, so a missing table leaves
                // cursor null and count 0, which leads to the insert path.
                cursor = db.rawQuery("select count(*) from " + strTableName + " where id=?", new String[]{String.valueOf(cm.getId())});
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }
            managerCursor(cursor);
            ContentValues cv = cm.getSaveContentValues();
            long lRet = -1;
            if (cursor != null && count != 0) {
                // SQLiteDatabase.update rejects empty ContentValues, so nothing is written when
                // the comment has no values to save.
                if (cv.size() > 0) {
                    db.update(strTableName, cv, "id=?", new String[]{String.valueOf(cm.getId())});
                }
            } else {
                lRet = -1;
                try {
                    // insertOrThrow makes a missing table raise an exception; it is swallowed here
                    // and only the -1 result decides whether to retry.
                    lRet = db.insertOrThrow(strTableName, null, cv);
                } catch (Exception e) {
                }
                // Creation and the second insert happen only when the table is really absent; an
                // insert failing for another reason leaves the comment unsaved.
                if (lRet == -1 && !this.tabbleIsExist(strTableName, db)) {
                    db.execSQL(createTableSql(strTableName));
                    lRet = db.insert(strTableName, null, cv);
                }
            }
        }
    }
    
	/**
	 * The no-argument form returns null; tables here are created through
	 * createTableSql(strTableName) above.
	 */
	@Override
	protected String createTableSql() {
		return null;
	}
	
}
