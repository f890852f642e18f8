/*
 * Builds a Whitelist from its element. The constructor reads the start tag first, then each u
 * start tag inside adds a user until the whitelist end tag is reached.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Each u child (id, name) is a whitelist user.
 */
public class WhitelistPacketProvider implements PacketProvider{

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		Whitelist whitelist = new Whitelist(parser);
		boolean done = false;
		while(!done){
			int eventType = parser.next();
			// A u tag at any depth counts as a user; start tags with other names are skipped.
			if(eventType == XmlPullParser.START_TAG && parser.getName().equals("u")){
				whitelist.addWhitelistUser(new User(parser.getAttributeValue("", "id"), parser.getAttributeValue("", "name")));
			}else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("whitelist")){
				done = true;
			}
		}
		return whitelist;
	}
}
