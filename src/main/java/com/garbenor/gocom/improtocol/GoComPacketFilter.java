/*
 * Matches packets by class and by required attribute values, for use where Smack takes a
 * PacketFilter to pick which packets a listener or collector receives.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.AttributeHelper;

/**
 * Accepts packets of the class whose attributes hold every attribute of the given helper with an
 * equal value.
 */
public class GoComPacketFilter implements PacketFilter{
	private final Class<?> mClass;
	private final AttributeHelper mAttris;
	
	/**
	 * This is a shortcut for the common case: the only requirement is that the type attribute
	 * equals the given value.
	 */
	public GoComPacketFilter(Class<?> cls, String type){
		mClass = cls;
		mAttris = new AttributeHelper();
		mAttris.addAttribute("type", type);
	}
	
	public GoComPacketFilter(Class<?> cls, AttributeHelper attris){
		mClass = cls;
		mAttris = attris;
	}

	@Override
	public boolean accept(Packet packet) {
		// isInstance also accepts subclasses of the given class.
		if(!mClass.isInstance(packet)){
			return false;
		}
		GoComPacket p = (GoComPacket)packet;
		for(String name : mAttris.getAttributeNames()){
			// The filter's own value is the receiver, so a packet that lacks the attribute gives
			// null and fails. For example, a filter on type "x" rejects a packet whose type is
			// "y", and an empty helper accepts every packet of the class.
			if(!mAttris.getAttributeValue(name).equals(p.mAttris.getAttributeValue(name))){
				return false;
			}
		}
		return true;
	}
}
