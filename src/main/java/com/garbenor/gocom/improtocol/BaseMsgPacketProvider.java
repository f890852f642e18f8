/*
 * Shared pull-parser routines for message packet providers. parserMsg and parserGrpMsg read a msg
 * or grp element into a message object. Body and autoreply text go to the body, nested msg or grp
 * elements become unread messages, and a filelist becomes Trs entries. The richmsg, ranges and
 * range elements are assembled into a PlainDomStruct tree through parserPlainDom, and any other
 * child becomes a text sub-element. Each routine expects the parser on the opening tag and returns
 * once the matching end tag has been read.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.provider.PacketProvider;
import org.xmlpull.v1.XmlPullParser;

public abstract class BaseMsgPacketProvider implements PacketProvider{

	/**
	 * Expects the parser just after a filelist start tag. It collects the attributes of every trs
	 * element, ignores other tags, and stops at the filelist end tag.
	 */
	protected List<BaseMsg.Trs> parseFileList(XmlPullParser parser) throws Exception{
		boolean done = false;
		List<BaseMsg.Trs> fileList = new ArrayList<BaseMsg.Trs>();
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("trs")) {
					BaseMsg.Trs trs = new BaseMsg.Trs();
					trs.mAttris.parserAttribute(parser);
					fileList.add(trs);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("filelist")) {
					done = true;
				}

			}
		}
		return fileList;
	}

	protected Msg parserMsg(XmlPullParser parser) throws Exception{
		Msg msg = new Msg();
		msg.mAttris.parserAttribute(parser);
		// bExit tracks nesting: a nested msg start clears it, so the next msg end only closes that
		// child and sets the flag again, and a msg end seen while the flag is set finishes
		// parsing. For <msg><msg/><msg/></msg>, each child's start and end pair toggles the flag,
		// and the outer end tag stops the loop.
		boolean bExit = true;
		boolean done = false;

		PlainDomStruct richmsgElementRoot = null;
		PlainDomStruct rangesElementRoot = null;

		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("body")) {
					msg.setBody(ParseUtils.parseContent(parser));
				} else if (parser.getName().equals("msg")) {
					bExit = false;
					Msg unreadMsg = new Msg();
					unreadMsg.mAttris.parserAttribute(parser);
					msg.addUnreadMsg(unreadMsg);
				} else if (parser.getName().equals("filelist")) {
					msg.addAllTrs(parseFileList(parser));
				} else if (parser.getName().equals("autoreply")){
					// An autoreply's text attribute replaces any body already set, so whichever of
					// body and autoreply comes later wins.
					String autoreplyBody = parser.getAttributeValue("", "text");
					msg.setBody(autoreplyBody);
				} else if (parser.getName().equals("richmsg")) { // 添加多媒体数据读取
					// richmsg becomes the tree root, ranges attach to it, and each range attaches
					// to the most recent ranges, so the tags must arrive in that nesting for the
					// links to form.
					richmsgElementRoot = parserPlainDom(null, parser);
				} else if (parser.getName().equals("ranges")) {
					rangesElementRoot = parserPlainDom(richmsgElementRoot, parser);
				} else if (parser.getName().equals("range")) {
					parserPlainDom(rangesElementRoot, parser);		
				} else {
					// Any other child is read as a text element; nextText moves the parser onto
					// that child's end tag, so the loop never sees it.
					String elementName = parser.getName();
					PlainDomStruct  element = new PlainDomStruct(elementName);
					element.setTextValue(parser.nextText());
					msg.addSubElement(element);
				}
				
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("msg")) {
					if (bExit) {
						done = true;
					} else {
						bExit = true;
					}
				}

			}
		}
		// The richmsg tree is added only after the loop, once all of its ranges have been
		// attached.
		if (richmsgElementRoot != null){
			msg.addSubElement(richmsgElementRoot);
		}
		return msg;
	}
	
	/**
	 * Reads only the opening tag's attributes and does not move the parser past the element.
	 */
	protected Msg parserBuddyMsg(XmlPullParser parser) throws Exception{
		Msg msg = new Msg();
		msg.mAttris.parserAttribute(parser);
		return msg;
	}
	
	protected Msg parserGrpMsg(XmlPullParser parser) throws Exception{
		Grp msg = new Grp();
		msg.mAttris.parserAttribute(parser);
		boolean bExit = true;
		boolean done = false;
		
		PlainDomStruct richmsgElementRoot = null;
		PlainDomStruct rangesElementRoot = null;

		while (!done) {
			int eventType = parser.next();
              // The name is read before the event type is checked, so it is null on text events;
              // it is used only inside the start and end branches.
              String nameString = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("body")) {
					msg.setBody(ParseUtils.parseContent(parser));
				} else if (nameString.equals("grp")) {
					bExit = false;
					Msg unreadMsg = new Msg();
					unreadMsg.mAttris.parserAttribute(parser);
					msg.addUnreadMsg(unreadMsg);
				} else if (nameString.equals("filelist")) {
					msg.addAllTrs(parseFileList(parser));
				} else if (nameString.equals("autoreply")){
					String autoreplyBody = parser.getAttributeValue("", "text");
					msg.setBody(autoreplyBody);
				} else if (nameString.equals("richmsg")) { // 添加多媒体数据读取
					richmsgElementRoot = parserPlainDom(null, parser);
				} else if (nameString.equals("ranges")) {
					rangesElementRoot = parserPlainDom(richmsgElementRoot, parser);
				} else if (nameString.equals("range")) {
					parserPlainDom(rangesElementRoot, parser);
				} else {
					PlainDomStruct  element = new PlainDomStruct(nameString);
					element.setTextValue(parser.nextText());
					msg.addSubElement(element);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (nameString.equals("grp")) {
					if (bExit) {
						done = true;
					} else {
						bExit = true;
					}
				}
			}
		}
		if (richmsgElementRoot != null){
			msg.addSubElement(richmsgElementRoot);
		}
		return msg;
	}
	
	/**
	 * Builds a node named after the current tag, and only richmsg and range copy their attributes.
	 * A ranges or range node is linked under the given parent when that parent is non-null. Any
	 * other name yields a bare node that is attached nowhere.
	 */
	protected PlainDomStruct parserPlainDom(PlainDomStruct element, XmlPullParser parser) {
		String elementName = parser.getName();
		PlainDomStruct plainDomStruct = new PlainDomStruct(elementName);
		if (elementName.equals("richmsg")) {
			plainDomStruct.mAttris.parserAttribute(parser);
		}
		else if (elementName.equals("ranges")) {
			if (element != null)
				element.addChildElement(plainDomStruct);
		}
		else if (elementName.equals("range")) {
			plainDomStruct.mAttris.parserAttribute(parser);
			String content = plainDomStruct.mAttris.getAttributeValue("content");
			// Empty or missing content is left exactly as parsed.
			if (!TextUtils.isEmpty(content)) {
				plainDomStruct.mAttris.removeAttribute("content");
				// Content made only of newlines and spaces has each newline and space swapped for
				// a marker string so that the content is kept; any other content is stored
				// unchanged.
				String trimString = content.replace("\n", "").replace(" ", "").trim();
				if (trimString.length() == 0) {
					plainDomStruct.mAttris.addAttribute("content", content.replace("\n", "%$#ENTER@!@").replace(" ", "%$#SPACE@!@"));
				}
				else {
					plainDomStruct.mAttris.addAttribute("content", content);
				}
			}

			if (element != null)
				element.addChildElement(plainDomStruct);
		}
		
		return plainDomStruct;
	}
}
