/*
 * Stand-in for the forked Smack library: a small working replacement holding only the members this app calls.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

public interface PacketListener {
	void processPacket(Packet packet);
}
