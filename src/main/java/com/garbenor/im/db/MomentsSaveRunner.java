/*
 * Saves one moment and its comments in a single requestExecute. The moment's row is replaced, each
 * comment is inserted unless a row with its id exists, and the moment's comments that are marked
 * read and are absent from the list are deleted.
 */
package com.garbenor.im.db;

import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCMoments;
import com.garbenor.gocom.im.GComment;

/**
 * Saves a moment in place of the row with its uuid or id. Of its comments, the new ones are added
 * and the read ones that it no longer has are removed; the others keep their read state.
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
		// Matching on either key also replaces a row that has only the uuid or only the id in
		// common with this moment.
		db.delete(table, "uuid=? or id=?", new String[]{gm.getUUID(), gm.getId()});
		db.insert(table, null, gm.getSaveContentValues());
		String comments = new CommentSaveRunner().getTableName(GCApplication.getLocalUser());
		db.execSQL(new CommentSaveRunner().createTableSql(comments));
		// The list starts with 0, so the NOT IN clause is valid even with no comments; with
		// comments 7 and 9 it reads "not in (0,7,9)".
		StringBuilder ids = new StringBuilder("0");
		// Each comment's id joins the keep list whether or not its insert is ignored.
		for (GComment c : new java.util.ArrayList<GComment>(gm.getComments())) {
			ids.append(',').append(c.getId());
			// CONFLICT_IGNORE leaves an existing row with the same primary key id untouched, so
			// its readed value is kept.
			db.insertWithOnConflict(comments, null, c.getSaveContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
		}
		// an unread comment may be newer than this copy of the moment: it goes by its own notice
		db.delete(comments, "m_id=? and readed<>0 and id not in (" + ids + ")", new String[]{gm.getId()});
		event.setSuccess(true);
	}
}
