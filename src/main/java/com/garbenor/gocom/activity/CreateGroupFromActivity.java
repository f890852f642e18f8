/*
 * Chat-info screen for adding members, either to start a discussion (no id) or for an existing
 * one-to-one chat (id given). It reuses ChatInfoActivity's views and handlers and adds
 * address-book and organisation pickers. For a one-to-one chat it shows a new-message checkbox;
 * toggling it pushes a setting event whose result is handled in onEventRunEnd.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.ConfigManager;

/**
 * 文件名：CreateGroupFromActivity.java<br/>
 * 描述：功能选择页面<br/>
 */
public class CreateGroupFromActivity extends ChatInfoActivity{

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addAndManageEventListener(EventCode.GC_SetReciveMessageSetting, false);
		findViewById(R.id.viewAddFromAdb).setOnClickListener(this);
		// Guest accounts, whose local user id contains "@guest", do not get the organisation
		// picker.
		if(!GCApplication.getLocalUser().contains("@guest"))
		{
			findViewById(R.id.viewAddFromOrg).setVisibility(View.VISIBLE);
			findViewById(R.id.viewAddFromOrg).setOnClickListener(this);
		}
		// a one-to-one chat's info: its record and its new-message setting ("user", as the server keeps it)
		if (mId != null) {
			findViewById(R.id.viewViewChatRecord).setVisibility(View.VISIBLE);
			mCheckBoxNewMsg.setVisibility(View.VISIBLE);
			// The listener is detached while the initial state is set, so that setChecked does not
			// fire onCheckedChanged and push a setting change. It is reattached after.
			mCheckBoxNewMsg.setOnCheckedChangeListener(null);
			// Checked only when both the per-user and the global setting are on. With the global
			// setting off, the box is also disabled.
			mCheckBoxNewMsg.setChecked(ConfigManager.getInstance().isReceiveNewMessageNotify("user", mId)
					&& ConfigManager.getInstance().isReceiveNewMessageNotify("global", ""));
			mCheckBoxNewMsg.setEnabled(ConfigManager.getInstance().isReceiveNewMessageNotify("global", ""));
			mCheckBoxNewMsg.setOnCheckedChangeListener(this);
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		// A null id means a new discussion is being created, so the title says so.
		ba.mTitleTextStringId = mId == null ? R.string.chat_info_create_discussion : R.string.chat_info;
	}
	public static void launch(Activity activity,String id){
		Intent intent = new Intent(activity,CreateGroupFromActivity.class);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == mCheckBoxNewMsg) {
			showXProgressDialog();
			// The server keeps the setting as a string, "true" or "false", for this user id; the
			// progress dialog closes in onEventRunEnd.
			mEventManager.pushEvent(EventCode.GC_SetReciveMessageSetting, mId, "user", isChecked ? "true" : "false");
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.GC_SetReciveMessageSetting) {
			dismissXProgressDialog();
			mToastManager.show(event.isSuccess() ? R.string.msg_notify : R.string.msg_notifyFail);
			// After each attempt, success or failure, the local user's settings are fetched again
			// so local state follows the server.
			mEventManager.pushEvent(EventCode.GC_GetReciveMessageSetting, GCApplication.getLocalUser());
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		// mId is passed on as is, so it is null when creating a new discussion.
		case R.id.viewAddFromAdb:AddMemberFromAdbActivity.launch(this,null, mId, null);break;
		case R.id.viewAddFromOrg:AddMemberFromOrgActivity.launch(this,null, mId, null);break;
		}
	}
	@Override
	protected int getFromType() {
		return 1;
	}
}
