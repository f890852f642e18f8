/*
 * Turns an ack element into an Ack packet by filling its attribute helper from the parser's
 * current start tag, reading no child content.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the attributes of the start tag only; the connection skips the rest of the element.
 */
public class AckPacketProvider implements PacketProvider{

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		Ack ack = new Ack();
		ack.mAttris.parserAttribute(parser);
		return ack;
	}
}
