/*
 * Reads a run of p elements from a pull parser up to the closing manager tag and wraps each
 * element's attributes in an inner Msg entry. The entries are then exposed as a read-only list.
 */
package com.garbenor.gocom.improtocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GroupManager {
	
	ArrayList<Msg> msgs = new ArrayList<GroupManager.Msg>();
	
	public class Msg{
		public final AttributeHelper mAttris = new AttributeHelper();
		
		Msg(XmlPullParser par){
			mAttris.parserAttribute(par);
		}
	}

	/**
	 * Expects the parser inside a manager element and consumes events through its end tag; child
	 * elements other than p are stepped over.
	 */
	GroupManager(XmlPullParser parser)throws XmlPullParserException, IOException{
		
		boolean done = false;
		while(!done){
			int eventType = parser.next();
			if(eventType == XmlPullParser.START_TAG){
				if(parser.getName().equals("p")){
					Msg msg = new Msg(parser);
					msgs.add(msg);
				}
			}else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("manager")){
				done = true;
			}
		}
	}
	
	
	/**
	 * Returns a read-only view over the live list, not a copy.
	 */
	public List<Msg> getGroups(){
		return Collections.unmodifiableList(msgs);
	}
}
