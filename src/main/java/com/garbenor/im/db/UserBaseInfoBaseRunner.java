/*
 * Base of the user info runners: the default public database and the table's CREATE statement.
 */
package com.garbenor.im.db;

/**
 * The users' names and avatars, kept in the public database for every user of the device.
 */
public abstract class UserBaseInfoBaseRunner extends DBBaseRunner {

	@Override
	protected String createTableSql() {
		return "CREATE TABLE userbaseinfo (userid TEXT PRIMARY KEY, name TEXT, avatarurl TEXT, updatetime INTEGER);";
	}
}
