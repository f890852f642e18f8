package com.garbenor.gocom.activity;

import android.content.Context;
import android.os.Bundle;

import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.XMessage;
import com.garbenor.view.XChatEditView;

import java.util.HashMap;
import java.util.Map;

/**
 * A conversation that one can write in: the input bar sends what is typed, and a failed message is
 * sent again by tapping its warning.
 */
public abstract class BaseChatActivity extends ChatActivity implements XChatEditView.OnEditListener {

	protected XChatEditView mEditView;
	/**
	 * False while one may not write here (no longer a member of the group).
	 */
	protected boolean mCanSend = true;
	/**
	 * Set by a screen that wants to hear of the IM connection coming back.
	 */
	protected boolean mNotifyConnection;
	/**
	 * The users @-mentioned in the text being written: user id to the name shown.
	 */
	protected Map<String, String> atMapKeyToUserid = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditView = (XChatEditView) findViewById(R.id.chatEditView);
		mEditView.setOnEditListener(this);
	}

	public String getMid() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	@Override
	public void onSendText(String text) {
		GCMessage msg = new GCMessage(XMessage.buildMessageId(), 1);
		msg.setContent(text);
		sendMessage(msg);
	}

	/**
	 * Stamps the message as one's own in this conversation, shows and saves it, and hands it to the
	 * IM service, which reports the outcome with IM_SendMessage.
	 */
	protected void sendMessage(XMessage msg) {
		if (!mCanSend) {
			return;
		}
		msg.setFromType(getFromType());
		msg.setOtherSideId(mId);
		msg.setUserId(GCApplication.getLocalUser());
		msg.setUserName(getSharedPreferences("Gocom", Context.MODE_PRIVATE).getString("truename", null));
		msg.setFromSelf(true);
		msg.setSendTime(System.currentTimeMillis());
		msg.setSendState(XMessage.SENDSTATE_SENDING);
		onInitMessage(msg);
		addMessage(msg);
		msg.updateDB();
		mEventManager.pushEvent(EventCode.IM_SendMessage, msg);
	}

	protected void onInitMessage(XMessage msg) {
	}

	/**
	 * Sends a message that failed once more.
	 */
	protected void onWarningViewClicked(XMessage msg) {
		msg.setSendState(XMessage.SENDSTATE_SENDING);
		mAdapter.notifyDataSetChanged();
		mEventManager.pushEvent(EventCode.IM_SendMessage, msg);
	}

	@Override
	public void onViewClicked(XMessage message, int viewId) {
		if (viewId == R.id.ivWarning) {
			onWarningViewClicked(message);
		}
	}
}
