/*
 * Shows the user's groups in a searchable list: onCreate requests them with IM_GetGroup, and
 * onEventRunEnd loads the result into mGroupAdapter. It then asks for each group's info. Typing in
 * the search box rebuilds the adapter from mGroups. Tapping a row opens the group chat, and the
 * info button opens the group's details. Group create, exit, dismiss, rename and membership events
 * trigger a fresh IM_GetGroup, while avatar events only redraw the rows.
 */
package com.garbenor.gocom.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.adapter.OrgGroupAdapter;
import com.garbenor.gocom.adapter.OrgGroupListAdapter;
import com.garbenor.gocom.adapter.OrgListAdapter;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.zx.R;

import java.util.ArrayList;
import java.util.Collection;

public class GroupListBaseActivity extends UserChooseBaseActivity implements AdapterView.OnItemClickListener,OrgListAdapter.OnChildViewClickListener,TextWatcher{
	
	protected TextView 	mGroupCountTextView;
	
	private ListView mListView;
	protected boolean mIsCheck;
	
	/**
	 * Full, unfiltered list from the last successful IM_GetGroup; the adapter may hold only a
	 * filtered subset of it.
	 */
	private Collection<Group> mGroups = new ArrayList<Group>();
	
	private OrgGroupListAdapter mGroupAdapter;
	
	protected EditText mEditText;
	protected ImageView ivClear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mGroupCountTextView = (TextView) findViewById(R.id.txt_groupcount);
		
		// Exceptions are swallowed, so a layout with no ll_content just skips the fade-in instead
		// of crashing.
		startAnimation();
		
		mListView = (ListView)findViewById(R.id.lv);
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		
		mEditText = (EditText)findViewById(R.id.etSearch);
		mEditText.addTextChangedListener(this);
		ivClear = (ImageView) findViewById(R.id.ivClear);
		ivClear.setOnClickListener(this);
		
		mGroupAdapter =new OrgGroupListAdapter(this, this);
		mGroupAdapter.setShowInfoBtn(true);
		
