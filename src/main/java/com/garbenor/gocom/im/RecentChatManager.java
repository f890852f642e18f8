/*
 * Keeps an in-memory, newest-first list of the signed-in user's recent chats and mirrors each
 * change to storage through the DB_SaveRecentChat and DB_DeleteRecentChat events. Every public
 * method except clearRecentChat first calls checkUser under the instance lock. Because of that,
 * the list is reloaded through DB_ReadRecentChat whenever the application object or local user has
 * changed since the last call. Mutators update the list and storage inside the lock but fire the
 * change event after leaving it. Readers get a copy of the list.
 */
package com.garbenor.gocom.im;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.im.XMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent chats of the signed-in user, newest first, kept in step with the recentchat table.
 * Every change fires RecentChatChanged. Called from the IM service's threads and the UI thread.
 */
public class RecentChatManager {

	/**
	 * Created lazily by getInstance, so the whole process shares one instance.
	 */
	private static RecentChatManager sInstance;

	private final List<RecentChat> mRecentChats = new ArrayList<RecentChat>();
	/**
	 * The app and the user whose chats mRecentChats holds.
	 */
	private GCApplication mApp;
	private String mUser;

	public static synchronized RecentChatManager getInstance() {
		if (sInstance == null) {
			sInstance = new RecentChatManager();
		}
		return sInstance;
	}

	/**
	 * Loads the chats of the signed-in user when the ones held are another's.
	 */
	private void checkUser() {
		String user = GCApplication.getLocalUser();
		if (mApp != GCApplication.getApp() || !TextUtils.equals(mUser, user)) {
			mApp = GCApplication.getApp();
			mUser = user;
			mRecentChats.clear();
			// The first return value of the read event is taken as the stored chats; a null value
			// leaves the list empty.
			List<RecentChat> chats = (List<RecentChat>) AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadRecentChat).getReturnParamAtIndex(0);
			if (chats != null) {
				mRecentChats.addAll(chats);
			}
		}
	}

	private RecentChat find(String id) {
		for (RecentChat rc : mRecentChats) {
			// A null id never matches, and ids differing only in case count as one conversation.
			if (rc.getId().equalsIgnoreCase(id)) {
				return rc;
			}
		}
		return null;
	}

	private void notifyChange() {
		AndroidEventManager.getInstance().runEvent(EventCode.RecentChatChanged);
	}

	/**
	 * Moves the message's conversation to the top with the message as its last one. A received
	 * one-to-one message names the chat after its sender, a channel's message after the channel;
	 * otherwise the name stays, at first the id.
	 */
	public void onMessage(XMessage msg, boolean bUnread) {
		synchronized (this) {
			checkUser();
			// A known chat is removed here and re-added at index 0 below, which moves it to the
			// top: for a list A, B, C, a message for C gives C, A, B.
			RecentChat rc = find(msg.getOtherSideId());
			if (rc == null) {
				rc = new RecentChat(msg.getOtherSideId(), msg.getFromType());
			} else {
				mRecentChats.remove(rc);
			}
			if (msg.getFromType() == 1 && !msg.isFromSelf() && !TextUtils.isEmpty(msg.getUserName())) {
				rc.setName(msg.getUserName());
			} else if (msg.getFromType() == 5 && !TextUtils.isEmpty(msg.getGroupName())) {
				rc.setName(msg.getGroupName());
			}
			rc.setContent(msg.getContent());
			rc.setTime(msg.getSendTime());
			if (bUnread) {
				// Each unread message adds one, so a chat with 2 unread shows 3 after the next
				// one.
				rc.setUnreadMessageCount(rc.getUnreadMessageCount() + 1);
			}
			mRecentChats.add(0, rc);
			// The chat is saved while the lock is still held, so the stored row and the list
			// cannot be changed apart between the two steps.
			AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveRecentChat, rc);
		}
		// The event runs outside the lock, so a listener that calls back into this manager does
		// not run while the lock is held.
		notifyChange();
	}

	public void clearUnreadCount(String id) {
		synchronized (this) {
			checkUser();
			RecentChat rc = find(id);
			// An unknown chat, or one already at zero, returns early: nothing is saved and no
			// event fires.
			if (rc == null || rc.getUnreadMessageCount() == 0) {
				return;
			}
			rc.setUnreadMessageCount(0);
			AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveRecentChat, rc);
		}
		notifyChange();
	}

	/**
	 * Clears the unread counts of every recent chat (a shake, ShakeClearListener).
	 */
	public void clearAllUnreadCount() {
		synchronized (this) {
			checkUser();
			for (RecentChat rc : mRecentChats) {
				if (rc.getUnreadMessageCount() > 0) {
					rc.setUnreadMessageCount(0);
					AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveRecentChat, rc);
				}
			}
		}
		notifyChange();
	}

	public void changeName(String id, String name) {
		synchronized (this) {
			checkUser();
			RecentChat rc = find(id);
			// An unchanged name returns before saving, so repeated calls with the same name fire
			// no event.
			if (rc == null || TextUtils.equals(rc.getName(), name)) {
				return;
			}
			rc.setName(name);
			AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveRecentChat, rc);
		}
		notifyChange();
	}

	public synchronized List<RecentChat> getAllRecentChat() {
		checkUser();
		return new ArrayList<RecentChat>(mRecentChats);
	}

	/**
	 * The result is the sum over all chats: counts of 2, 0 and 5 give 7.
	 */
	public synchronized int getUnreadMessageCount() {
		checkUser();
		int count = 0;
		for (RecentChat rc : mRecentChats) {
			count += rc.getUnreadMessageCount();
		}
		return count;
	}

	/**
	 * Deletes one conversation from the recent chats; its messages stay.
	 */
	public void deleteRecentChat(String id) {
		synchronized (this) {
			checkUser();
			// When the id is not found, find returns null and remove does nothing, but the delete
			// event and the change event still run.
			mRecentChats.remove(find(id));
			AndroidEventManager.getInstance().runEvent(EventCode.DB_DeleteRecentChat, id);
		}
		notifyChange();
	}

	/**
	 * Deletes every recent chat of the user; the messages stay.
	 */
	public void clearRecentChat() {
		synchronized (this) {
			// No checkUser runs here, so the held user stays set and the next call does not reload
			// the list just emptied.
			AndroidEventManager.getInstance().runEvent(EventCode.DB_DeleteRecentChat, "");
			mRecentChats.clear();
		}
		notifyChange();
	}
}
