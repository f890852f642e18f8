/*
 * Gives every attribute-based packet one attribute helper and two checks on its result attribute.
 * When the result attribute is missing, both checks return false, because equals is called on the
 * literal.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.AttributeHelper;

/**
 * Base of every attribute-based packet. The reply status is the "result" attribute.
 */
public abstract class GoComPacket extends Packet{
	public final AttributeHelper mAttris = new AttributeHelper();
	
	public boolean isResultAttrOk(){
		return "ok".equals(mAttris.getAttributeValue("result"));
	}
	
	public boolean isResultAttrNo(){
		return "no".equals(mAttris.getAttributeValue("result"));
	}
}
