/*
 * Base for runners on per-id tables in the IM database that hold an autoincrement id and a text
 * content column. Table names are derived from the id.
 */
package com.garbenor.im.db;

import android.text.TextUtils;

public abstract class PushCompareBaseRunner extends DBBaseRunner {
	
	@Override
	protected boolean useIMDatabase() {
		return true;
	}
	
	@Override
	protected String createTableSql() {
		return null;
	}
	
	protected String createTableSql(String strTableName) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(strTableName).append(" (");
        builder.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append("content TEXT");
        builder.append(");");
        return builder.toString();
    }
	
	protected String getTableName(String id) {
		// Example: "a-b{c}@x.y" becomes "mtsabc_xy"; a null or empty id gives a null table name.
		return TextUtils.isEmpty(id)?null:"mts" + id.replaceAll("-", "").replace("{", "").replace("}", "").replace("@", "_").replace(".", "");
	}
	
}
