/*
 * Builds a Grp from a grp element by reading its attributes and then dispatching on each start tag
 * until the closing grp tag. How p and u children are read depends on the grp's type attribute,
 * while group, body, filelist, manager and master children are handled the same for every type. A
 * rich message tree is assembled from richmsg, ranges and range tags and attached as a sub-element
 * only when the grp ends. Title, thumb, href and description become text sub-elements.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class GrpPacketProvider extends BaseMsgPacketProvider {

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		Grp grp = new Grp();
		// Attributes are read first because several branches below test the type attribute.
		grp.mAttris.parserAttribute(parser);
		boolean done = false;
		PlainDomStruct rootDom = null;
		PlainDomStruct rangesDom = null;
		while(!done){
			int eventType = parser.next();
			if(eventType == XmlPullParser.START_TAG){
				String elementName = parser.getName();
				// Branches are tried in order and the first match wins; a u element in a
				// getmembers grp reaches its branch only after the adduser and newgroup tests
				// fail.
				if(elementName.equals("group")){
					Group group = new Group(new AttributeHelper(parser));
					grp.addGroup(group);
				}else if(elementName.equals("p") && !grp.mAttris.getAttributeValue("type").equals("person_ext_manager")){
					GroupMember member = new GroupMember(parser);
					grp.addGroupMember(member);
				}else if(elementName.equals("u") && (grp.mAttris.getAttributeValue("type").equals("adduser"))){
					GroupMember member = new GroupMember(parser);
					grp.addGroupMember(member);
				}else if (elementName.equals("u") && (grp.mAttris.getAttributeValue("type").equals("newgroup"))) {	// 生成了群
					GroupMember member = new GroupMember(parser);
					grp.addGroupMember(member);
				}else if(elementName.equals("body")){
					grp.setBody(ParseUtils.parseContent(parser));
				}else if(elementName.equals("filelist")){
					grp.addAllTrs(parseFileList(parser));
				}else if (elementName.equals("manager")) {
				    // Manager tags supply only an id; the name is left empty.
				    User user = new User(parser.getAttributeValue("", "id"), "", true);
				    grp.addGrpManagers(user);
				}else if(elementName.equals("master")){
					GroupMaster master = new GroupMaster(parser);
					grp.addGroupMaster(master);
				}else if(elementName.equals("u") && (grp.mAttris.getAttributeValue("type").equals("getmembers"))){
					// Each getmembers u element is recorded twice: as a User whose flag comes from
					// role equalling manager, and as a GroupMember over the same attributes.
					User user = new User(parser.getAttributeValue("", "id"), parser.getAttributeValue("", "name"), parser.getAttributeValue("", "role").equals("manager"));
					grp.addGroupUser(user);
					GroupMember member = new GroupMember(parser);
					grp.addGroupMember(member);
				}
				else if (parser.getName().equals("richmsg")) {
				    // Each ranges node is parsed with the latest richmsg root as parent, and each
				    // range node with the latest ranges node, so they are expected in that nesting
				    // order.
				    rootDom = parserPlainDom(null,parser);
                }
				else if (parser.getName().equals("ranges")) {
				    rangesDom = parserPlainDom(rootDom,parser);
				}
				else if (parser.getName().equals("range")) {
				    parserPlainDom(rangesDom,parser);
				}
				else if (parser.getName().equals("title")) {
				    // nextText reads the element's text and leaves the parser on its end tag.
				    PlainDomStruct dom = new PlainDomStruct("title");
				    dom.setTextValue(parser.nextText());
				    grp.addSubElement(dom);
				}
				else if (parser.getName().equals("thumb")) {
				    PlainDomStruct dom = new PlainDomStruct("thumb");
				    dom.setTextValue(parser.nextText());
				    grp.addSubElement(dom);
				}
				else if (parser.getName().equals("href")) {
				    PlainDomStruct dom = new PlainDomStruct("href");
				    dom.setTextValue(parser.nextText());
				    grp.addSubElement(dom);
				}
				else if (parser.getName().equals("description")) {
				    PlainDomStruct dom = new PlainDomStruct("description");
				    dom.setTextValue(parser.nextText());
				    grp.addSubElement(dom);
				}
			}else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("grp")){
				done = true;
				// The rich message root is added once, at the end, after the ranges beneath it
				// have been parsed.
				if (rootDom!=null) {
                    grp.addSubElement(rootDom);
                }
			}
		}
		return grp;
	}

}
