/*
 * Abstract base for objects that expose a string id through getId.
 */
package com.garbenor.gocom.improtocol;

public abstract class IDObject {
	public abstract String getId();
}
