/*
 * Builds a root payload from subject_id, user_id and content, filled by checkRoot, then serializes
 * it as XML with escaped element text and URL-encodes the whole string.
 */
package com.garbenor.gocom.improtocol;

import java.net.URLEncoder;

public class Root extends GoComPacket{
	
	String subject_id;
	String user_id;
	String content;
	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<root>").append("<subject_id>").append(escapeXmlText(subject_id))
		.append("</subject_id>").append("<user_id>").append(escapeXmlText(user_id))
		.append("</user_id>").append("<content>").append(escapeXmlText(content))
		.append("</content>").append("</root>");
		
		// URL-encoding runs after XML escaping, so an "&" in content becomes &amp; first and then
		// %26amp%3B.
		return URLEncoder.encode(buf.toString());
	}
	
	private static String escapeXmlText(String text){
		// Null passes through unchanged, and appending it writes the text "null" into the element.
		if(text == null){
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public static Root checkRoot(String subject_id,String user_id,String content){
		Root root = new Root();
		root.subject_id = subject_id;
		root.user_id = user_id;
		root.content = content;
		return root;
	}

}