		// The dialog stays up until the IM_GetGroup result reaches onEventRunEnd, which dismisses
		// it whether the call succeeded or not.
		showXProgressDialog();
		mEventManager.pushEvent(EventCode.IM_GetGroup);
	}

	private void startAnimation() {
		try{
			
			LinearLayout ll_content = (LinearLayout)findViewById(R.id.ll_content);
			
			ll_content.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in_animation));
		}catch (Exception e) {
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		removeEventListener(EventCode.IM_CreateGroup);
		removeEventListener(EventCode.IM_GetGroup);
		removeEventListener(EventCode.IM_ExitGroup);
		removeEventListener(EventCode.IM_ExitToDismissGroup);
		removeEventListener(EventCode.IM_DismissGroup);
		removeEventListener(EventCode.IM_ChangeGroupName);
		removeEventListener(EventCode.GC_DownloadAvatar);
		removeEventListener(EventCode.GC_UploadGroupAvatar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		addAndManageEventListener(EventCode.IM_GetGroup, true);
		addAndManageEventListener(EventCode.IM_GetGroupInfo);
		addAndManageEventListener(EventCode.IM_CreateGroup);
		addAndManageEventListener(EventCode.IM_ExitGroup);
		addAndManageEventListener(EventCode.IM_ExitToDismissGroup);
		addAndManageEventListener(EventCode.IM_SelfInvitedDiscussion);
		addAndManageEventListener(EventCode.IM_SelfKickedDiscussion);
		addAndManageEventListener(EventCode.IM_DismissGroup);
		addAndManageEventListener(EventCode.IM_ChangeGroupName);
		addAndManageEventListener(EventCode.GC_DownloadAvatar);
		addAndManageEventListener(EventCode.GC_UploadGroupAvatar);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Only per-group info results stop while paused; the other listeners stay until onDestroy,
		// and onResume registers IM_GetGroupInfo again.
		removeEventListener(EventCode.IM_GetGroupInfo);
	}

	protected Dialog onCreateDialog(int id) {
		// Passes AddressBooksNewActivity.group when it is set, otherwise this activity.
		return onCreateDialogActivity(id, AddressBooksNewActivity.group==null?GroupListBaseActivity.this:AddressBooksNewActivity.group);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	protected void onWillBackFirstList() {
		
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Reads the adapter from the list's tag, set by changeAdapter, so a click resolves against
		// whichever adapter is currently shown.
		OrgListAdapter adapter = (OrgListAdapter) mListView.getTag();
		Group group = (Group) adapter.getItem(position);
		GroupChatActivity.launch(this, group.getId(), group.getName());
		
		
	}
	protected void onClickUser(Object obj) {
		
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		int code = event.getEventCode();
		if (code == EventCode.IM_GetGroup) {
			dismissXProgressDialog();
			if (event.isSuccess()) {
				// On failure the old list and count are left as they were.
				mGroups = (Collection<Group>) event.getReturnParamAtIndex(0);
				setGroupCount(mGroups.size());
				
				mGroupAdapter.clear();
				mGroupAdapter.addAll(mGroups);
				
				changeAdapter(mGroupAdapter);
				
				// Sends one info request per group, so 10 groups queue 10 IM_GetGroupInfo events.
				for(Group g :mGroups){
		          mEventManager.pushEvent(EventCode.IM_GetGroupInfo, g.getId());
				}
			}
		}else if (code == EventCode.IM_GetGroupInfo) {
			
			if (event.isSuccess()) {
				OrgListAdapter adapter = (OrgListAdapter) mListView.getTag();
				// Only redraws when the list currently shows an OrgGroupAdapter.
				if (adapter instanceof OrgGroupAdapter) {
					adapter.notifyDataSetChanged();
				}
			}
		}else if (code == EventCode.IM_CreateGroup 
				||code == EventCode.IM_ExitGroup
				||code == EventCode.IM_DismissGroup
				||code == EventCode.IM_ChangeGroupName) {
			// A reload happens only when the change succeeded.
			if (event.isSuccess()) {
				mEventManager.pushEvent(EventCode.IM_GetGroup);
			}
		}
		else if (code == EventCode.IM_ExitToDismissGroup || code == EventCode.IM_SelfInvitedDiscussion || code == EventCode.IM_SelfKickedDiscussion) {
			// These reload regardless of success.
			mEventManager.pushEvent(EventCode.IM_GetGroup);
		}else if (code == EventCode.GC_DownloadAvatar
				||code == EventCode.GC_UploadGroupAvatar) {
			mGroupAdapter.notifyDataSetChanged();
		}
	}
	
	private void setGroupCount(int count) {
		
		// Appends the count in parentheses to the group label, so 5 gives the label followed by
		// "(5)".
		mGroupCountTextView.setText(new StringBuilder(getResources().getString(R.string.group)).append("(").append(count).append(")"));
	}
	protected void changeAdapter(OrgListAdapter adapter) {
		// Detaching first makes the ListView drop its rows and rebind, even when the same adapter
		// instance is passed again.
		mListView.setAdapter(null);
		mListView.setAdapter(adapter);
		// The tag is what onItemClick and the IM_GetGroupInfo handler read back.
		mListView.setTag(adapter);
	}
	@Override
	public void onChildViewClicked(OrgListAdapter adapter, Object item, int viewId, View v) {
		if (viewId == R.id.ivInfo) {
			GroupChatInfoActivity.launch(this, ((Group)item).getId(), ((Group)item).getName());
		}
	}
	public void afterTextChanged(Editable s) {
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String key = mEditText.getText().toString().trim();
		mGroupAdapter.clear();
		if (!TextUtils.isEmpty(key)) {//搜索非空
			ivClear.setVisibility(View.VISIBLE);
			for (Group group : mGroups) {
				// Case-sensitive substring match on the trimmed key: with groups "Sales", "Sales
				// East" and "Dev", typing "Sales" keeps two and the count shows (2).
				if (group.getName().contains(key)) {
					mGroupAdapter.addItem(group);
				}
			}
		}
		else {
			ivClear.setVisibility(View.GONE);
			mGroupAdapter.addAll(mGroups);
		}
		// The count reflects the filtered rows, not mGroups.
		setGroupCount(mGroupAdapter.getCount());
		changeAdapter(mGroupAdapter);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.ivClear) {
			// Clearing the text fires onTextChanged, which hides the clear icon and restores every
			// group.
			mEditText.setText(null);
		}
	}
}
