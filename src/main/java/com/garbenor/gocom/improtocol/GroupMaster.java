/*
 * Copies a master element's attributes when constructed. The constructor is package-private, so
 * only code in this package creates it.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

/**
 * Attributes of a master element of a group reply.
 */
public class GroupMaster {
	public final AttributeHelper mAttris = new AttributeHelper();
	
	GroupMaster(XmlPullParser parser){
		mAttris.parserAttribute(parser);
	}
}
