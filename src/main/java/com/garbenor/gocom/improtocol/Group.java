/*
 * Holds one chat group's id, name, creator, role, type and count details, built either from a bare
 * id and name or from a parsed attribute set. When built from attributes it keeps the helper, so
 * the memo and the online and total counts are read from it each time they are asked for. The id
 * is taken from the first non-empty of three attributes and must be present. The group type falls
 * back across three attribute names in the same way.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import java.io.Serializable;

import org.jivesoftware.smack.util.AttributeHelper;

public class Group extends IDObject implements Serializable{

	private static final long serialVersionUID = -5132297098071157915L;

	/**
	 * Null when built from id and name, so getMemo then returns null and both count getters return
	 * 0.
	 */
	final AttributeHelper mAttris;
	
	private final String mId;
	private String mName;
	private String mAdminId;//创建人id
	private String mAdminName;//创建人name
	private boolean mCanExit;
	private String mType;
	private String mMyrole;        // admin;  manager ;   person 角色 
	private String mDomain;
	private String mCount;         // 成员总数
	private String mCatalog;
	private String mDescription;
	private String mGrptype;
	/**
	 * Every other field keeps its default, so the admin fields, type and grptype are null and
	 * isCanExit is false.
	 */
	public Group(String id,String name){
		mAttris = null;
		mId = id;
		mName = name;
	}
	
	public Group(AttributeHelper attris){
		mAttris = attris;
		String id = attris.getAttributeValue("gid");
		// Lookup order is gid, then id, then guid; e.g. an empty gid with id "7" yields "7"
		// without consulting guid.
		if(TextUtils.isEmpty(id)){
			id = attris.getAttributeValue("id");
		}
		if(TextUtils.isEmpty(id)){
		    id = attris.getAttributeValue("guid");
		}
		mId = id;

		// Rejects a missing or empty id after all three fallbacks fail.
		if (TextUtils.isEmpty(mId)) {
			throw new IllegalArgumentException("Group Id can't be null");
		}
		mName = attris.getAttributeValue("name");

		mAdminId = attris.getAttributeValue("cd");
		mAdminName = attris.getAttributeValue("cf");
		// Only the exact value "1" allows exit; any other value or a missing attribute gives
		// false.
		mCanExit = "1".equals(attris.getAttributeValue("isexit"));
		mType = attris.getAttributeValue("type");
		mMyrole = attris.getAttributeValue("myrole");
		mDomain = attris.getAttributeValue("domain");
		// The raw string is kept here, while getTotalCount re-reads and parses the same attribute
		// from mAttris.
		mCount = attris.getAttributeValue("count");
		mCatalog = attris.getAttributeValue("catalog");
		mDescription = attris.getAttributeValue("description");
		
		mGrptype = attris.getAttributeValue("grouptype");
		// Falls back to grptype and then to type, so mGrptype equals mType when neither grouptype
		// spelling is present.
		if(TextUtils.isEmpty(mGrptype)){
			mGrptype = attris.getAttributeValue("grptype");
		}
		if(TextUtils.isEmpty(mGrptype)){
			mGrptype = attris.getAttributeValue("type");
		}
	}

	@Override
	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}
	
	public String getAdminId(){
		return mAdminId;
	}
	
	public String getAdminName(){
		return mAdminName;
	}

	public boolean isCanExit() {
		return mCanExit;
	}
	
	public boolean isManager(){
		// True only for the literal role "manager"; null or any other role gives false.
		return "manager".equals(mMyrole);
	}
	
	public String getMemo(){
		return mAttris == null ? null : mAttris.getAttributeValue("memo");
	}
	public String getGrpType(){
		return mGrptype;
	}
	public AttributeHelper getAttris(){
		return mAttris;
	}
	/**
	 * 群详情中的在线成员，返回0表示没有群详情或者没有没有在线成员
	 */
	public int getOnlineCount(){
		// A missing, non-numeric or null-helper case all land in the catch, leaving the result at
		// 0.
		int count = 0;
		try{
			count = Integer.parseInt(mAttris.getAttributeValue("onlinecount"));
		}catch (Exception e) {
		}
		return count;
	}
	/**
	 * 群总成员数，获取不到返回0
	 */
	public int getTotalCount(){
		// Same fallback as the online count: any parse failure or a null helper yields 0.
		int count = 0;
		try{
			count = Integer.parseInt(mAttris.getAttributeValue("count"));
		}catch (Exception e) {
		}
		return count;
	}
}
