/*
 * Stand-in for the forked Smack library: a small working replacement holding only the members this app calls.
 */
package org.jivesoftware.smack;

public class ConnectionConfiguration {
	private final String mHost;
	private final int mPort;
	private boolean mRosterLoadedAtLogin = true;

	public ConnectionConfiguration(String host, int port) {
		mHost = host;
		mPort = port;
	}

	public void setRosterLoadedAtLogin(boolean loaded) {
		mRosterLoadedAtLogin = loaded;
	}

	public String getHost() {
		return mHost;
	}

	public int getPort() {
		return mPort;
	}
}
