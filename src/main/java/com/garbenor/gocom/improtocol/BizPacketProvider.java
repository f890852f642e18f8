/*
 * Parses a biz packet after reading the root attributes. For a non-composite b2p packet, the text
 * of the title, description, href, thumb and body children is copied into attributes. For a
 * composite packet, marked by either type or msgtype, each head or item element becomes a
 * CompositeMsgItem. Parsing ends at the biz end tag.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.im.CompositeMsgItem;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.xmlpull.v1.XmlPullParser;

public class BizPacketProvider implements PacketProvider{

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		Biz biz = new Biz();
		biz.mAttris.parserAttribute(parser);
		String type = biz.mAttris.getAttributeValue("type");
		String msgType = biz.mAttris.getAttributeValue("msgtype");
		
		boolean done = false;
		
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if(type.equals("b2p") && !msgType.equals("composite")){
					if(parser.getName().equals("title")){
						// next() moves from the start tag onto the element's text, so getText can
						// read it.
						parser.next();
						biz.mAttris.addAttribute("title", parser.getText());
					}else if(parser.getName().equals("description")){
						parser.next();
						biz.mAttris.addAttribute("description", parser.getText());
					}else if(parser.getName().equals("href")){
						parser.next();
						biz.mAttris.addAttribute("href", parser.getText());
					}else if(parser.getName().equals("thumb")){
						parser.next();
						biz.mAttris.addAttribute("thumb", parser.getText());
					}else if(parser.getName().equals("body")){
						parser.next();
						biz.mAttris.addAttribute("body", parser.getText());
					}
				}
				else if (type.equals("composite") || msgType.equals("composite")) {
					if (parser.getName().equals("head") || parser.getName().equals("item")) {
						// Head and item entries keep their document order in the composite item
						// list, and their missing attributes are passed on as null.
						biz.compositeMsgItem.getCompositeMsgItems().add(
								new CompositeMsgItem(parser.getName(), parser.getAttributeValue("", "title"), 
										parser.getAttributeValue("", "imageurl"),parser.getAttributeValue("", "url"), parser.getAttributeValue("", "body")));						
					}
				}

			}else if(eventType == XmlPullParser.END_TAG){
				if (parser.getName().equals("biz")) {
					done = true;
				}
			}
		}
		return biz;
	}

}
