/*
 * Holds string constants naming the app's local database tables and columns, grouped by table in
 * nested classes so queries and schema code use one shared spelling. Only some groups define
 * TABLENAME; Message, Comments, Moments and PushCompare list columns only.
 */
package com.garbenor.im;

public class DBColumns {

	/**
	 * Columns of the recent chat list, keyed by "userid" and including an unread count.
	 */
	public static class RecentChatDB {
		public static final String TABLENAME = "recentchat";
		/**
		 * In this class, VCard and UserBaseInfo, COLUMN_ID maps to "userid"; Message maps it to
		 * "messageid", and the other classes map it to "id".
		 */
		public static final String COLUMN_ID = "userid";
		public static final String COLUMN_CONTENT = "content";
		public static final String COLUMN_UPDATETIME = "updatetime";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_ACTIVITY_TYPE = "activitytype";
		public static final String COLUMN_LOCAL_AVATAR = "localavatar";
		public static final String COLUMN_UNREADCOUNT = "unreadcount";
	}

	/**
	 * Stores one serialized object per user id in the obj column, with an update time.
	 */
	public static class VCard {
		public static final String TABLENAME = "vcard";
		public static final String COLUMN_ID = "userid";
		public static final String COLUMN_OBJ = "obj";
		public static final String COLUMN_UPDATETIME = "updatetime";
	}

	/**
	 * Maps a user id to a display name and an avatar URL.
	 */
	public static class UserBaseInfo {
		public static final String TABLENAME = "userbaseinfo";
		public static final String COLUMN_ID = "userid";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_AVATARURL = "avatarurl";
		public static final String COLUMN_UPDATETIME = "updatetime";
	}

	/**
	 * Message rows carry both an autoid and a messageid column, and two generic extra string
	 * columns beside the extension column.
	 */
	public static class Message {
		public static final String COLUMN_AUTOID = "autoid";
		public static final String COLUMN_ID = "messageid";
		public static final String COLUMN_USERID = "userid";
		public static final String COLUMN_USERNAME = "username";
		public static final String COLUMN_SENDTIME = "sendtime";
		public static final String COLUMN_FROMSELF = "fromself";
		public static final String COLUMN_CONTENT = "content";
		public static final String COLUMN_TYPE = "messagetype";
		public static final String COLUMN_EXTSTR = "extstring";
		public static final String COLUMN_EXTSTR2 = "extstring2";
		public static final String COLUMN_EXTENSION = "extension";
	}

	/**
	 * Column names for the Comments group; they are used exactly as spelled, so COLUMN_TIMESTEMP
	 * maps to "timestemp" and COLUMN_ISREADED maps to "readed".
	 */
	public static class Comments {

		public static final String COLUMN_ID = "id";
		public static final String COLUMN_M_ID = "m_id";
		public static final String COLUMN_R_CONTENT = "r_content";
		public static final String COLUMN_FROM_USERID = "from_userid";
		public static final String COLUMN_FROM_USERNAME = "from_username";
		public static final String COLUMN_TO_USERID = "to_userid";
		public static final String COLUMN_TO_USERNAME = "to_username";
		public static final String COLUMN_CONTENT = "content";
		public static final String COLUMN_COMMENT_TYPE = "comment_type";
		public static final String COLUMN_ISFROMSELF = "isfromself";
		public static final String COLUMN_TIMESTEMP = "timestemp";
		public static final String COLUMN_ISREADED = "readed";
	}

	/**
	 * COLUMN_PICURLS maps to the singular "picurl"; the receiver columns give id, name and type
	 * for each row.
	 */
	public static class Moments {

		public static final String COLUMN_ID = "id";
		public static final String COLUMN_UUID = "uuid";
		public static final String COLUMN_TIMESTEMP = "timestemp";
		public static final String COLUMN_CONTENT = "content";
		public static final String COLUMN_USERID = "userid";
		public static final String COLUMN_USERNAME = "username";
		public static final String COLUMN_MOMENTTYPE = "momenttype";
		public static final String COLUMN_PICURLS = "picurl";
		public static final String COLUMN_EXTSTR = "extstring";
		public static final String COLUMN_EXTSTR2 = "extstring2";
		public static final String COLUMN_SENDSUCCESS = "sendsuccess";
		public static final String COLUMN_FROMSELF = "fromself";
		public static final String COLUMN_RELEASETIME = "releasetime";
		public static final String COLUMN_RECEIVERID = "receiverid";
		public static final String COLUMN_RECEIVERNAME = "receivername";
		public static final String COLUMN_RECEIVERTYPE = "receivertype";
	}

	public static class PushCompare {
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_CONTENT = "content";
	}

	/**
	 * Single-column table of ids.
	 */
	public static class MessageId {
		public static final String TABLENAME = "msgid";
		public static final String COLUMN_ID = "id";
	}

	/**
	 * Name, path and file type for each entry.
	 */
	public static class Folder {
		public static final String TABLENAME = "folder";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_PATH = "path";
		public static final String COLUMN_FILETYPE = "filetype";
	}
	
	/**
	 * Holds both a row id and a user id, plus a reason, a time and a havedone column.
	 */
	public static class WhitelistValidateDB {
		public static final String TABLENAME = "whitelist";
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_USERID = "userid";
		public static final String COLUMN_REASON = "reason";
		public static final String COLUMN_DATETIME = "datetime";
		public static final String COLUMN_HAVEDONE = "havedone";
	}
}
