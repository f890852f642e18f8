/*
 * Base of the message runners. They use the signed-in user's database and keep one table per
 * conversation, named from the chat id. Each subclass creates its own table with
 * createTableSql(table), because the base createTableSql() stays null.
 */
package com.garbenor.im.db;

public abstract class MessageBaseRunner extends DBBaseRunner {

	@Override
	protected boolean useIMDatabase() {
		return true;
	}

	/**
	 * The table of one conversation: "msg" and the user or group id with every character other
	 * than a letter, digit or '_' made '_'.
	 */
	protected String getTableName(String chatId) {
		// For group g-1.a the table is msgg_1_a.
		return "msg" + chatId.replaceAll("\\W", "_");
	}

	/**
	 * The columns of GCMessage's row; autoid keeps the order of saving.
	 */
	protected String createTableSql(String table) {
		return "CREATE TABLE IF NOT EXISTS " + table + " (autoid INTEGER PRIMARY KEY AUTOINCREMENT, messageid TEXT, userid TEXT, username TEXT, sendtime INTEGER, fromself INTEGER, content TEXT, messagetype INTEGER, extstring TEXT, extstring2 TEXT, extension INTEGER);";
	}
}
