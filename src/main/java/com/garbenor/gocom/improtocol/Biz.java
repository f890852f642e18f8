/*
 * Serializes a biz element with its attributes, wrapping any legacy body text that BaseMsg holds.
 */
package com.garbenor.gocom.improtocol;

public class Biz extends BaseMsg{

	@Override
	public String toXML() {
		StringBuilder buffer = new StringBuilder("<biz");
		buffer.append(mAttris.toAttributeXml()).append(">");
		buffer.append(getBodyXML()).append("</biz>");
		return buffer.toString();
	}

}
