/*
 * Sysmsg packet: its attribute helper is all that goes into its XML.
 */
package com.garbenor.gocom.improtocol;

/**
 * Serializes as a self-closing sysmsg element that carries only its attributes.
 */
public class Sysmsg extends GoComPacket{
	
	@Override
	public String toXML() {
		return "<sysmsg" + mAttris.toAttributeXml() + "/>";
	}
}
