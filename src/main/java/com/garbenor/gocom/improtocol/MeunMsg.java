/*
 * Holds the menu strip's attributes and its buttons in order.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.util.AttributeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A business channel's menu strip (bizId) and its buttons.
 */
public class MeunMsg {

	public AttributeHelper mAttris = new AttributeHelper();
	private List<MainMeunMSG> mMainMeunMsgs = new ArrayList<MainMeunMSG>();

	/**
	 * Returns the live list, which starts empty, so callers fill it directly.
	 */
	public List<MainMeunMSG> getMainMeunMsgs() {
		return mMainMeunMsgs;
	}
}
