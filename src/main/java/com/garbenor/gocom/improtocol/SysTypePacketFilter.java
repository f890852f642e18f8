/*
 * Accepts Sys packets whose type attribute equals the given type.
 */
package com.garbenor.gocom.improtocol;

public class SysTypePacketFilter extends GoComPacketFilter{
	public SysTypePacketFilter(String type){
		super(Sys.class, type);
	}
}
