package com.garbenor.gocom.improtocol;

public class Sys extends GoComPacket{

	@Override
	public String toXML() {
		StringBuilder buffer = new StringBuilder("<sys");
		buffer.append(mAttris.toAttributeXml()).append("/>");
		return buffer.toString();
	}
	
	/**
	 * Adds devicetype=android to the attributes written by toXML.
	 */
	public void addOnlyDevicetype(){
		mAttris.addAttribute("devicetype", "android");
	}
}
