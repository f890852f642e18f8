/*
 * Process-wide holder of the current notification settings; a reader always gets whichever Notify
 * was last set.
 */
package com.garbenor.gocom.improtocol;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.AttributeHelper;

/**
 * Notification settings from the last getnotifysettings reply: the global switch and the users,
 * groups and group2s whose new messages are not notified.
 */
public class Notify {
	/**
	 * The field is volatile, so a Notify set on one thread is seen by getInstance on another.
	 * Until setInstance runs, this is a default object with global on and empty lists.
	 */
	private static volatile Notify sInstance = new Notify();
	
	public final AttributeHelper mAttris = new AttributeHelper();
	/**
	 * Defaults to true for an object that no reply has filled.
	 */
	public boolean mGlobal = true;
	public final List<String> mUserids = new ArrayList<String>();
	public final List<String> mGroupids = new ArrayList<String>();
	public final List<String> mGroup2ids = new ArrayList<String>();
	
	public static Notify getInstance(){
		return sInstance;
	}
	
	public static void setInstance(Notify notify){
		sInstance = notify;
	}
}
