/*
 * Serializable result holder carrying a success flag, an image prefix, a minimum number kept as a
 * string and a list of MemberStyle entries, all reached through plain getters and setters.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;
import java.util.List;

public class MemberStyles  implements Serializable{
	private static final long serialVersionUID = 1L;

	private boolean success;
	private String imagePreffix;
	private String minNum;
	/**
	 * The setter stores the given list reference and the getter returns it as is, so callers share
	 * one list.
	 */
	private List<MemberStyle> membersStyle;
	
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getImagePreffix() {
		return imagePreffix;
	}
	public void setImagePreffix(String imagePreffix) {
		this.imagePreffix = imagePreffix;
	}
	public String getMinNum() {
		return minNum;
	}
	public void setMinNum(String minNum) {
		this.minNum = minNum;
	}
	public List<MemberStyle> getMembersStyle() {
		return membersStyle;
	}
	public void setMembersStyle(List<MemberStyle> membersStyle) {
		this.membersStyle = membersStyle;
	}
	
}
