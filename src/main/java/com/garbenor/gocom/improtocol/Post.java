/*
 * Post packet: its attribute helper is all that goes into its XML.
 */
package com.garbenor.gocom.improtocol;

/**
 * Serializes as a self-closing post element that carries only its attributes.
 */
public class Post extends GoComPacket{
	
	@Override
	public String toXML() {
		return "<post" + mAttris.toAttributeXml() + "/>";
	}
}
