/*
 * Base of the comment runners. All of them use the IM database and one table name, and
 * requestExecute creates the table before each event.
 */
package com.garbenor.im.db;

import com.garbenor.gocom.GCApplication;

/**
 * The comments table of a user in that user's IM database.
 */
public abstract class CommentBaseRunner extends DBBaseRunner {

	@Override
	protected boolean useIMDatabase() {
		return true;
	}

	/**
	 * The user id is not used: every user's comments go to the table comments, and they are kept
	 * apart only because each user has a separate database.
	 */
	protected String getTableName(String userId) {
		return "comments";
	}

	/**
	 * The local user's comments table; CommentSaveRunner makes its own.
	 */
	@Override
	protected String createTableSql() {
		return createTableSql(getTableName(GCApplication.getLocalUser()));
	}

	protected String createTableSql(String table) {
		return "CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY, m_id INTEGER, r_content TEXT, from_userid TEXT, from_username TEXT, to_userid TEXT, to_username TEXT, content TEXT, comment_type INTEGER, isfromself INTEGER, timestemp INTEGER, readed INTEGER);";
	}
}
