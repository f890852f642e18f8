/*
 * Holds the result of one page request and never changes after construction. The record list is
 * kept as passed, not copied.
 */
package com.garbenor.gocom.improtocol;

import java.util.List;

/**
 * A page of the duty history: whether the request succeeded, the time the first page started from
 * (sent back to fetch the next pages) and the records.
 */
public class MyResumptions {

	private boolean mSuccess;
	/**
	 * Kept as the text received, not parsed, so it can be sent back as it was.
	 */
	private String mStartDate;
	private List<MyResumption> mMyResumption;

	public MyResumptions(boolean success, String startDate, List<MyResumption> myResumption) {
		mSuccess = success;
		mStartDate = startDate;
		mMyResumption = myResumption;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public String getStartDate() {
		return mStartDate;
	}

	public List<MyResumption> getMyResumption() {
		return mMyResumption;
	}
}
