/*
 * Builds the outgoing adb XML from entry lists held in package-visible fields, which same-package
 * code fills directly. toXML writes each departmember, user, group and discussion as its own child
 * element. It then writes optional add and delete sections that list only ids. isModify reports
 * whether any add or delete list has entries, which is the same condition under which toXML emits
 * those sections.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.gocom.GCApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class Adb extends GoComPacket{
	/**
	 * Full entries that are serialized as child elements; the add and delete lists below hold bare
	 * ids only.
	 */
	final List<Departmember> mDepartmembers = new ArrayList<Departmember>();
	final List<User> mUsers = new ArrayList<User>();
	final List<Group> mGroups = new ArrayList<Group>();
	final List<Discussion> mDiscussions = new ArrayList<Discussion>();
	
	final List<String> mAddDeparts = new ArrayList<String>();
	final List<String> mAddUsers = new ArrayList<String>();
	final List<String> mAddGroups = new ArrayList<String>();
	final List<String> mAddDiscussions = new ArrayList<String>();
	
	final List<String> mDeleteDeparts = new ArrayList<String>();
	final List<String> mDeleteUsers = new ArrayList<String>();
	final List<String> mDeleteGroups = new ArrayList<String>();
	final List<String> mDeleteDiscussions = new ArrayList<String>();

	@Override
	public String toXML() {
		StringBuilder buffer = new StringBuilder("<adb");
		buffer.append(mAttris.toAttributeXml());
		buffer.append(">");
		// Child tag order is fixed: d for departmembers, then p for users, q for groups and g for
		// discussions.
		for (Departmember member : getDepartmemberts()) {
			buffer.append("<d").append(member.mAttris.toAttributeXml()).append("/>");
		}
		for (User u : getUsers()) {
			buffer.append("<p");
			// Users are written from their id and name only, not from an attribute set; a null
			// name leaves out the name attribute.
			buffer.append(" id=\"").append(StringUtils.escapeForXML(u.getId())).append("\"");
			if (u.getName() != null) {
				buffer.append(" name=\"").append(StringUtils.escapeForXML(u.getName())).append("\"");
			}
			buffer.append("/>");
		}
		for (Group group : getGroups()) {
			buffer.append("<q").append(group.mAttris.toAttributeXml()).append("/>");
		}
		for (Discussion d : getDiscussions()) {
			buffer.append("<g").append(d.mAttris.toAttributeXml()).append("/>");
		}
		//=======================添加/删除
		if (mAddDeparts.size() > 0 || mAddUsers.size() > 0 || mAddGroups.size() > 0 || mAddDiscussions.size() > 0) {
			// The add section is written only when at least one add list is non-empty, so an empty
			// change set produces no add element at all.
			buffer.append("<add>");
			for (String id : mAddDeparts) {
				buffer.append("<d ").append("id=\"").append(StringUtils.escapeForXML(id)).append("\" domain=\"")
						.append(GCApplication.getLocalUser().substring(GCApplication.getLocalUser().indexOf("@") + 1))
						.append("\"/>");
			}
			for (String id : mAddUsers) {
				buffer.append("<p ").append("id=\"").append(StringUtils.escapeForXML(id)).append("\"/>");
			}
			for (String id : mAddGroups) {
				buffer.append("<g ").append("id=\"").append(StringUtils.escapeForXML(id)).append("\"/>");
			}
			for (String id : mAddDiscussions) {
				buffer.append("<g ").append("id=\"").append(StringUtils.escapeForXML(id)).append("\"/>");
			}
			buffer.append("</add>");
		}
		// Same rule as the add section: written only when some delete list has entries, and both
		// sections may appear in one packet.
		if (mDeleteDeparts.size() > 0 || mDeleteUsers.size() > 0 || mDeleteGroups.size() > 0 || mDeleteDiscussions.size() > 0) {
			buffer.append("<delete>");
			for (String id : mDeleteDeparts) {
				buffer.append("<d ").append("id=\"").append(StringUtils.escapeForXML(id)).append("\" domain=\"")
						.append(GCApplication.getLocalUser().substring(GCApplication.getLocalUser().indexOf("@") + 1))
						.append("\"/>");
			}
			for (String id : mDeleteUsers) {
				buffer.append("<p ").append("id=\"").append(StringUtils.escapeForXML(id)).append("\"/>");
			}
			for (String id : mDeleteGroups) {
				buffer.append("<g ").append("id=\"").append(StringUtils.escapeForXML(id)).append("\"/>");
			}
			for (String id : mDeleteDiscussions) {
				buffer.append("<g ").append("id=\"").append(StringUtils.escapeForXML(id)).append("\"/>");
			}
			buffer.append("</delete>");
		}
		buffer.append("</adb>");
		return buffer.toString();
	}

	public List<Departmember> getDepartmemberts() {
		// Read-only views over the live lists, so entries added later show through; getUsers
		// instead returns the list itself, so callers can add to it.
		return Collections.unmodifiableList(mDepartmembers);
	}

	public List<User> getUsers() {
		return mUsers;
	}

	public List<Group> getGroups() {
		return Collections.unmodifiableList(mGroups);
	}

	public List<Discussion> getDiscussions() {
		return Collections.unmodifiableList(mDiscussions);
	}
	
	public boolean isModify() {
		// True exactly when toXML would write an add or delete section.
		return mAddDeparts.size() > 0 || mAddDiscussions.size() > 0 ||
				mAddGroups.size() > 0 || mAddUsers.size() > 0 ||
				mDeleteDeparts.size() > 0 || mDeleteDiscussions.size() > 0 ||
				mDeleteGroups.size() > 0 || mDeleteUsers.size() > 0;
	}
}
