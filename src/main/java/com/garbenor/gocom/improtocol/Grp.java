/*
 * Group message packet that collects groups, members, masters, users, managers and added and
 * removed ids while a provider parses it. Parsers fill it through the add methods, and the getters
 * return read-only views. toXML writes back only the users, the added and removed ids and the
 * managers, along with the attributes, body, file list and sub-elements; groups, members and
 * masters are not serialized.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.gocom.GCApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class Grp extends Msg{
	
	private List<Group> mGroups = new ArrayList<Group>();
	private List<GroupMember> mGroupMembers = new ArrayList<GroupMember>();
	private List<GroupMaster> GroupMasters = new ArrayList<GroupMaster>();
	/**
	 * Written as u elements by toXML and filled from getmembers responses by GrpPacketProvider.
	 */
	final List<User> mUsers = new ArrayList<User>();
	
	final List<User> mGrpManagers = new ArrayList<User>();

	/**
	 * Package-visible lists; toXML writes each id as a u element typed add or del, with the id in
	 * a uid attribute.
	 */
	final List<String> mAddIds = new ArrayList<String>();
	final List<String> mDelIds = new ArrayList<String>();
	
	@Override
	public String toXML() {
		
		// Output order is attributes, body, file list, users, added ids, removed ids, managers,
		// then the generic sub-elements.
		StringBuffer buf = new StringBuffer("<grp");
		buf.append(mAttris.toAttributeXml()).append(">");
		buf.append(getBodyXML()).append(getFileListXML());
		for(User u:mUsers){
			buf.append("<u");
			buf.append(" id=\"").append(StringUtils.escapeForXML(u.getId())).append("\"");
			// The role is computed when writing: the local user is marked manager and every other
			// user is marked user.
			buf.append(" role=\"").append(GCApplication.isLocalUser(u.getId()) ? "manager" : "user").append("\"");
			buf.append(" name=\"").append(StringUtils.escapeForXML(u.getName())).append("\"");
			buf.append("/>");
		}
		
		for(String id : mAddIds) {
		    buf.append("<u type=\"add\"").append(" uid=\"").append(StringUtils.escapeForXML(id)).append("\"/>");
		}
		for(String id : mDelIds) {
	        buf.append("<u type=\"del\"").append(" uid=\"").append(StringUtils.escapeForXML(id)).append("\"/>");
        }
		
		for(User manager : mGrpManagers) {
		    buf.append("<manager id=\"").append(StringUtils.escapeForXML(manager.getId())).append("\"/>");
		}
		
		buf.append(getSubElementXMLString());
		buf.append("</grp>");
		return buf.toString();
	}
	
	public void addGroup(Group group) {
		mGroups.add(group);
	}
	public void addGroupMember(GroupMember member) {
		mGroupMembers.add(member);
	}
	
	public void addGroupMaster(GroupMaster master) {
		GroupMasters.add(master);
	}
	
	public void addGroupUser(User user) {
		mUsers.add(user);
	}
	
	/**
	 * Replaces the whole list, keeping any duplicates present in the argument.
	 */
	public void addGrpManagers(List<User> managers) {
	    mGrpManagers.clear();
	    mGrpManagers.addAll(managers);
	}
	
	/**
	 * Appends only when no stored manager has an equal id, and the scan stops at the first match;
	 * e.g. [a, b] plus b stays [a, b], while plus c gives [a, b, c]. Each stored manager's getId
	 * is called, so stored ids must not be null.
	 */
	public void addGrpManagers(User manager) {
	    boolean isInserted = false;
	    for(int i = 0;!isInserted && i < mGrpManagers.size();i++) {
	        isInserted = mGrpManagers.get(i).getId().equals(manager.getId());
	    }
	    if(!isInserted) {
	        mGrpManagers.add(manager);
	    }
	}
	
	public List<Group> getGroups() {
		return Collections.unmodifiableList(mGroups);
	}
	public List<GroupMember> getGroupMembers() {
		return Collections.unmodifiableList(mGroupMembers);
	}
	public List<User> getGrpManagers() {
	    return Collections.unmodifiableList(mGrpManagers);
	}
	public List<GroupMaster> getGroupMasters() {
		return Collections.unmodifiableList(GroupMasters);
	}
	public List<User> getUsers(){
		return Collections.unmodifiableList(mUsers);
	}
	public List<String> getAddIds(){
        return Collections.unmodifiableList(mAddIds);
    }
	public List<String> getDelIds(){
        return Collections.unmodifiableList(mDelIds);
    }

}
