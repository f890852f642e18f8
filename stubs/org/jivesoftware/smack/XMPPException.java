/*
 * Stand-in for the forked Smack library: a small working replacement holding only the members this app calls.
 */
package org.jivesoftware.smack;

public class XMPPException extends Exception {
	private static final long serialVersionUID = 1L;

	public XMPPException() {
	}

	public XMPPException(String message) {
		super(message);
	}

	public XMPPException(String message, Throwable cause) {
		super(message, cause);
	}
}
