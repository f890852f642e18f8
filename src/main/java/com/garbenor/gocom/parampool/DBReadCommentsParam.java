/*
 * Carries one comments read in and its result out: the constructor fixes the user and the moment,
 * and mComments stays null until the reader fills it.
 */
package com.garbenor.gocom.parampool;

import com.garbenor.gocom.im.GComment;

import java.util.List;

/**
 * The comments of one moment, or the unread ones when mMomentId is null.
 */
public class DBReadCommentsParam {
	public String mUserId;
	public String mMomentId;
	public List<GComment> mComments;

	public DBReadCommentsParam(String userId, String momentId) {
		mUserId = userId;
		mMomentId = momentId;
	}
}
