/*
 * Whitelist message that serializes its attributes plus optional add and delete sections, each
 * listing user ids as <u id="..."/> entries. mAddWhiteList and mDeleteWhiteList have no setters
 * here, so only code in this package fills them; mWhitelistUsers is returned directly by
 * getWhiteListUsers.
 */
package com.garbenor.gocom.improtocol;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Whitelist extends Msg{
	
	public Whitelist(){
		
	}
	
	/**
	 * Copies the current tag's attributes; no child elements are read here.
	 */
	public Whitelist(XmlPullParser parser){
		mAttris.parserAttribute(parser);
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<whitelist");
		buf.append(mAttris.toAttributeXml());
		buf.append(">");
		// An empty list drops its section, so with both empty the output is just <whitelist
		// ...></whitelist>.
		if(mAddWhiteList.size() > 0){
			buf.append("<add>");
			for(String id : mAddWhiteList){
				buf.append("<u ").append("id=\"").append(id).append("\"/>");
			}
			buf.append("</add>");
		}
		if(mDeleteWhiteList.size() > 0){
			buf.append("<delete>");
			for(String id : mDeleteWhiteList){
				buf.append("<u ").append("id=\"").append(id).append("\"/>");
			}
			buf.append("</delete>");
		}
		buf.append("</whitelist>");
	    return buf.toString();
	}
	
	final List<User> mWhitelistUsers = new ArrayList<User>();
	final List<String> mAddWhiteList = new ArrayList<String>();
	final List<String> mDeleteWhiteList = new ArrayList<String>();
	
	
	private List<User> mUnreadBuddyMsgs = new ArrayList<User>();
	
	void addUnreadBuddyMsg(User user){
		if(mUnreadBuddyMsgs == null){
			mUnreadBuddyMsgs = new ArrayList<User>();
		}
		mUnreadBuddyMsgs.add(user);
	}
	
	
	
	public List<User> getWhiteListUsers(){
		return mWhitelistUsers;
	}
	
	public void addWhitelistUser(User user){
		mWhitelistUsers.add(user);
	}
}
