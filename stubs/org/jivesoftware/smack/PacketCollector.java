/*
 * Stand-in for the forked Smack library: a small working replacement holding only the members this app calls.
 */
package org.jivesoftware.smack;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * Queues the packets its filter accepts until nextResult takes them.
 */
public class PacketCollector {
	private final XMPPConnection mConnection;
	private final PacketFilter mFilter;
	private final LinkedBlockingQueue<Packet> mResults = new LinkedBlockingQueue<Packet>();

	PacketCollector(XMPPConnection connection, PacketFilter filter) {
		mConnection = connection;
		mFilter = filter;
	}

	void processPacket(Packet packet) {
		if (mFilter.accept(packet)) {
			mResults.add(packet);
		}
	}

	/**
	 * Returns null when nothing arrives within timeout milliseconds.
	 */
	public Packet nextResult(long timeout) {
		try {
			return mResults.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}

	public void cancel() {
		mConnection.removePacketCollector(this);
	}
}
