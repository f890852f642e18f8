// Stand-in for the organisation's IM server that can't be had, doing the real work on this machine: a user and its card.
package stubserver;

class User {

	// the part before '@', lower-case
	String mId;
	// changed in memory only
	String mPassword;
	String mTrueName;
	String mDepartmentId;
	String mMobile;
	String mEmail;
	String mDuty;
	String mSex;
	// "0" secret, "1" man, "2" woman; null until set, then the card's
	String mGender;
	String mSign = "";
	// when the avatar last changed
	long mTimestamp;

	String gender() {
		return mGender != null ? mGender : "男".equals(mSex) ? "1" : "女".equals(mSex) ? "2" : "0";
	}
	// only users on its whitelist may add it to their address books
	boolean mNeedApprove;
	// found by the organisation search; its phones and mail shown to others
	boolean mCanSearch = true;
	boolean mIsOpen = true;
	// its avatar image, or null
	byte[] mAvatar;
}
