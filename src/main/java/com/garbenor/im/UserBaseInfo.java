/*
 * Holds one user's cached name and avatar link with the time they were last saved. The id is fixed
 * at construction, and the other fields are filled through setters, as ReadUserBaseInfoRunner does
 * from its row.
 */
package com.garbenor.im;

/**
 * A user's name and avatar as cached for the lists; lastUpdateTime 0 means never saved.
 */
public class UserBaseInfo {

	private final String mIMUserId;
	private String mName;
	/**
	 * Starts as an empty string, not null, while the name starts as null.
	 */
	private String mAvatarUrl = "";
	private long mLastUpdateTime;

	public UserBaseInfo(String imUserId) {
		mIMUserId = imUserId;
	}

	public String getIMUserId() {
		return mIMUserId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getAvatarUrl() {
		return mAvatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		mAvatarUrl = avatarUrl;
	}

	public long getLastUpdateTime() {
		return mLastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		mLastUpdateTime = lastUpdateTime;
	}
}
