/*
 * Stand-in for the forked Smack library: a small working replacement holding only the members this app calls.
 */
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/**
 * Accepts packets that are instances of the given class.
 */
public class PacketTypeFilter implements PacketFilter {
	private final Class<?> mType;

	public PacketTypeFilter(Class<?> type) {
		mType = type;
	}

	@Override
	public boolean accept(Packet packet) {
		return mType.isInstance(packet);
	}
}
