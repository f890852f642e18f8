/*
 * Carries one run between a runner and its listeners. The params are fixed at creation, the runner
 * adds return values in order and sets the result flags, and listeners read them back by index.
 */
package com.garbenor.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One run of an event code: the params it was started with, what its runner returned, and how it
 * ended.
 */
public class Event {

	private final int mEventCode;
	private final Object[] mParams;
	private final List<Object> mReturnParams = new ArrayList<Object>();
	/**
	 * Starts false, so a runner that returns without calling setSuccess(true) ends as a failure.
	 */
	private boolean mIsSuccess;
	private boolean mIsFailByNet;
	private String mFailMessage;

	public Event(int code, Object[] params) {
		mEventCode = code;
		// A null params array becomes an empty one, so index reads never meet a null array.
		mParams = params == null ? new Object[0] : params;
	}

	public int getEventCode() {
		return mEventCode;
	}

	public Object[] getParams() {
		return mParams;
	}

	/**
	 * Null past the end, so runners may read optional params.
	 */
	public Object getParamAtIndex(int index) {
		// A negative index is not guarded and throws.
		return index < mParams.length ? mParams[index] : null;
	}

	public void addReturnParam(Object param) {
		mReturnParams.add(param);
	}

	public Object getReturnParamAtIndex(int index) {
		return index < mReturnParams.size() ? mReturnParams.get(index) : null;
	}

	public boolean isSuccess() {
		return mIsSuccess;
	}

	public void setSuccess(boolean success) {
		mIsSuccess = success;
	}

	public boolean isFailByNet() {
		return mIsFailByNet;
	}

	public void setFailByNet(boolean failByNet) {
		mIsFailByNet = failByNet;
	}

	public String getFailMessage() {
		return mFailMessage;
	}

	public void setFailMessage(String message) {
		mFailMessage = message;
	}
}
