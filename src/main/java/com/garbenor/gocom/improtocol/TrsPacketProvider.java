/*
 * Turns a trs element into a BaseMsg.Trs packet, filling its attribute helper from the parser's
 * current start tag and reading nothing more.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the attributes of the start tag only; the connection skips the rest of the element.
 */
public class TrsPacketProvider implements PacketProvider{

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		BaseMsg.Trs trs = new BaseMsg.Trs();
		trs.mAttris.parserAttribute(parser);
		return trs;
	}
}
