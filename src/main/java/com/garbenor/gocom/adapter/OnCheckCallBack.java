/*
 * Lets an adapter ask its owner whether an item is checked.
 */
package com.garbenor.gocom.adapter;

/**
 * Tells a list whether an item's check box is checked.
 */
public interface OnCheckCallBack {
	public boolean isCheck(Object item);
}
