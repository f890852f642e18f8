/*
 * Blog packet: its attribute helper is its whole content when sent.
 */
package com.garbenor.gocom.improtocol;

/**
 * Serializes as a self-closing blog element that carries only its attributes.
 */
public class Blog extends GoComPacket{
	
	@Override
	public String toXML() {
		return "<blog" + mAttris.toAttributeXml() + "/>";
	}
}
