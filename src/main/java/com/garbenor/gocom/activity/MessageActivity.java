/*
 * Shows the recent chats from RecentChatManager and keeps the list current by reloading it whole,
 * both on every resume and whenever a RecentChatChanged event ends. A deletion made from the
 * long-press dialog therefore reaches the screen through that event, not by editing the adapter
 * here. A tap chooses the chat screen by the row's activity type, and a long press offers
 * deletion.
 */
package com.garbenor.gocom.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.adapter.RecentChatAdapter;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.zx.R;

/**
 * The message tab: the recent conversations, newest first, each with its last message, time and
 * unread count; a tap opens the conversation.
 */
public class MessageActivity extends GCBaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private RecentChatAdapter mAdapter;

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lv = (ListView) findViewById(R.id.lv);
		mAdapter = new RecentChatAdapter(this);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		// Registered once here; with the reload in onResume it covers changes made both while the
		// screen is visible and while another screen is on top.
		addAndManageEventListener(EventCode.RecentChatChanged);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on resume picks up chats that changed while another screen was in front, such
		// as after coming back from a conversation.
		mAdapter.replaceAll(RecentChatManager.getInstance().getAllRecentChat());
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.RecentChatChanged) {
			mAdapter.replaceAll(RecentChatManager.getInstance().getAllRecentChat());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RecentChat rc = mAdapter.getItem(position);
		// Type 5 opens a business channel, and types 2 and 3 open a group chat; every other value,
		// unknown ones included, opens a one-to-one chat.
		if (rc.getActivityType() == 5) {
			BusinessChatActivity.launch(this, rc.getId(), rc.getName());
		} else if (rc.getActivityType() == 2 || rc.getActivityType() == 3) {
			GroupChatActivity.launch(this, rc.getId(), rc.getName());
		} else {
			SingleChatActivity.launch(this, rc.getId(), rc.getName());
		}
	}

	/**
	 * A long press offers to delete the conversation from the recent chats.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final RecentChat rc = mAdapter.getItem(position);
		// When this screen runs inside a parent activity, such as a tab host, the dialog is built
		// on that parent; otherwise it is built on this screen.
		new AlertDialog.Builder(getParent() == null ? this : getParent()).setTitle(rc.getName())
				.setItems(new String[]{getString(R.string.delete)}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RecentChatManager.getInstance().deleteRecentChat(rc.getId());
					}
				}).show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
}
