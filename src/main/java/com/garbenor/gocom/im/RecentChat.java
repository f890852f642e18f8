/*
 * Holds one row of the recent-chat list. It is built either fresh from an id and activity type
 * when a conversation first appears, or from a cursor placed on a stored row. The id and activity
 * type are fixed at construction. The name, last content, unread count and time are updated in
 * place by whoever holds the object. The avatar value comes only from the cursor.
 */
package com.garbenor.gocom.im;

import android.database.Cursor;

import com.garbenor.im.DBColumns;

/**
 * One conversation of the recent chats: who or which group it is with, its last message and time,
 * and how many of its messages are unread. Activity type 1 is a one-to-one chat, 2 a group.
 */
public class RecentChat {

	/**
	 * This is the fixed key of the conversation; RecentChatManager.find compares it without regard
	 * to case.
	 */
	private final String mId;
	private String mName;
	private String mContent;
	/**
	 * Only the cursor constructor sets this, so a chat made from an id and type keeps 0 and
	 * isLocalAvatar returns false.
	 */
	private int mLocalAvatar;
	private final int mActivityType;
	private int mUnreadMessageCount;
	private long mTime;

	public RecentChat(String id, int activityType) {
		mId = id;
		// The name starts equal to the id; RecentChatManager.onMessage replaces it only when a
		// message carries a non-empty name.
		mName = id;
		mActivityType = activityType;
	}

	/**
	 * A row of the recentchat table.
	 */
	public RecentChat(Cursor cursor) {
		// Columns are looked up by name, and getColumnIndex gives -1 for a column the cursor
		// lacks, so the query must select all seven.
		mId = cursor.getString(cursor.getColumnIndex(DBColumns.RecentChatDB.COLUMN_ID));
		mName = cursor.getString(cursor.getColumnIndex(DBColumns.RecentChatDB.COLUMN_NAME));
		mContent = cursor.getString(cursor.getColumnIndex(DBColumns.RecentChatDB.COLUMN_CONTENT));
		mLocalAvatar = cursor.getInt(cursor.getColumnIndex(DBColumns.RecentChatDB.COLUMN_LOCAL_AVATAR));
		mActivityType = cursor.getInt(cursor.getColumnIndex(DBColumns.RecentChatDB.COLUMN_ACTIVITY_TYPE));
		mUnreadMessageCount = cursor.getInt(cursor.getColumnIndex(DBColumns.RecentChatDB.COLUMN_UNREADCOUNT));
		mTime = cursor.getLong(cursor.getColumnIndex(DBColumns.RecentChatDB.COLUMN_UPDATETIME));
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public int getUnreadMessageCount() {
		return mUnreadMessageCount;
	}

	public void setUnreadMessageCount(int count) {
		mUnreadMessageCount = count;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

	/**
	 * The drawable the app draws for the conversation; 0 when its avatar is loaded instead.
	 */
	public int getLocalAvatar() {
		return mLocalAvatar;
	}

	public boolean isLocalAvatar() {
		return mLocalAvatar != 0;
	}

	public int getActivityType() {
		return mActivityType;
	}
}
