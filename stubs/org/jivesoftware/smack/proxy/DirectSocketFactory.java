/*
 * Stand-in for the forked Smack library: a small working replacement holding only the members this app calls.
 */
package org.jivesoftware.smack.proxy;

import java.util.HashMap;
import java.util.Map;

public class DirectSocketFactory {
	/**
	 * Configured server address to the address actually dialled; empty unless something fills it.
	 */
	public static Map<String, String> mapIp = new HashMap<String, String>();
}
