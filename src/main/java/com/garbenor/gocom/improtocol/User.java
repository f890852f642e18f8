/*
 * Immutable id and name with a mutable manager flag; getId overrides the IDObject accessor. The
 * two-argument constructor leaves isManager false, and the three-argument one sets it directly.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;

public class User extends IDObject implements Serializable{
	private static final long serialVersionUID =1L;
	private final String mId;
	private final String mName;
	private boolean isManager = false;
	
	public User(String id,String name){
		mId = id;
		mName = name;
	}
	public User(String id,String name,boolean isManager){
		mId = id;
		mName = name;
		this.isManager =isManager;
	}
	
	@Override
	public String getId() {
		return mId;
	}
	
	public String getName(){
		return mName;
	}
	
	
	public boolean isManager() {
		return isManager;
	}
	public void setManager(boolean isManager) {
		this.isManager = isManager;
	}
}
