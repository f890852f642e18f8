/*
 * Writes a self-closing <sys .../> tag from the packet's attributes; devicetype is added alone, or
 * together with device model and OS version read from android.os.Build, before toXML is called.
 */
package com.garbenor.gocom.improtocol;

import android.os.Build;

public class Sys extends GoComPacket{

	@Override
	public String toXML() {
		StringBuilder buffer = new StringBuilder("<sys");
		buffer.append(mAttris.toAttributeXml()).append("/>");
		return buffer.toString();
	}
	
	public void addOnlyDevicetype(){
		mAttris.addAttribute("devicetype", "android");
	}
	
	/**
	 * devicetype=android plus the device's model and Android version.
	 */
	public void addDeviceAttribute(){
		addOnlyDevicetype();
		mAttris.addAttribute("devicemodel", Build.MODEL);
		mAttris.addAttribute("osversion", Build.VERSION.RELEASE);
	}
}
