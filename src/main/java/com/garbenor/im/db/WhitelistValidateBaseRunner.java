/*
 * Base of the contact request runners: they use the IM database, and the whitelist table keyed by
 * request id is made before each event if it is missing.
 */
package com.garbenor.im.db;

/**
 * The contact requests that reached the signed-in user, in that user's database.
 */
public abstract class WhitelistValidateBaseRunner extends DBBaseRunner {

	@Override
	protected boolean useIMDatabase() {
		return true;
	}

	@Override
	protected String createTableSql() {
		return "CREATE TABLE whitelist (id TEXT PRIMARY KEY, userid TEXT, name TEXT, reason TEXT, datetime INTEGER, havedone INTEGER);";
	}
}
