/*
 * Plain holder: all of the sub-menu button's data lives in its attribute helper.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.util.AttributeHelper;

/**
 * A button of a business channel's sub-menu: name, labels and url.
 */
public class ChildrenMenuMsg {

	public AttributeHelper mAttris = new AttributeHelper();
}
