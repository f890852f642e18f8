/*
 * Base for recent-chat runners in the IM database, supplying the schema of the single recent-chat
 * table.
 */
package com.garbenor.im.db;

import com.garbenor.im.DBColumns;

public abstract class RecentChatBaseRunner extends DBBaseRunner{
	
	@Override
	protected boolean useIMDatabase() {
		return true;
	}
	
    @Override
    public String createTableSql(){
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(DBColumns.RecentChatDB.TABLENAME).append(" (");
        // The id column is the text primary key, so a second insert with the same value fails;
        // that is why saving tries an update before inserting.
        builder.append(DBColumns.RecentChatDB.COLUMN_ID).append(" TEXT PRIMARY KEY, ");
        builder.append("name TEXT, ");
        builder.append("content TEXT, ");
        builder.append(DBColumns.RecentChatDB.COLUMN_LOCAL_AVATAR).append(" INTEGER, ");
        builder.append("activitytype INTEGER, ");
        builder.append("unreadcount INTEGER, ");
        builder.append("updatetime INTEGER");
        builder.append(");");
        return builder.toString();
    }
    
}
