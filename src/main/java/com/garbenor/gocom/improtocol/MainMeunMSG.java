/*
 * Holds one menu-strip button's attributes and an ordered list of its sub-menu buttons.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.util.AttributeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A button of a business channel's menu strip: name, labels, children_num and url, with its
 * sub-menu's buttons.
 */
public class MainMeunMSG {

	public AttributeHelper mAttris = new AttributeHelper();
	/**
	 * The getter returns this list itself, which starts empty and is never null, so callers add
	 * sub-buttons through it.
	 */
	private List<ChildrenMenuMsg> mChildrenMeunMsgs = new ArrayList<ChildrenMenuMsg>();

	public List<ChildrenMenuMsg> getChildrenMeunMsgs() {
		return mChildrenMeunMsgs;
	}
}
