/*
 * Holds the content shared by chat-style messages: a legacy body string and key/value map, a tree
 * of parsed sub-elements, an optional file list and a composite item. Parsers in this package fill
 * it through the package-private setters and addSubElement(PlainDomStruct). Readers then pull
 * rich-message ranges or info fields out of that tree with getMessageContent, getMsgContents and
 * getInfoContent. The XML helpers render the body, sub-elements and file list as fragments that
 * subclasses place inside their own element.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.im.CompositeMsgItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

public abstract class BaseMsg extends GoComPacket{
	
	@Deprecated
	private String mBody;
	/**
	 * Root of the parsed sub-element tree; children such as richmsg, title and description are
	 * looked up on it by tag name.
	 */
	private PlainDomStruct mBodyContent = new PlainDomStruct();
	/**
	 * Created on the first add, so a message without files keeps this null.
	 */
	private List<Trs> mFileLists;
	
	public CompositeMsgItem  compositeMsgItem = new CompositeMsgItem();
	
	
	//组合消息中其他信息内容
	@Deprecated
	public HashMap<String, String> subElements = new HashMap<String, String>();;
	
	void setBody(String body) {
		mBody = body;
	}
	
	public String getBody() {
		return mBody;
	}
	
	void addTrs(Trs trs) {
		if (mFileLists == null) {
			mFileLists = new ArrayList<BaseMsg.Trs>();
		}
		mFileLists.add(trs);
	}
	
	void addAllTrs(List<Trs> trss) {
		if (mFileLists == null) {
			mFileLists = new ArrayList<BaseMsg.Trs>();
		}
		mFileLists.addAll(trss);
	}
	
	public List<Trs> getFileList() {
		// Never returns null: it gives an empty list when nothing was added, otherwise a read-only
		// view.
		return mFileLists == null ? 
				Collections.<Trs>emptyList() : Collections.unmodifiableList(mFileLists);
	};
	
	/**
	 * Returns an empty string rather than null when the key is absent.
	 */
	public String getSubElement(String key) {
		if (!subElements.isEmpty()) {
			String value = subElements.get(key);
			if (value != null) {
				return value;
			}
		}

		return "";
	}
	
	@Deprecated
	public void addSubElement(String tag,String value){
		subElements.put(tag, value);
	}
	
	@Deprecated
	public String getBodyXML() {
		StringBuffer buf = new StringBuffer();
		if (mBody != null) {
			buf.append("<body>").append(StringUtils.escapeForXML(mBody)).append("</body>");
		}
		return buf.toString();
	}
	
	public void addSubElement(PlainDomStruct subElement){
		mBodyContent.addChildElement(subElement);
	}

	
	/**
	 * Walks the first richmsg, then its first ranges, then each range, and keeps the content of
	 * the last range whose type equals msgType. For ranges typed text, image, text with contents
	 * hi, -, bye and msgType text, the result is bye. With no richmsg, no ranges or no match, the
	 * result is an empty string.
	 */
	public String getMessageContent(final String msgType){
		PlainDomStruct richmsg = null; 
		richmsg = mBodyContent.getChildElement("richmsg").isEmpty()?null:mBodyContent.getChildElement("richmsg").get(0);
		String msgContent = "";
		PlainDomStruct ranges = null; 
		if (richmsg != null) {
			ranges = richmsg.getChildElement("ranges").isEmpty()?null:richmsg.getChildElement("ranges").get(0);
			if (ranges != null) {
				ArrayList<PlainDomStruct> msgs = ranges.getChildElement("range");
				for(PlainDomStruct msg : msgs) {
					if (msg.getProperty("type").equals(msgType)) {
						msgContent = msg.getProperty("content");
					}
				}
			}
		}
		return msgContent;
	}
	
	public static class BaseInfoContent{
		public String Type;
		public String title;
		public String href;
		public String thumb;
		public String description;
	}
	
	/**
	 * Reads the first title, description, href and thumb children of the tree; href and thumb fall
	 * back to empty strings when those children are absent.
	 */
	public BaseInfoContent getInfoContent() {
		BaseInfoContent infoContent = new BaseInfoContent();
		PlainDomStruct title = null;
		PlainDomStruct description = null;
		PlainDomStruct href = null;
		PlainDomStruct thumb = null;
		
		title = mBodyContent.getChildElement("title").isEmpty()?null:mBodyContent.getChildElement("title").get(0);
		description =  mBodyContent.getChildElement("description").isEmpty()?null:mBodyContent.getChildElement("description").get(0);
		
		href = mBodyContent.getChildElement("href").isEmpty()?null:mBodyContent.getChildElement("href").get(0);
		thumb = mBodyContent.getChildElement("thumb").isEmpty()?null:mBodyContent.getChildElement("thumb").get(0);
		
		infoContent.title = title.getTextValue();
		infoContent.description = description.getTextValue();
		infoContent.href = (href == null) ? "" : href.getTextValue();
		infoContent.thumb = (thumb == null) ? "" : thumb.getTextValue();
		
		return infoContent;
	}
	
	public static class BaseMsgContent {
		public String Type;
		public String content;
		public String url;
		public String length;
	}
	
	/**
	 * Turns each range under the first richmsg/ranges into a BaseMsgContent. Only non-blank text
	 * ranges and image, sound or movie ranges are kept, and every other type is dropped. Media
	 * ranges carry url and length.
	 */
	public List<BaseMsgContent> getMsgContents(){
		PlainDomStruct richmsg = null; 
		PlainDomStruct ranges = null; 
		richmsg = mBodyContent.getChildElement("richmsg").isEmpty()?null:mBodyContent.getChildElement("richmsg").get(0);
		
		ArrayList<BaseMsgContent> msgContents = new ArrayList<BaseMsgContent>();
		if (richmsg != null) {
			ranges = richmsg.getChildElement("ranges").isEmpty()?null:richmsg.getChildElement("ranges").get(0);
			
			if (ranges != null) {
				ArrayList<PlainDomStruct> msgs = ranges.getChildElement("range");
				for(PlainDomStruct msg : msgs) {
					BaseMsgContent bc = new BaseMsgContent();
					bc.Type = msg.getProperty("type");
					if (bc.Type.equals("text") && msg.getProperty("content").trim().length() > 0) {
						// The markers come from parserPlainDom, which replaces whitespace-only
						// content with them. Such content passes the blank check as markers, but
						// comes out as an empty string here: content "\n " is stored as the ENTER
						// marker followed by the SPACE marker, and removing both leaves "".
						bc.content = msg.getProperty("content").replace("%$#ENTER@!@", "").replace("%$#SPACE@!@", "");
					}
					else if (bc.Type.equals("image") || bc.Type.equals("sound") || bc.Type.equals("movie")){
						bc.url = msg.getProperty("url");
						bc.length = msg.getProperty("length");
					}
					// This repeats the branch conditions above, so a range is added only when one
					// of the two branches filled it.
					if ((bc.Type.equals("text") && msg.getProperty("content").trim().length() > 0)
						|| bc.Type.equals("image") || bc.Type.equals("sound") || bc.Type.equals("movie")) {
						msgContents.add(bc);
					}
				}
			}
		}
		return msgContents;
	}
	
	public String getSubElementXMLString() {
		return (mBodyContent == null) ? "" : mBodyContent.toXmlString();
	}
	
	@Deprecated
	public String getSubElementXML() {
		// Writes each entry as <key>value</key> with key and value escaped, in HashMap iteration
		// order, which is not fixed.
		Iterator entries = subElements.entrySet().iterator();
		StringBuilder sb = new StringBuilder();
		while(entries.hasNext()) {
			Map.Entry entry = (Map.Entry)entries.next();
			String key = (String) entry.getKey();
			String val = (String)entry.getValue();

			sb.append("<");
			sb.append(StringUtils.escapeForXML(key));
			sb.append(">");
			sb.append(StringUtils.escapeForXML(val));
			sb.append("</");
			sb.append(StringUtils.escapeForXML(key));
			sb.append(">");
		}
		return sb.toString();
	}
	
	public String getFileListXML() {
		StringBuffer buf = new StringBuffer();
		List<Trs> fileList = getFileList();
		// An empty list writes nothing, not even an empty filelist element.
		if (fileList.size() > 0) {
			buf.append("<filelist>");
			for (Trs trs : fileList) {
				buf.append("<trs").append(trs.mAttris.toAttributeXml()).append("/>");
			}
			buf.append("</filelist>");
		}
		return buf.toString();
	}
	
	
	/**
	 * A file entry held only through its attributes; toXML returns empty text because
	 * getFileListXML writes the trs elements itself.
	 */
	public static class Trs extends GoComPacket{

		@Override
		public String toXML() {
			return "";
		}
	}
}
