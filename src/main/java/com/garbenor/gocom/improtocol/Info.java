/*
 * Message subtype with public url, title, thumb and description fields. Its toXML writes a msg
 * element like Msg's does, but takes the trailing sub-elements from getSubElementXML.
 */
package com.garbenor.gocom.improtocol;

public class Info extends Msg {

	public String url;
	public String title;
	public String thumbUrl;
	public String description;
	
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<msg");
		buf.append(mAttris.toAttributeXml()).append(">");
		buf.append(getBodyXML()).append(getFileListXML());
		
		for(Msg uMsg:getUnreadMsgs()){
			buf.append("<msg").append(uMsg.mAttris.toAttributeXml()).append("></msg>");
		}
		buf.append(getSubElementXML());
		buf.append("</msg>");
		return buf.toString();
	}

}
