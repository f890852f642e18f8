package com.garbenor.im.db;

import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCMoments;
import com.garbenor.gocom.im.GComment;

/**
 * Saves a moment in place of the row with its uuid, and its comments in place of the moment's
 * old ones.
 */
public class MomentsSaveRunner extends MomentsBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		GCMoments gm = (GCMoments) event.getParamAtIndex(0);
		String table = getTableName(GCApplication.getLocalUser());
		db.execSQL(createTableSql(table));
		db.delete(table, "uuid=? or id=?", new String[]{gm.getUUID(), gm.getId()});
		db.insert(table, null, gm.getSaveContentValues());
		try {
			new CommentDeleteRunner().onEventRun(new Event(EventCode.DB_DeleteComments, new Object[]{GCApplication.getLocalUser(), "", gm.getId()}));
			for (GComment c : gm.getComments()) {
				new CommentSaveRunner().onEventRun(new Event(EventCode.DB_SaveComments, new Object[]{c}));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		event.setSuccess(true);
	}
}
