/*
 * Stand-in for the forked Smack library: a small working replacement holding only the members this app calls.
 */
package org.jivesoftware.smack;

public class SmackConfiguration {
	private static int sPacketReplyTimeout = 5000;

	/**
	 * Milliseconds a request waits for its reply.
	 */
	public static int getPacketReplyTimeout() {
		return sPacketReplyTimeout;
	}

	public static void setPacketReplyTimeout(int timeout) {
		sPacketReplyTimeout = timeout;
	}
}
