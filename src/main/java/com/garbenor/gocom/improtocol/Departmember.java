/*
 * Wraps one department-tree entry read from the parser's current start tag and keeps all of its
 * attributes. The id, domain, user flag and approval flag are fixed at construction, while name
 * and memo are read from the attributes on each call.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class Departmember extends IDObject implements Serializable{
	private static final long serialVersionUID = 1L;
	
	final AttributeHelper mAttris = new AttributeHelper();
	private final String mId;
	private final boolean mIsUser;
	private String mDomain;
	private final boolean mIsNeedApprove;
	
	public Departmember(XmlPullParser parser) {
		mAttris.parserAttribute(parser);
		mId = mAttris.getAttributeValue("id");
		// Only a tag named u counts as a user, and needapprove is true only for the exact text
		// true.
		mIsUser = "u".equals(parser.getName());
		mDomain = mAttris.getAttributeValue("domain");
		mIsNeedApprove = "true".equals(mAttris.getAttributeValue("needapprove"));
	}

	@Override
	public String getId() {
		return mId;
	}

	public String getName() {
		return mAttris.getAttributeValue("name");
	}
	
	public String getMemo(){
		return mAttris.getAttributeValue("memo");
	}
	
	public String getDomain() {
		return mDomain;
	}
	
	public boolean isNeedApprove(){
		return mIsNeedApprove;
	}

	public boolean isUser() {
		return mIsUser;
	}

}
