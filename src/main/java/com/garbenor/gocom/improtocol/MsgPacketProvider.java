/*
 * Parses a msg element into either an OfflineMsg or a plain Msg, chosen by whether its type
 * attribute is offlinemsg. In the offline case each nested msg, grp, whitelist, grp2, biz and trs
 * child is handed to a helper and filed into the matching unread list or offline collection.
 * Otherwise the body, file list, nested msg headers, autoreply text and rich message tree are
 * read, and any other child becomes a named text sub-element. Private helpers handle biz, trs and
 * grp2 children.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.gocom.improtocol.BaseMsg.Trs;
import com.garbenor.im.CompositeMsgItem;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class MsgPacketProvider extends BaseMsgPacketProvider {

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		
		// An OfflineMsg is created on every call, but msg is switched to it only for offlinemsg
		// packets.
		OfflineMsg offlineMsg = new OfflineMsg();
		Msg msg = new Msg();
		if("offlinemsg".equals(parser.getAttributeValue("", "type"))){
			msg = offlineMsg;
			msg.mAttris.parserAttribute(parser);
			boolean done = false;
			while(!done){
				int eventType = parser.next();
				if(eventType == XmlPullParser.START_TAG){
					if(parser.getName().equals("msg")){
						// Both msg and grp children go into the same unread list, so getUnreadMsgs
						// returns them sorted together by id.
						msg.addUnreadMsg(parserMsg(parser));
					}else if(parser.getName().equals("grp")){
						msg.addUnreadMsg(parserGrpMsg(parser));
					}else if(parser.getName().equals("whitelist")){
						msg.addUnreadBuddyMsg(parserBuddyMsg(parser));
					}else if(parser.getName().equals("grp2")){
						// grp2 and trs entries go into OfflineMsg's own collections rather than
						// the Msg unread lists.
						offlineMsg.mOfflineGrp2s.add(parserGrp2(parser));
					}else if(parser.getName().equals("biz")){
                        msg.addUnreadBizMsg(parserBiz(parser));
                    }else if(parser.getName().equals("trs")){
                    	offlineMsg.mOfflineTrs.add(parserTrs(parser));
                    }
				}else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("msg")){
					done = true;
				}
			}
		}else{
			msg.mAttris.parserAttribute(parser);
			boolean done = false;
			//process richmsg as subelement
			PlainDomStruct rootDom = null;
			PlainDomStruct rangesDom = null;
			
			// Tracks one pending nested msg: its start tag clears the flag, its end tag sets it
			// again, and the next msg end tag ends the loop. E.g. for an outer msg holding two
			// nested msg elements, the flag goes false then true twice before the outer end tag
			// finishes parsing.
			boolean bExit = true;
			
			while(!done){
				int eventType = parser.next();
				if(eventType == XmlPullParser.START_TAG){
					if(parser.getName().equals("body")){
						msg.setBody(ParseUtils.parseContent(parser));
					}else if(parser.getName().equals("msg")){
						bExit = false;
						// A nested msg is kept as an attribute-only entry in the unread list.
						Msg temp = new Msg();
						temp.mAttris.parserAttribute(parser);
						msg.addUnreadMsg(temp);
					}else if(parser.getName().equals("filelist")){
						msg.addAllTrs(parseFileList(parser));
					}else if(parser.getName().equals("autoreply")){
	                    // Sets the body from the text attribute, replacing any body read earlier,
	                    // and vice versa for a later body element.
	                    msg.setBody(parser.getAttributeValue("", "text"));
	                }else if (parser.getName().equals("richmsg")) {
	                    rootDom = parserPlainDom(null,parser);
	                }else if (parser.getName().equals("ranges")) {
	                    rangesDom = parserPlainDom(rootDom,parser);
	                }else if (parser.getName().equals("range")) {
	                    parserPlainDom(rangesDom,parser);
	                }else{
	                    // Any other child is captured by its tag name and text; nextText expects
	                    // the element to contain only text.
	                    PlainDomStruct plainDom = new PlainDomStruct(parser.getName());
	                    plainDom.setTextValue(parser.nextText());
	                    msg.addSubElement(plainDom);
	                }
				}else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("msg")){
					if(bExit){
						done = true;
					}else{
						bExit = true;
					}
				}
			}
			// Attached once after the loop, so only the last richmsg root read is added.
			if (rootDom!=null) {
                msg.addSubElement(rootDom);
            }
		}
		return msg;
	}
	
	/**
	 * Reads a biz element into a Msg. For type b2p with a msgtype other than composite, the texts
	 * of title, description, href, thumb and body become attributes. When type or msgtype is
	 * composite, head and item elements become CompositeMsgItem entries. The branch tests call
	 * equals on type, and also on msgtype unless type is composite, so a biz element with children
	 * needs those attributes.
	 */
	private Msg parserBiz(XmlPullParser parser) throws Exception{
        
        Msg msg = new Msg();
        msg.mAttris.parserAttribute(parser);
        String type = parser.getAttributeValue("", "type");
        String msgType = parser.getAttributeValue("", "msgtype");
        boolean done = false;
        while(!done){
            int eventType = parser.next();
            if(eventType == XmlPullParser.START_TAG){
                if(type.equals("b2p") && !msgType.equals("composite")){
                    if(parser.getName().equals("title")){
                        // A single next step moves onto the text that sits directly inside the
                        // tag, which getText then returns.
                        parser.next();
                        msg.mAttris.addAttribute("title", parser.getText());
                    }else if(parser.getName().equals("description")){
                        parser.next();
                        msg.mAttris.addAttribute("description", parser.getText());
                    }else if(parser.getName().equals("href")){
                        parser.next();
                        msg.mAttris.addAttribute("href", parser.getText());
                    }else if(parser.getName().equals("thumb")){
                        parser.next();
                        msg.mAttris.addAttribute("thumb", parser.getText());
                    }else if(parser.getName().equals("body")){
                        parser.next();
                        msg.mAttris.addAttribute("body", parser.getText());
                    }
                }else if(type.equals("composite") || msgType.equals("composite")){
                    if(parser.getName().equals("head") || parser.getName().equals("item")){
                        CompositeMsgItem item = new CompositeMsgItem(parser.getName(), parser.getAttributeValue("", "title"),
                                parser.getAttributeValue("", "imageurl"), parser.getAttributeValue("", "url"), parser.getAttributeValue("", "body"));
                        msg.compositeMsgItem.getCompositeMsgItems().add(item);
                        
                    }
                }
            }else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("biz")){
                done = true;
            }
        }
        return msg;
    }
	
	/**
	 * Copies only the trs element's attributes; no child events are read here.
	 */
	private Trs parserTrs(XmlPullParser parser) throws Exception{
		Trs trs = new Trs();
		trs.mAttris.parserAttribute(parser);
		return trs;
	}
	
	/**
	 * Reads a grp2 element until its closing tag. v children become Groups, p children members,
	 * the body the message body, and every other child a text sub-element. A v element without a
	 * usable id makes the Group constructor throw, which ends the whole packet parse.
	 */
	private Grp parserGrp2(XmlPullParser parser) throws Exception{
		Grp grp2 = new Grp();
		grp2.mAttris.parserAttribute(parser);
		boolean done = false;
		while(!done){
			int eventType = parser.next();
			if(eventType == XmlPullParser.START_TAG){
				String elementName = parser.getName();
				if(elementName.equals("v")){
					Group group = new Group(new AttributeHelper(parser));
					grp2.addGroup(group);
				}else if(elementName.equals("p")){
					GroupMember member = new GroupMember(parser);
					grp2.addGroupMember(member);
				}else if(elementName.equals("body")){
					grp2.setBody(ParseUtils.parseContent(parser));
				}else{
					PlainDomStruct subElement = new PlainDomStruct(parser.getName());
					subElement.setTextValue(parser.nextText());
					grp2.addSubElement(subElement);
				}
			}else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("grp2")){
				done = true;
			}
		}
		return grp2;
	}
}
