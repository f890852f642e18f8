/*
 * Base message packet that extends BaseMsg with four lazily created lists of nested unread
 * messages and an ordering by numeric id. Providers fill the lists through package-private add
 * methods. The unread, biz and channel getters sort their list in place with compareTo before
 * returning a read-only view, while the buddy getter keeps insertion order. toXML writes the
 * attributes, body, file list, one empty msg element per unread message, and then the
 * sub-elements.
 */
package com.garbenor.gocom.improtocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Msg extends BaseMsg implements Comparable<Msg>{
	
	/**
	 * Each list stays null until its first add, so a message with no nested items allocates none
	 * of them.
	 */
	private List<Msg> mUnreadMsgs;
	private List<Msg> mUnreadBizMsgs;
	private List<Msg> mUnreadChannelMsgs;
	private List<Msg> mUnreadBuddyMsgs;
	
	public Msg(){
		super();
	}
	
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<msg");
		buf.append(mAttris.toAttributeXml()).append(">");
		buf.append(getBodyXML()).append(getFileListXML());
		
		// Only the attributes of nested unread messages are written, in the id order produced by
		// getUnreadMsgs.
		for(Msg uMsg:getUnreadMsgs()){
			buf.append("<msg").append(uMsg.mAttris.toAttributeXml()).append("></msg>");
		}
		buf.append(getSubElementXMLString());
		buf.append("</msg>");
		return buf.toString();
	}
	
	void addUnreadMsg(Msg msg){
		if(mUnreadMsgs == null){
			mUnreadMsgs = new ArrayList<Msg>();
		}
		mUnreadMsgs.add(msg);
	}
	
    void addUnreadBizMsg(Msg msg){
        if(mUnreadBizMsgs == null){
            mUnreadBizMsgs = new ArrayList<Msg>();
        }
        mUnreadBizMsgs.add(msg);
    }
    
    void addUnreadChannelMsg(Msg channel){
        if(mUnreadChannelMsgs == null){
        	mUnreadChannelMsgs = new ArrayList<Msg>();
        }
        mUnreadChannelMsgs.add(channel);
    }
    
    void addUnreadBuddyMsg(Msg buddy){
        if(mUnreadBuddyMsgs == null){
        	mUnreadBuddyMsgs = new ArrayList<Msg>();
        }
        mUnreadBuddyMsgs.add(buddy);
    }
	
	public List<Msg> getUnreadMsgs(){
		if(mUnreadMsgs == null){
			return Collections.emptyList();
		}
		
		// Sorting mutates the stored list, so the id order persists after the call.
		Collections.sort(mUnreadMsgs);
		
		return Collections.unmodifiableList(mUnreadMsgs);
	}
	
    public List<Msg> getUnreadBizMsgs(){
        
        if(mUnreadBizMsgs == null){
            return Collections.emptyList();
        }
        
        Collections.sort(mUnreadBizMsgs);
        
        return Collections.unmodifiableList(mUnreadBizMsgs);
    }
    
    public List<Msg> getUnreadChannelMsgs(){
        
        if(mUnreadChannelMsgs == null){
            return Collections.emptyList();
        }
        
        Collections.sort(mUnreadChannelMsgs);
        
        return Collections.unmodifiableList(mUnreadChannelMsgs);
    }
    
    public List<Msg> getUnreadBuddyMsgs(){
        // Unlike the other three getters, this one does not sort.
        return mUnreadBuddyMsgs == null ? Collections.<Msg>emptyList() : Collections.unmodifiableList(mUnreadBuddyMsgs);
    }

	@Override
	public int compareTo(Msg another) {
		// The id attribute is tried first, then Id. A missing or blank value counts as -1, so such
		// messages sort before ids 0 and up. Values compare as numbers, e.g. "12" versus "3" gives
		// 12 > 3, so ids must be decimal integers in int range.
		String id = mAttris.getAttributeValue("id");
		String anotherId = another.mAttris.getAttributeValue("id");
		if(id == null)
			id = mAttris.getAttributeValue("Id");
		if(anotherId == null)
			anotherId = another.mAttris.getAttributeValue("Id");
		if(id == null || id.trim().equals("")){
			id = "-1";
		}
		if(anotherId == null || anotherId.trim().equals("")){
			anotherId = "-1";
		}
		Integer number = Integer.parseInt(id);
		Integer anotherNumber = Integer.parseInt(anotherId);
		return number.compareTo(anotherNumber);
	}

}
