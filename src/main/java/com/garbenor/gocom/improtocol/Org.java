/*
 * Serializes an org packet: its own attributes go on an <org> tag, and each member added through
 * addDepartMember becomes a <u> or <d> child, chosen by isUser(), in the order added. Members are
 * handed out only as a read-only view.
 */
package com.garbenor.gocom.improtocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Org extends GoComPacket{

	private List<Departmember> mDepartMembers = new ArrayList<Departmember>();
	
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<org");
		buf.append(mAttris.toAttributeXml());
		// With no members the tag self-closes, giving <org .../> with no children.
		if(mDepartMembers.size() > 0){
			buf.append(">");
			for(Departmember m : getDepartMembers()){
				if(m.isUser()){
					buf.append("<u");
				}else{
					buf.append("<d");
				}
				buf.append(m.mAttris.toAttributeXml()).append("/>");
			}
			buf.append("</org>");
		}else{
			buf.append("/>");
		}
		return buf.toString();
	}
	
	public void addDepartMember(Departmember m){
		mDepartMembers.add(m);
	}
	
	public List<Departmember> getDepartMembers(){
		return Collections.unmodifiableList(mDepartMembers);
	}
}
