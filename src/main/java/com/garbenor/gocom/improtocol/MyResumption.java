/*
 * Plain record of one history entry. Every field is set once in the constructor except the
 * showDate flag.
 */
package com.garbenor.gocom.improtocol;

/**
 * One record of the signed-in user's duty history: what was done (type), on what (source,
 * sourceId), the text (content) and the day (createDate, yyyy-MM-dd).
 */
public class MyResumption {

	private String mUserName;
	private String mSourceId;
	private String mSource;
	private String mContent;
	private String mType;
	private String mCreateDate;
	/**
	 * No constructor argument sets this: it starts false and is the only field that changes after
	 * construction.
	 */
	private boolean mShowDate;

	public MyResumption(String userName, String sourceId, String source, String content, String type, String createDate) {
		mUserName = userName;
		mSourceId = sourceId;
		mSource = source;
		mContent = content;
		mType = type;
		// The date is kept as text and not parsed here, so its format is never checked.
		mCreateDate = createDate;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getSourceId() {
		return mSourceId;
	}

	public String getSource() {
		return mSource;
	}

	public String getContent() {
		return mContent;
	}

	public String getType() {
		return mType;
	}

	public String getCreateDate() {
		return mCreateDate;
	}

	public boolean isShowDate() {
		return mShowDate;
	}

	public void setShowDate(boolean showDate) {
		mShowDate = showDate;
	}
}
