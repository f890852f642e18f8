/*
 * Stand-in for the forked Smack library: a small working replacement holding only the members this app calls.
 */
package org.jivesoftware.smack.packet;

public abstract class Packet {
	public abstract String toXML();
}
