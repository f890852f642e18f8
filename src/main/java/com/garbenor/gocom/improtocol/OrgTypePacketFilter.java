/*
 * Accepts Org packets whose type attribute equals the given type.
 */
package com.garbenor.gocom.improtocol;

public class OrgTypePacketFilter extends GoComPacketFilter{
	public OrgTypePacketFilter(String type){
		super(Org.class, type);
	}
}
