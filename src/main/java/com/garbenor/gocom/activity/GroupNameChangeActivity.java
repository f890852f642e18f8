/*
 * Lets the user rename a group, with the text box prefilled from the intent's name extra. Save
 * sends the trimmed-checked name and the serialized Group in IM_ChangeGroupInfo. The screen closes
 * when IM_ChangeGroupName reports success and shows a toast on failure.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.zx.R;

public class GroupNameChangeActivity extends GCBaseActivity {
	
	private EditText mEditText;
	private Group mGroup;
	private String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mId = getIntent().getStringExtra("id");
		
		mEditText = (EditText) findViewById(R.id.et);
		mEditText.setText(getIntent().getStringExtra("name"));
		// The group object travels as a Serializable extra and goes with the new name in the save
		// request.
		mGroup = (Group) getIntent().getSerializableExtra("group");
		
		addButtonInTitleRight(R.string.name_save);
		
		addAndManageEventListener(EventCode.IM_ChangeGroupName,true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.chat_info_discussion_name;
		
	}
	
	
	public static void launch(Activity activity,String id,String name,Group group){
		Intent intent = new Intent(activity,GroupNameChangeActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("group", group);
		activity.startActivity(intent);
	}
	@Override
	protected void onTitleRightButtonClicked(View v) {
		String name = mEditText.getText().toString();
		// Blank or whitespace-only names are refused with a notice; a name that passes is sent
		// untrimmed.
		if(!TextUtils.isEmpty(name.trim())){
			showProgressDialog();
			mEventManager.pushEvent(EventCode.IM_ChangeGroupInfo, name,mGroup);
		}else
			mToastManager.show("组名不能为空~");
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		int code = event.getEventCode();
		if(code == EventCode.IM_ChangeGroupName){
			if(event.isSuccess()){
				// Only a successful rename event closes the screen; a failure keeps the typed name
				// so the user can retry.
				finish();
			}else{
				mToastManager.show(R.string.toast_change_name_fail);
			}
		}
	}
	
}
