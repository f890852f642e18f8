// Stand-in for the organisation's IM server that can't be had, doing the real work on this machine: one request element as read from a client.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Element {

	String mName;
	Map<String, String> mAttrs = new LinkedHashMap<String, String>();
	List<Element> mChildren = new ArrayList<Element>();
	StringBuilder mText = new StringBuilder();

	String get(String attr) {
		return mAttrs.get(attr);
	}

	/** The element as XML, attributes and text escaped; text is written before the children. */
	String toXml() {
		StringBuilder sb = new StringBuilder("<").append(mName);
		for(Map.Entry<String, String> attr : mAttrs.entrySet()){
			sb.append(' ').append(attr.getKey()).append("=\"").append(StubServer.escape(attr.getValue())).append('"');
		}
		if(mChildren.isEmpty() && mText.length() == 0){
			return sb.append("/>").toString();
		}
		sb.append('>').append(StubServer.escape(mText.toString()));
		for(Element child : mChildren){
			sb.append(child.toXml());
		}
		return sb.append("</").append(mName).append('>').toString();
	}
}
