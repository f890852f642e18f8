/*
 * Serializes the packet as an empty ack element carrying its stored attributes.
 */
package com.garbenor.gocom.improtocol;

public class Ack extends GoComPacket{
	
	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<ack").append(mAttris.toAttributeXml()).append("/>");
		return buf.toString();
	}
}
