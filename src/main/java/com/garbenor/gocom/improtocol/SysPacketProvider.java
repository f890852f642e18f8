/*
 * Parses an incoming sys element into a Sys packet. When its type attribute is getnotifysettings,
 * it also reads the nested global, u, g and group2 tags into a Notify object and installs it with
 * Notify.setInstance; the returned Sys holds only the attributes.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class SysPacketProvider implements PacketProvider {
    @Override
    public Packet parsePacket(XmlPullParser parser) throws Exception {
        Sys sys = new Sys();
        sys.mAttris.parserAttribute(parser);
        if(sys.mAttris.getAttributeValue("type").equals("getnotifysettings")){
            Notify notify = new Notify();
            // Notify takes the same sys attributes because the parser is still positioned on the
            // sys start tag.
            notify.mAttris.parserAttribute(parser);
            boolean finish = false;
            while(!finish){
                int type = parser.next();
                if(type == XmlPullParser.START_TAG){
                    if(parser.getName().equals("global")){
                        notify.mGlobal = Boolean.valueOf(new AttributeHelper(parser).getAttributeValue("notify"));
                    }else if(parser.getName().equals("u")){
                        notify.mUserids.add(new AttributeHelper(parser).getAttributeValue("id"));
                    }else if(parser.getName().equals("g")){
                        notify.mGroupids.add(new AttributeHelper(parser).getAttributeValue("id"));
                    }else if(parser.getName().equals("group2")){
                        notify.mGroup2ids.add(new AttributeHelper(parser).getAttributeValue("id"));
                    }
                }else if(type == XmlPullParser.END_TAG){
                    // The loop ends only at the closing sys tag; other end tags and unknown child
                    // tags are passed over, so the parser stops on </sys>.
                    if(parser.getName().equals("sys")){
                        finish = true;
                    }
                }
            }
            Notify.setInstance(notify);
        }
        return sys;
    }
}
