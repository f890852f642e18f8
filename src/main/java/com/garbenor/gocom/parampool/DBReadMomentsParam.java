/*
 * Carries one page request for the local moments and, once read, the page itself in mMoments.
 */
package com.garbenor.gocom.parampool;

import com.garbenor.gocom.im.GCMoments;

import java.util.List;

/**
 * A page of the local moments: mReadCount rows from mLastPosition, newest first.
 */
public class DBReadMomentsParam {
	public String mUserId;
	/**
	 * Ten rows per page unless the caller changes it before the read.
	 */
	public int mReadCount = 10;
	public int mLastPosition;
	public List<GCMoments> mMoments;
	/**
	 * Neither group field is set by the constructor, so they stay false and null unless the caller
	 * assigns them.
	 */
	public boolean isFromGroup;
	public String groupId;

	public DBReadMomentsParam(String userId) {
		mUserId = userId;
	}
}
