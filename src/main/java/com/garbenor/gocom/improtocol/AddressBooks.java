/*
 * Groups the four kinds of contact lists into one value. The lists are stored as passed, not
 * copied, so the caller's later changes show here.
 */
package com.garbenor.gocom.improtocol;

import java.util.List;

/**
 * The user's address book as the getaddressbooks reply lists it.
 */
public class AddressBooks {
	public final List<Departmember> mDepartmembers;
	public final List<User> mUsers;
	public final List<Group> mGroups;
	public final List<Discussion> mDiscussions;
	
	public AddressBooks(List<Departmember> departmembers, List<User> users, List<Group> groups, List<Discussion> discussions){
		mDepartmembers = departmembers;
		mUsers = users;
		mGroups = groups;
		mDiscussions = discussions;
	}
}
