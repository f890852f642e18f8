/*
 * Holds process-wide update state in a lazily created singleton: the current version string,
 * whether a new version exists, whether a download is running, has succeeded or was cancelled, and
 * an int force-update value. getVersionManager uses double-checked locking on the volatile field
 * so that concurrent first calls create only one instance. The state fields themselves are plain
 * fields with no synchronization.
 */
package com.garbenor.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VersionManager {
	
	public static volatile VersionManager versionManager = null;
	
	private String now_version;

	public void setDownloadcancel(boolean attr){
		download_cancel = attr;
	}
	
	public boolean getDownloadcancel(){
		return download_cancel;
	}
	
	
	public boolean isIsdownloading() {
		return isdownloading;
	}

	public void setIsdownloading(boolean isdownloading) {
		this.isdownloading = isdownloading;
	}
	
	public void setIssuccess(boolean attr){
		isSuccess = attr;
	}
	
	public boolean getIssuccess(){
		return isSuccess;
	}

	/**
	 * The second null check inside the lock stops a thread that waited on the lock from creating a
	 * second instance.
	 */
	public static VersionManager getVersionManager() {
		if (versionManager == null) {
			synchronized (VersionManager.class) {
				if (versionManager == null) {
					versionManager = new VersionManager();
				}
			}
		}
		return versionManager;
	}

	public int getForceupdate() {
		return forceupdate;
	}

	public void setForceupdate(int forceupdate) {
		this.forceupdate = forceupdate;
	}

	public String getNow_version() {
		return now_version;
	}

	public void setNow_version(String now_version) {
		this.now_version = now_version;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	private boolean isNew = false;
	private boolean isdownloading = false;
	private int forceupdate = 0;
	private boolean isSuccess = false;
	private boolean download_cancel = false;

	/**
	 * As an inner, non-static class, it needs an enclosing VersionManager instance to be created.
	 */
	@SuppressLint("Instantiatable")
	public class LanguageReceiver extends BroadcastReceiver
	{
	  @Override
	public void onReceive(final Context context, final Intent intent)
	  {
	
		  final String action = intent.getAction();
		  if ("Intent.ACTION_LOCALE_CHANGED".equals(action))
		  {
	    }
	  }
	}
}
