/*
 * Holds a contact card as public string fields under an immutable id. Only the six address-type
 * fields round-trip through the userdetail XML. setUserDetail reads them from the attributes of a
 * string's first element, and getUserDetail writes them back as a single userdetail element.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;
import java.io.StringReader;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GoComVCard implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The id is final and set only in the constructor; every other field is public and can be
	 * changed freely.
	 */
	public final String mId;
	
	public String mProvince;
	public String mCity;
	public String mTel;
	public String mPostCode;
	public String mAddress;
	public String mHomePage;		
	public String mType;
	public String mUid;
	public String mSex;
	public String mName;
	public String mUsername;
	public String mCansearch;
	public String mGender;
	public String mSign;
	public String mDuty;
	public String mWorkCell;
	public String mMobile;
	public String mEmail;
	public String mCPhone;
	public String mResult;
	public String mDepart;
	public String mFullPath;
	public String mNeedapprove;
	public String mIsopen;
	
	public String mFaxNumber;
	public String mFaxNum;
	public String mTimestamp;
	

	public GoComVCard(String id) {
		mId = id;
	}
	
	public void setUserDetail(String userDetail){
		XmlPullParser parser;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(userDetail));
			// One next() from the document start lands on the root start tag, so only that
			// element's attributes are read, and any missing attribute becomes null.
			parser.next();
			mProvince = parser.getAttributeValue("", "province");
			mCity = parser.getAttributeValue("", "city");
			mTel = parser.getAttributeValue("", "tel");
			mPostCode = parser.getAttributeValue("", "postcode");
			mAddress = parser.getAttributeValue("", "address");
			mHomePage = parser.getAttributeValue("", "homepage");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getUserDetail(){
		StringBuilder buffer = new StringBuilder();
		// A null field is appended as the text null, so an unset city gives city="null". Values
		// are escaped for XML, so mCity set to X gives city="X" and A&B gives city="A&amp;B".
		buffer.append("<userdetail").append(" province=\"").append(StringUtils.escapeForXML(mProvince)).append("\"")
			.append(" city=\"").append(StringUtils.escapeForXML(mCity)).append("\"")
			.append(" tel=\"").append(StringUtils.escapeForXML(mTel)).append("\"")
			.append(" postcode=\"").append(StringUtils.escapeForXML(mPostCode)).append("\"")
			.append(" address=\"").append(StringUtils.escapeForXML(mAddress)).append("\"")
			.append(" homepage=\"").append(StringUtils.escapeForXML(mHomePage)).append("\"")
			.append("/>");
		return buffer.toString();
	}
	

}
