/*
 * Holds one comment record as plain mutable fields with paired getters and setters: an id and a
 * second integer id, sender and recipient ids and names, content plus a second content string, a
 * timestamp, read and from-self flags, and a type code. No validation is done; every setter stores
 * its argument as given.
 */
package com.garbenor.im;

public class XComment {
	
	protected Integer mId;
	public Integer getId() {
		return mId;
	}



	public void setId(Integer mId) {
		this.mId = mId;
	}



	public Integer getM_id() {
		return mM_id;
	}



	public void setM_id(Integer mM_id) {
		this.mM_id = mM_id;
	}



	public String getFrom_userid() {
		return mFrom_userid;
	}



	public void setFrom_userid(String mFrom_userid) {
		this.mFrom_userid = mFrom_userid;
	}



	public String getTo_userid() {
		return mTo_userid;
	}



	public void setTo_userid(String mTo_userid) {
		this.mTo_userid = mTo_userid;
	}



	public String getFrom_username() {
		return mFrom_username;
	}



	public void setFrom_username(String mFrom_username) {
		this.mFrom_username = mFrom_username;
	}



	public String getTo_username() {
		return mTo_username;
	}



	public void setTo_username(String mTo_username) {
		this.mTo_username = mTo_username;
	}



	public String getContent() {
		return mContent;
	}



	public void setContent(String mContent) {
		this.mContent = mContent;
	}



	public String getM_rContent() {
		return m_rContent;
	}



	public void setM_rContent(String m_rContent) {
		this.m_rContent = m_rContent;
	}



	public long getTimestemp() {
		return mTimestemp;
	}



	public void setTimestemp(long mTimestemp) {
		this.mTimestemp = mTimestemp;
	}



	/**
	 * The Boolean stays null until set, so unboxing this result straight into a boolean throws
	 * NullPointerException.
	 */
	public Boolean getIsReaded() {
		return mIsReaded;
	}



	public void setIsReaded(Boolean mIsReaded) {
		this.mIsReaded = mIsReaded;
	}



	public Boolean getIsfromself() {
		return mIsfromself;
	}



	public void setIsfromself(Boolean mIsfromself) {
		this.mIsfromself = mIsfromself;
	}



	public int getCommentType() {
		return mCommentType;
	}



	public void setCommentType(int mCommentType) {
		this.mCommentType = mCommentType;
	}



	protected Integer mM_id;
	protected String mFrom_userid;
	protected String mTo_userid;
	protected String mFrom_username;
	protected String mTo_username;
	protected String mContent;
	protected String m_rContent;
	protected long mTimestemp;
	protected int mState;
	protected Boolean mIsReaded;
	protected Boolean mIsfromself;
	protected int  mCommentType;
	
	/**
	 * Leaves every field at its default: Integer, String and Boolean fields null, timestamp and
	 * type code zero.
	 */
	public XComment (){
	}
	
	/**
	 * Sets only the id; all other fields keep the same defaults as the no-argument constructor.
	 */
	public XComment(Integer id){
		this.mId = id;
	}

}
