/*
 * Plain holder: the title button's data lives in its attribute helper.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.util.AttributeHelper;

/**
 * The title button of a business channel's menu: name, labels, icon_url and url.
 */
public class Patulous {

	public AttributeHelper mAttris = new AttributeHelper();
}
