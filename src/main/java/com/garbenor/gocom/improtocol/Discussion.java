/*
 * Has no fields of its own, so code can tell discussions from groups only by type.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.util.AttributeHelper;

/**
 * A discussion is a group made by its members; it reads the same attributes as Group.
 */
public class Discussion extends Group{
	private static final long serialVersionUID = 1L;

	public Discussion(AttributeHelper attris){
		super(attris);
	}
}
