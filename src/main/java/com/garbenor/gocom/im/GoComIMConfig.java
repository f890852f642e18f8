/*
 * Holds the IM login and server settings, stored in the SP_APP shared preferences. The constructor
 * reads the saved values, and each set() overload updates its fields and commits the same keys at
 * once. canLogin() decides whether the stored values are complete enough to connect. The password
 * type and the Umeng flag live only in memory and start over with each new instance.
 */
package com.garbenor.gocom.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.gocom.SharedPreferenceManager;

public class GoComIMConfig {
	
	private String mUsername;
	private String mPwd;
	private String mIP;
	private int mPort;
	private boolean mIsRegisterEnable = true;
	private boolean mIsUmengEnable = true;
	private String mDomain;
	private String mPwdType;
	
	public GoComIMConfig(){
		SharedPreferences sp = XApplication.getApplication().getSharedPreferences(SharedPreferenceManager.SP_APP,Context.MODE_PRIVATE);
		// Defaults are null for user and password, "" for IP and domain, and 0 for the port, so a
		// fresh install gives canLogin() == false.
		mUsername = sp.getString(SharedPreferenceManager.KEY_USER, null);
		mPwd = sp.getString(SharedPreferenceManager.KEY_PWD, null);
		mIP = sp.getString(SharedPreferenceManager.KEY_IP, "");
		mPort = sp.getInt(SharedPreferenceManager.KEY_PORT, 0);
		mDomain = sp.getString(SharedPreferenceManager.KEY_DOMAIN, "");
	}
	
	/**
	 * Leaves the domain untouched; commit() writes synchronously, so a new config built right
	 * after this sees the values.
	 */
	public void set(String username,String pwd,String ip,int port){
		mUsername = username;
		mPwd = pwd;
		mIP = ip;
		mPort = port;
		
		SharedPreferences sp = XApplication.getApplication().getSharedPreferences(SharedPreferenceManager.SP_APP, Context.MODE_PRIVATE);
		sp.edit().putString(SharedPreferenceManager.KEY_USER, mUsername)
		.putString(SharedPreferenceManager.KEY_PWD, mPwd)
		.putString(SharedPreferenceManager.KEY_IP, mIP)
		.putInt(SharedPreferenceManager.KEY_PORT, mPort).commit();
	}
	
	/**
	 * Server-only update; the stored user and password stay as they were.
	 */
	public void set(String ip, int port, String domain){
		mIP = ip;
		mPort = port;
		mDomain = domain;
		
		SharedPreferences sp = XApplication.getApplication().getSharedPreferences(SharedPreferenceManager.SP_APP, Context.MODE_PRIVATE);
		sp.edit().putString(SharedPreferenceManager.KEY_IP, mIP)
		.putInt(SharedPreferenceManager.KEY_PORT, mPort)
		.putString(SharedPreferenceManager.KEY_DOMAIN, mDomain).commit();
	}
	
	public void set(String username,String pwd){
		mUsername = username;
		mPwd = pwd;
		
		SharedPreferences sp = XApplication.getApplication().getSharedPreferences(SharedPreferenceManager.SP_APP, Context.MODE_PRIVATE);
		sp.edit().putString(SharedPreferenceManager.KEY_USER, mUsername)
		.putString(SharedPreferenceManager.KEY_PWD, mPwd).commit();
	}
	
	public String getmPwdType()
	{
		return mPwdType;
	}

	public void setmPwdType(String mPwdType)
	{
		this.mPwdType = mPwdType;
	}

	public String getUsername(){
		return mUsername;
	}

	public String getPwd(){
		return mPwd;
	}
	
	public String getIP(){
		return mIP;
	}
	
	public String getDomain(){
		return mDomain;
	}
	
	public int getPort(){
		return mPort;
	}
	
	public boolean getIsRegisterEnable(){
		return mIsRegisterEnable;
	}
	
	public void clearPwd(){
		// Goes through SharedPreferenceManager.getSharedPreferences instead of opening SP_APP
		// directly as the other methods do.
		SharedPreferences sp = SharedPreferenceManager.getSharedPreferences(XApplication.getApplication());
		sp.edit().remove(SharedPreferenceManager.KEY_PWD).commit();
		
		// The field becomes "" rather than null; either way canLogin() now returns false until a
		// password is set again.
		mPwd = "";
	}
	
	public boolean canLogin(){
		return !TextUtils.isEmpty(mUsername) 
				&& !TextUtils.isEmpty(mPwd)
				&&! TextUtils.isEmpty(mIP)
				&& mPort != 0;
	}
	
	@Override
	public String toString() {
		return "user:"+mUsername+" pwd:"+mPwd+
				" server:"+mIP+":"+mPort;
	}
	public boolean isUmengEnable() {
		return mIsUmengEnable;
	}
	public void setIsUmengEnable(boolean enable) {
		this.mIsUmengEnable = enable;
	}
	private int count = 0;
}
