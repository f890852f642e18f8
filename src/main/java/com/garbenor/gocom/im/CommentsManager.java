/*
 * Keeps the local user's unread comment list and its count, reloading both through the
 * DB_ReadComments event. initial() clears the old state, hands a fresh list to mCommentparam and
 * runs the event, which is expected to fill that same list. A Comments_Change event or
 * clearUnreadCommentDot() each triggers a reload with its own flag and then announces the result
 * with a follow-up event. Readers get the list through an unmodifiable view and the count through
 * a getter.
 */
package com.garbenor.gocom.im;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.parampool.DBReadCommentsParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CommentsManager implements EventManager.OnEventListener{
	
	private SharedPreferences sp = XApplication.getApplication().getSharedPreferences(SharedPreferenceManager.SP_APP,Context.MODE_PRIVATE);
	
	private static CommentsManager sInstance;
	
	public static CommentsManager getInstance(){
		if(sInstance==null)
			sInstance = new CommentsManager();
		return sInstance;
	}
	
	/**
	 * Replaced by the list from loadPluginRecentChat() on every initial(), so it is not always the
	 * synchronized list created here.
	 */
	private List<GComment> mListUnreadComment = Collections.synchronizedList(new LinkedList<GComment>());
	private int mUnreadCommentTotalCount = 0;
	
	/**
	 * Shared request object for DB_ReadComments; its mComments points at the same list as
	 * mListUnreadComment, so the handler's writes land in the manager's list.
	 */
	final DBReadCommentsParam mCommentparam = new DBReadCommentsParam(GCApplication.getLocalUser(), null);
	
	private CommentsManager(){
		// Comments_Changed is registered but onEventRunEnd acts only on Comments_Change.
		AndroidEventManager.getInstance().addEventListener(EventCode.Comments_Change, this, false);
		AndroidEventManager.getInstance().addEventListener(EventCode.Comments_Changed, this, false);
	}
	
	public void initial(String flag){
		release();
		mCommentparam.mUserId = GCApplication.getLocalUser();
		// Both fields get the same new list, which release() does not reach; a view from an
		// earlier getUnreadComments() still wraps the old list, which release() has already
		// emptied.
		mCommentparam.mComments = mListUnreadComment = loadPluginRecentChat();
		AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadComments,mCommentparam,flag);
		// Read after runEvent so the count matches what the handler put into the list; if nothing
		// is added it stays 0.
		mUnreadCommentTotalCount = mListUnreadComment.size();
	}
	
	public void release(){
		mListUnreadComment.clear();
		mUnreadCommentTotalCount = 0;
	}
	
	
	protected List<GComment> loadPluginRecentChat() {
		List<GComment> xcs = new ArrayList<GComment>();
		
		return xcs;
	}

	protected void notifyRecentChatChanged(){
		AndroidEventManager.getInstance().runEvent(EventCode.RecentChatChanged,
				Collections.unmodifiableList(mListUnreadComment));
	}
	

	@Override
	public void onEventRunEnd(Event event) {
		final int code = event.getEventCode();
		// The reload must finish before Comments_Changed is sent, so listeners read the new list
		// and count.
		if(code == EventCode.Comments_Change){//有评论数据变更，重新获取数据
			   initial("getUnRead");
			   AndroidEventManager.getInstance().runEvent(EventCode.Comments_Changed);
		}
	}
	
	
	public List<GComment> getUnreadComments(){
		// A read-only view of the current list object; after the next initial() it no longer
		// tracks the manager's list.
		return Collections.unmodifiableList(mListUnreadComment);
	}
	
	/**
	 * 获取未读评论总数
	 */
	public int getUnreadCommentsTotalCount(){
		
		return mUnreadCommentTotalCount;
	}
	
	/**
	 * 清除评论未读状态
	 */
	public void clearUnreadCommentDot(){
		// Same reload as on Comments_Change, but with the flag "getUnReadAndUpdate";
		// ClearUnreadCommentDot is only sent after the reload.
		initial("getUnReadAndUpdate");
		AndroidEventManager.getInstance().runEvent(EventCode.ClearUnreadCommentDot);
	}
	
}
