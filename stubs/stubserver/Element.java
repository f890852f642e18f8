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
}
