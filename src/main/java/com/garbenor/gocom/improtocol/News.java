/*
 * News packet: its attribute helper is all that goes into its XML.
 */
package com.garbenor.gocom.improtocol;

/**
 * Serializes as a self-closing news element that carries only its attributes.
 */
public class News extends GoComPacket{
	
	@Override
	public String toXML() {
		return "<news" + mAttris.toAttributeXml() + "/>";
	}
}
