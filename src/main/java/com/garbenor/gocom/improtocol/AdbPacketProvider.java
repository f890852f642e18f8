/*
 * Builds an Adb packet from its element: first the start tag's attributes, then one entry for each
 * recognised direct child, until the matching end tag.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

/**
 * Mirrors Adb.toXML: direct children d department, p user (id, name), q group, g discussion.
 * Children of add and delete are not entries.
 */
public class AdbPacketProvider implements PacketProvider{

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		Adb adb = new Adb();
		adb.mAttris.parserAttribute(parser);
		// The depth is recorded so that only start tags one level down are read as entries, and
		// the loop stops at the end tag at this same depth. For example, an adb tag at depth 2
		// takes children at depth 3 and skips tags nested at depth 4.
		int depth = parser.getDepth();
		boolean done = false;
		while(!done){
			int eventType = parser.next();
			// Start tags at the right depth with any other name are ignored.
			if(eventType == XmlPullParser.START_TAG && parser.getDepth() == depth + 1){
				String name = parser.getName();
				if(name.equals("d")){
					adb.mDepartmembers.add(new Departmember(parser));
				}else if(name.equals("p")){
					// The empty namespace reads the plain id and name attributes.
					adb.mUsers.add(new User(parser.getAttributeValue("", "id"), parser.getAttributeValue("", "name")));
				}else if(name.equals("q")){
					adb.mGroups.add(new Group(new AttributeHelper(parser)));
				}else if(name.equals("g")){
					adb.mDiscussions.add(new Discussion(new AttributeHelper(parser)));
				}
			}else if(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth){
				done = true;
			}
		}
		return adb;
	}
}
