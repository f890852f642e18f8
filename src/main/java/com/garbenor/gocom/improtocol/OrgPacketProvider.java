/*
 * Builds an Org packet from the start tag's attributes and from every start tag inside it, until
 * the org end tag.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Every child of org is a member: u a user, any other name a department.
 */
public class OrgPacketProvider implements PacketProvider{

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		Org org = new Org();
		org.mAttris.parserAttribute(parser);
		boolean done = false;
		while(!done){
			int eventType = parser.next();
			// Every start tag inside org becomes a member, including nested ones, not only direct
			// children.
			if(eventType == XmlPullParser.START_TAG){
				org.addDepartMember(new Departmember(parser));
			}else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("org")){
				done = true;
			}
		}
		return org;
	}
}
