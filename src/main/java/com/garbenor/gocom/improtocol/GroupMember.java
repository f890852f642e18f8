/*
 * Wraps the attributes of one member element and reads its id, name, role and approval flag from
 * them on demand.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class GroupMember extends IDObject {
	
	/**
	 * Role codes for the numeric value that getRole parses.
	 */
	public static final int R_NORMAL = 0;
	public static final int R_MANAGER = 1;
	public static final int R_ADMIN = 2;
	
	final AttributeHelper mAttris = new AttributeHelper();
	
	GroupMember(XmlPullParser parser){
		mAttris.parserAttribute(parser);
	}
		
	@Override
	public String getId() {
		return mAttris.getAttributeValue("id");
	}

	public String getName() {
		return mAttris.getAttributeValue("name");
	}
	
	public int getRole(){
		// Parses the attribute as an int, so a missing or non-numeric role throws
		// NumberFormatException.
		return Integer.parseInt(mAttris.getAttributeValue("role"));
	}
	public boolean isNeedapprove() {
		// Only the exact text "true" counts as needing approval.
		return "true".equals(mAttris.getAttributeValue("needapprove"));
	}
}
