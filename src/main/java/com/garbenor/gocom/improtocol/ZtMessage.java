/*
 * Holds one topic as plain strings that are set one by one and read back unchanged. No field is
 * checked, derived or given a default, so each getter returns null until its setter has been
 * called.
 */
package com.garbenor.gocom.improtocol;

/**
 * A duty-portal topic ("专题") or study item: id, title, picture, date and the topic's counts of
 * activities, materials and discussions.
 */
public class ZtMessage {

	private String mId;
	private String mTitle;
	private String mImage1;
	private String mCreateDate;
	/**
	 * The three counts are kept as the strings they were given in, not as numbers. A caller that
	 * sums or compares them has to parse them first.
	 */
	private String mActivityCount;
	private String mMaterialCount;
	private String mSubjectCount;

	public String getmId() {
		return mId;
	}

	public void setmId(String id) {
		mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getImage1() {
		return mImage1;
	}

	public void setImage1(String image1) {
		mImage1 = image1;
	}

	public String getCreateDate() {
		return mCreateDate;
	}

	public void setCreateDate(String createDate) {
		mCreateDate = createDate;
	}

	public String getActivityCount() {
		return mActivityCount;
	}

	public void setActivityCount(String activityCount) {
		mActivityCount = activityCount;
	}

	public String getMaterialCount() {
		return mMaterialCount;
	}

	public void setMaterialCount(String materialCount) {
		mMaterialCount = materialCount;
	}

	public String getSubjectCount() {
		return mSubjectCount;
	}

	public void setSubjectCount(String subjectCount) {
		mSubjectCount = subjectCount;
	}
}
