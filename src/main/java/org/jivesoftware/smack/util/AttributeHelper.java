/*
 * Holds XML attribute name/value pairs in a lazily created HashMap, filled from a parser's current
 * tag, from another helper or by single adds, and writes them back as an attribute string. The map
 * stays null until the first add, so every reader treats null as empty. A later value for the same
 * name replaces the earlier one.
 */
package org.jivesoftware.smack.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class AttributeHelper implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private HashMap<String, String> mapAttribute;
	
	public AttributeHelper() {
	}
	
	public AttributeHelper(XmlPullParser parser) {
		parserAttribute(parser);
	}
	
	public AttributeHelper(AttributeHelper attris) {
		addAttributesByAttrs(attris);
	}
	
	/**
	 * getAttributeCount is -1 when the parser is not on a start tag, so nothing is added then.
	 */
	public final void parserAttribute(XmlPullParser parser){
		int count = parser.getAttributeCount();
		
		if (count > 0) {
			if (mapAttribute == null) {
				mapAttribute = new HashMap<String, String>();
			}
			
			for (int i = 0; i < count; ++i) {
				mapAttribute.put(parser.getAttributeName(i), parser.getAttributeValue(i));
			}
		}
	}
	
	/**
	 * attris must not be null; its entries are copied in, and a helper with no map adds nothing.
	 */
	public final void addAttributesByAttrs(AttributeHelper attris) {
		addAttributes(attris.mapAttribute);
	}
	
	public final void addAttribute(String name, String value) {
		// Null or empty names and null values are silently ignored.
		if (name == null || name.length() == 0 || value == null) {
			return;
		}
		if (mapAttribute == null) {
			mapAttribute = new HashMap<String, String>();
		}
		mapAttribute.put(name, value);
	}
	
	public final void addAttributes(Map<String, String> attri) {
		if (attri != null) {
			if (mapAttribute == null) {
				mapAttribute = new HashMap<String, String>();
			}
			mapAttribute.putAll(attri);
		}
	}
	
	public final void removeAttribute(String name) {
		if (mapAttribute != null) {
			mapAttribute.remove(name);
		}
	}
	
	public final Collection<String> getAttributeNames() {
		return mapAttribute == null ? Collections.<String> emptySet() : Collections
				.unmodifiableCollection(mapAttribute.keySet());
	}
	
	public final String getAttributeValue(String name) {
		return mapAttribute == null ? null : mapAttribute.get(name);
	}
	
	/**
	 * Each pair becomes a space, the name and an escaped quoted value, e.g. id=7 gives id="7";
	 * names are not escaped and order follows the HashMap.
	 */
	public final String toAttributeXml() {
		if (mapAttribute != null) {
			StringBuilder buf = new StringBuilder();
			for (String name : getAttributeNames()) {
				buf.append(" ").append(name).append("=\"").append(StringUtils.escapeForXML(getAttributeValue(name))).append("\"");
			}
			
			return buf.toString();
		}
		else {
			return "";
		}
	}
}
