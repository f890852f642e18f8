/*
 * Mail packet: its attribute helper is all that goes into its XML.
 */
package com.garbenor.gocom.improtocol;

/**
 * Serializes as a self-closing mail element that carries only its attributes.
 */
public class Mail extends GoComPacket{
	
	@Override
	public String toXML() {
		return "<mail" + mAttris.toAttributeXml() + "/>";
	}
}
