/*
 * Lists the members of the group whose id arrives in the intent and lets the user filter them by
 * name. onCreate requests the members, and the result fills groupMember and caches each member's
 * name. That result then triggers a group-info request, which decides whether the manage button is
 * shown. In manage mode, row buttons delete a member or toggle manager status. The chosen user is
 * held in the activity tag until the server event returns. When started for a result, a tap
 * returns the chosen member's id and name instead of opening their details.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.adapter.OrgGroupMemberForDelAdapter;
import com.garbenor.gocom.adapter.OrgListAdapter;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.UserBaseInfo;
import com.garbenor.utils.ToastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class GroupMemberActivity extends GCBaseActivity implements TextWatcher, OrgListAdapter.OnChildViewClickListener, AdapterView.OnItemClickListener {
	
	protected EditText mEditText;
	protected ImageView ivClear;
	
	private String mId;
	private OrgGroupMemberForDelAdapter 	mAdapter;
	private TextView						mViewTitleRight;
	private ListView 						mListView = null;
	/**
	 * Full member list; the adapter shows either all of it or a name-filtered subset.
	 */
	List<User> groupMember = new ArrayList<User>();
	ArrayList<HashMap<String, Object>> mDataArrayList = null;
	List<String> idList = null;
	/**
	 * Current managers, kept in step with groupMember so a manager change can send the complete
	 * new manager list.
	 */
	final List<User> mGrpManagers = new ArrayList<User>();

	/**
	 * True only when started through launchForResult; it turns rows into a picker and keeps the
	 * manage button hidden.
	 */
	private Boolean isAt = false;
	public static void launch(Activity activity,String id){
		Intent intent = new Intent(activity,GroupMemberActivity.class);
		// If this activity is already in the task, the activities above it are cleared.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}
	public static void launchForResult(Activity activity,String id){
		Intent intent = new Intent(activity,GroupMemberActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("isAt", true);
		// The caller gets RESULT_OK with the extras userId and userName under request code 10086.
		activity.startActivityForResult(intent, 10086);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_groupmember);
		
		mId = getIntent().getStringExtra("id");
		isAt = getIntent().getBooleanExtra("isAt", false);
		
		mDataArrayList = new ArrayList<HashMap<String, Object>>();
		mListView = (ListView) findViewById(R.id.listdepartmember);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		
		ivClear = (ImageView) findViewById(R.id.ivClear);
		ivClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mEditText.setText(null);
			}
		});
		mEditText = (EditText) findViewById(R.id.etSearch);
		mEditText.addTextChangedListener(this);
		
		mViewTitleRight = (TextView) addButtonInTitleRight(R.string.group_member_manage);
		// Hidden until IM_GetGroupInfo reports that the user manages this group.
		mViewTitleRight.setVisibility(View.GONE);
		
		mAdapter =new OrgGroupMemberForDelAdapter(this, this);
		mAdapter.setIsLv1Back(true);
		mAdapter.setShowInfoBtn(true);
		mAdapter.setIsCheck(false);
		mListView.setAdapter(mAdapter);
		mEventManager.pushEventEx(EventCode.IM_GetGroupMembersForDetail, this,mId);
		
		addAndManageEventListener(EventCode.IM_DeleteGroupMember, true);
		addAndManageEventListener(EventCode.IM_SetGrpManager, true);
		addAndManageEventListener(EventCode.IM_UpdateGM, true);
		addAndManageEventListener(EventCode.IM_ExitToDismissGroup, true);
		
		showXProgressDialog();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		ba.mTitleText = getString(R.string.group_title);
		ba.mAddBackButton = true;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		
		super.onEventRunEnd(event);
		
		int code = event.getEventCode();
		if(code == EventCode.IM_GetGroupMembersForDetail){
			dismissXProgressDialog();
			if(event.isSuccess()){
				List<User> temp = (List<User>) event.getReturnParamAtIndex(0);
				groupMember.clear();
				// Copies into this activity's own list, so later removals and edits do not touch
				// the list the event returned.
				groupMember.addAll(temp);
				upDateList(groupMember);
				saveUsersBaseInfo(groupMember);
				
				mGrpManagers.clear();
				for(User u : groupMember){
					if(u.isManager()){
						mGrpManagers.add(u);
					}
				}
				
				// Group info is requested only after the members load, so the manage button is
				// decided after the list exists.
				mEventManager.pushEventEx(EventCode.IM_GetGroupInfo, this, mId);
			}else{
				mToastManager.show(R.string.toast_get_member_fail);
			}
		}else if(code == EventCode.IM_DeleteGroupMember){
			dismissProgressDialog();
			if(event.isSuccess()){
				// The tag was set to the tapped user in onChildViewClicked; delete and manager
				// changes share it, so only one pending change is tracked at a time.
				Object obj = getTag();
				if(obj != null && obj instanceof User){
					User u = (User) obj;
					
					mAdapter.removeItem(u);
					groupMember.remove(u);
					mGrpManagers.remove(u);
					
					updateTitle();
				}
			}else{
				mToastManager.show(R.string.toast_delete_fail);
			}
			
			// Cleared on success and failure alike.
			setTag(null);
		}else if(code == EventCode.IM_SetGrpManager){
			dismissProgressDialog();
			if(event.isSuccess()){
				Object obj = getTag();
				if(obj != null && obj instanceof User){
					User u = (User) obj;
					
					// The flag is flipped locally only after the server accepts the change; the
					// list is then redrawn to show the new state.
					u.setManager(!u.isManager());
					groupMember.set(groupMember.indexOf(u), u);
					upDateList(groupMember);
					if(u.isManager()){
						mGrpManagers.add(u);
						mToastManager.show(new StringBuilder(u.getName()).append(getString(R.string.become_master)).toString());
					}else{
						mGrpManagers.remove(u);
						mToastManager.show(new StringBuilder(u.getName()).append(getString(R.string.del_master)).toString());
					}
				}
			}else{
				mToastManager.show(R.string.set_savefail);
			}
			
			setTag(null);
		}else if (code == EventCode.IM_GetGroupInfo) {
			if (event.isSuccess()) {
				Group group = (Group)event.getReturnParamAtIndex(0);
				// In picker mode neither branch runs, so the button keeps the hidden state from
				// onCreate.
				if (group.isManager() && !isAt) {
					mViewTitleRight.setVisibility(View.VISIBLE);
				}
				if (!group.isManager() && !isAt) {
					mViewTitleRight.setVisibility(View.GONE);
				}
			}
		}else if (code == EventCode.IM_UpdateGM) {
			// Any manager update reloads the whole member list from the server.
			mEventManager.pushEventEx(EventCode.IM_GetGroupMembersForDetail, this,mId);
		}else if (code == EventCode.IM_ExitToDismissGroup) {
			String gid = (String) event.getParamAtIndex(0);
			// Reacts only when the dismissed group is the one being shown; it shows a notice and
			// closes the screen.
			if (mId.equals(gid)) {
				dismissXProgressDialog();
				mToastManager.show("由于群人员少于两人，该群已解散");
				finish();
			}
		}
		
	}
	
	private void saveUsersBaseInfo(final List<User> groupMembers) {
		// Stores each member's id and name in the shared user-info provider, one save per member.
		for(User user:groupMembers) {
			UserBaseInfo info = new UserBaseInfo(user.getId());
			info.setName(user.getName());
			GCUserBaseInfoProvider.getInstance().saveUserBaseInfo(info);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		// Toggles the adapter's edit mode and flips the button label between manage and cancel.
		if(mAdapter.isEdit()){
			mViewTitleRight.setText(R.string.group_member_manage);
			mAdapter.setIsEdit(false);
		}else{
			mViewTitleRight.setText(R.string.cancel);
			mAdapter.setIsEdit(true);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
 	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// The clear icon depends on the trimmed text, while upDateList filters on the untrimmed
		// text, so a key of only spaces hides the icon yet still filters for names containing
		// spaces.
		if(!TextUtils.isEmpty(mEditText.getText().toString().trim())){
			ivClear.setVisibility(View.VISIBLE);
		}else{
			ivClear.setVisibility(View.GONE);
		}
		if (groupMember !=null) {
			upDateList(groupMember);
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
	
	}
	private void upDateList(Collection<User> members){
		// Always filters from the list passed in, so narrowing or widening the key gives the right
		// subset without keeping any earlier filter result.
		String key = mEditText.getText().toString();
		if (!TextUtils.isEmpty(key)) {
			 Collection<User> filters = new ArrayList<User>();
				for (User u : members) {
					// Case-sensitive substring match on the member name.
					if (u.getName().contains(key) ) {
						filters.add(u);
					}
				}
				mAdapter.replaceAll(filters);
			
		}else {
			mAdapter.replaceAll(members);
		}
		
		updateTitle();
	}
	protected void updateTitle(){
		// Uses the adapter's count, so 12 members filtered to 3 show (3) in the title.
		mTextViewTitle.setText(new StringBuilder(getString(R.string.group_title)).
				append("(").append(mAdapter.getCount()).append(")"));
	}
	@Override
	public void onChildViewClicked(OrgListAdapter adapter, Object item,
			int viewId, View v) {
		if(item instanceof User){
			User user = (User) item;
			if(viewId == R.id.ivInfo){
				DetailUserActivity.launch(this, user.getId());
			}else if(viewId == R.id.btnDelete){
				showProgressDialog();
				setTag(user);
				mEventManager.pushEvent(EventCode.IM_DeleteGroupMember, mId,user.getId(),user.getName());
			}else if(viewId == R.id.btnSetGrpManager){
				showProgressDialog();
				setTag(user);
				
				// Builds the full desired manager list rather than a change: with managers A and
				// B, tapping C sends [A, B, C], and tapping B sends [A].
				List<User> tempList = new ArrayList<User>(mGrpManagers);
				if(user.isManager()){
					tempList.remove(user);
				}else{
					tempList.add(user);
				}
				
				mEventManager.pushEvent(EventCode.IM_SetGrpManager, tempList,mId);
			}
		} 
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item=parent.getItemAtPosition(position);
		if(item!=null&&item instanceof User){
			User u=(User) item;
			if (isAt) {
				// Picking yourself is refused, comparing the member id with the local user id.
				if (!u.getId().equals(GCApplication.getLocalUser())) {
					setResult(RESULT_OK, new Intent().putExtra("userId", u.getId()).putExtra("userName", u.getName()));
					finish();
				}else {
					ToastManager.getInstance(this).show(R.string.can_not_at_self);
				}
			}else {
				handleUserItemClick(u.getId(),u.getName());
			}
		}
	}
}
