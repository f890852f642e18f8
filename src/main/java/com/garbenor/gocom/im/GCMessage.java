package com.garbenor.gocom.im;

import com.garbenor.im.XMessage;

/**
 * A GoCom chat message: the sender and group of a group chat, and the parts of an information
 * card kept in two '|'-separated strings.
 */
public class GCMessage extends XMessage {

	private String mUserId;
	private String mGroupId;
	private String mExtString = "";
	private String mExtString2 = "";

	public String getUserId() {
		return mUserId;
	}

	public String getGroupId() {
		return mGroupId;
	}

	/**
	 * Part i of the card: 0 title, 1 description, 2 source id, 3 source, 4 memo; "" when absent.
	 */
	public String getExtString(int i) {
		return part(mExtString, i);
	}

	/**
	 * Part i of the card's links: 0 link, 1 thumbnail; "" when absent.
	 */
	public String getExtString2(int i) {
		return part(mExtString2, i);
	}

	private static String part(String s, int i) {
		String[] parts = s.split("\\|", -1);
		return i < parts.length ? parts[i] : "";
	}
}
