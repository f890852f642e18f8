/*
 * Stand-in for the forked Smack library: a small working replacement holding only the members this app calls.
 */
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;

/**
 * Called with the parser on the start tag of a top-level element.
 */
public interface PacketProvider {
	Packet parsePacket(XmlPullParser parser) throws Exception;
}
