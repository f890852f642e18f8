/*
 * Shows a department's name and description, a grid of its user members, and buttons to save it to
 * the address book or start a group chat with its users. onCreate fills the text from the intent
 * and requests the organisation data. onEventRunEnd stores the full list in departs and shows only
 * its users. createGroup builds the chat from departs. The save button's look and listener follow
 * whether the department is already saved.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.adapter.OrgDepartmembeAvatarAdapter;
import com.garbenor.gocom.adapter.OrgListAdapter;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.zx.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 文件名：DetailDepartmentActivity.java<br/>
 * 描述：部门详细信息页面<br/>
 * 用于展示部门的详细信息<br/>
 * 功能：展示、保存、发送、查看部门成员<br/>
 */
public class DetailDepartmentActivity extends GCBaseActivity
implements OrgListAdapter.OnChildViewClickListener, AdapterView.OnItemClickListener
,View.OnClickListener{
		
	// 部门名称
	private TextView nameTextView = null;
	// 简介
	private TextView descriptionTextView = null;
	// 查看成员
	private LinearLayout lookupMemberLinearLayout = null;
	// 保存按钮
	private Button saveButton = null;
	// 发送按钮
	private Button sendButton = null;					
	// 组织id
	private String mId = null;
	// 组织名称
	private String mName = null;
	// 组织简介
	private String mMemo = null;
	// 网域
	@SuppressWarnings("unused")
	private String mDomain = null;
	// 成员头像
	private OrgDepartmembeAvatarAdapter mAdapter;
	// 成员头像
	private GridView mGridView = null;
	Collection<Departmember> departmember = null;
	private Boolean flag = false;
	/**
	 * The full GC_GetORG list, including sub-departments; createGroup reads it and takes only the
	 * users.
	 */
	List<Departmember> departs = null;
	Departmember dm = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mId = intent.getStringExtra("id");
		mName = intent.getStringExtra("name");
		mMemo = intent.getStringExtra("memo");
		mDomain = intent.getStringExtra("domain");
		// Passed with mId to GC_GetORG, which returns this department's contents.
		dm = (Departmember) intent.getSerializableExtra("depart");
		initControl();
		descriptionTextView.setText(mMemo);
		nameTextView.setText(mName);
		// 初始化数据
		mAdapter = new OrgDepartmembeAvatarAdapter(this,this);
		mAdapter.setIsLv1Back(true);
		mAdapter.setShowInfoBtn(true);
		mAdapter.setIsCheck(false);
		mGridView.setAdapter(mAdapter);
		showProgressDialog();
		mEventManager.pushEventEx(EventCode.GC_GetORG, this, mId,dm);
		// Registered so the result of createGroup's IM_CreateGroup event reaches onEventRunEnd.
		addAndManageEventListener(EventCode.IM_CreateGroup,true);
	}
	
	/**
	 * 
	 * 启动当前页面
	 * @param activity
	 * @param values
	 * @param dm
	 */
	public static void launch(Activity activity,HashMap<String, String> values,Departmember dm){
		Intent intent = new Intent(activity,DetailDepartmentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("id", values.get("id"));
		intent.putExtra("name",values.get("name"));
		intent.putExtra("memo", values.get("memo"));
		intent.putExtra("depart", dm);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.detail;
		ba.mAddBackButton = true;
	}
	
	// 初始化控件
	private void initControl(){
		nameTextView = (TextView) findViewById(R.id.detaildepartment_name);	
		descriptionTextView = (TextView) findViewById(R.id.detaildepartment_description);		
		lookupMemberLinearLayout = (LinearLayout) findViewById(R.id.detaildepartment_lookupmember);
		saveButton = (Button) findViewById(R.id.detaildepartment_save);
		sendButton = (Button) findViewById(R.id.detaildepartment_send);
		mGridView = (GridView) findViewById(R.id.gridview_avatar);
		mGridView.setOnItemClickListener(this);
		lookupMemberLinearLayout.setOnClickListener(this);
		// 检查是否保存通讯录
		setSaveButton();
		sendButton.setOnClickListener(this);
	}

	// 单击事件；部门保存、发送
	@Override
	public void onClick(View v) {
		int ID = v.getId();
		if(ID == saveButton.getId()){
			// 保存部门
			mEventManager.pushEventEx(EventCode.GC_AddAddressBooks, this,
					mId, Departmember.class.getName());
			showProgressDialog();
		}else if(ID == sendButton.getId()){
			// 发送按钮
			flag = true;
			createGroup();
		}
	}
	// 发送请求到创建群聊
	public void createGroup() {
		List<String> uids = new ArrayList<String>();
		HashMap<String, String> mapIdToName = new HashMap<String, String>();
		// departs is set only by a successful GC_GetORG for mId; until then no user is taken. It
		// still holds departments, so only users are taken here.
		for (Departmember dm : departs != null ? departs : new ArrayList<Departmember>()) {
			if (dm.isUser()) {
				uids.add(dm.getId());
				mapIdToName.put(dm.getId(), dm.getName());

			}
		}
		// uids is never null here; only its size decides, so a department with no users (or no
		// list loaded yet) shows a toast.
		if(uids!=null&&uids.size()>0){
			showProgressDialog();
			// The local user joins the chat if not listed: users u1 and u2 with local user u9 give
			// [u1, u2, u9], with u9's name from the user info provider.
			if (!uids.contains(GCApplication.getLocalUser())) {
				String localUserId = GCApplication.getLocalUser();
				uids.add(localUserId);
				mapIdToName.put(localUserId,GCUserBaseInfoProvider.getInstance().loadUserName(localUserId));
			}
			// The chat is named after the department plus the discussions string. The first event
			// param is read back as the name on success.
			mEventManager.pushEvent(EventCode.IM_CreateGroup, mName + getString(R.string.discussions), uids, mapIdToName);
		}else{
			mToastManager.show(R.string.detail_departmember_toast_no_user);
		}
	}
	/**
	 * 收到返回事件，根据事件code来分析属于哪类事件
	 */
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == EventCode.GC_AddAddressBooks){
			if(event.isSuccess()){
				mToastManager.show(R.string.save_success);
				buttonEnabled(false);
			}else{
				mToastManager.show(R.string.save_fail);
			}
			dismissProgressDialog();
		}else if(code == EventCode.GC_GetORG){
			dismissProgressDialog();
			if(event.isSuccess()){
				String id = (String)event.getParamAtIndex(0);
				// Results for other ids are ignored, so a GC_GetORG answer for another request
				// does not overwrite this page.
				if(mId.equals(id)){	
					departs = (List<Departmember>) event.getReturnParamAtIndex(0);
					List<Departmember> users = new ArrayList<Departmember>();
					// Working on a copy keeps departs whole, with its sub-departments, while the
					// grid gets users only.
					users.addAll(departs);
					List<Departmember> membersDel = new ArrayList<Departmember>();
					for(Departmember departmember : users){
						if(!departmember.isUser()){
							membersDel.add(departmember);
						}
					}											
					users.removeAll(membersDel);
					upDateList(users);
				}
			}
		}else if(code == EventCode.IM_CreateGroup){
			dismissProgressDialog();
			if (event.isSuccess()) {
					// The created group's id is the event's return value; its name is the one
					// pushed as the first param.
					String id = (String) event.getReturnParamAtIndex(0);
					String name = (String) event.getParamAtIndex(0);
					GroupChatActivity.launch(this, id, name);
			}
		}
	}
	/***
	 * 判断保存按钮的状态
	 */
	private void setSaveButton(){
		if(!isInAddressBooks(mId)){
			buttonEnabled(true);
		}else{
			buttonEnabled(false);
		}
	}
	
	/**
	 * 对保存按钮的操作
	 * @param enable
	 */
	private void buttonEnabled(boolean enable){
		if(enable){
			saveButton.setEnabled(true);
			saveButton.setText(R.string.detail_department_save);
			saveButton.setTextColor(Color.WHITE);
			saveButton.setOnClickListener(this);
		}else{
			saveButton.setEnabled(false);
			saveButton.setText(R.string.detail_department_saved);
			// Only the disabled state changes the background; enabling leaves whatever background
			// the layout set.
			saveButton.setBackgroundResource(R.drawable.btn_disabled);
			saveButton.setTextColor(getResources().getColor(R.color.gray));
		}
	}
	
	/**
	 * 判断部门是否保存在本地（通讯录）
	 * @param id
	 * @return
	 */
	private boolean isInAddressBooks(String id){
		// Checks by id under the Departmember type, the same type the save request uses.
		return GCApplication.isInAddressBooks(id, Departmember.class.getName());
	}
	
	/**
	 * 为控件赋值
	 * @param members
	 */
	private void upDateList(Collection<Departmember> members){
		// Replaces the grid's contents, so a repeated GC_GetORG result does not add duplicates.
		mAdapter.replaceAll(members);
	}

	// 点击部门成员
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		if(item != null && item instanceof Departmember){
			Departmember u = (Departmember) item;
			// The grid holds only users (see the GC_GetORG filter), so every tap is handled as a
			// user.
			handleUserItemClick(u.getId(), u.getName());	
		}
	}

	@Override
	public void onChildViewClicked(OrgListAdapter adapter, Object item,
			int viewId, View v) {
		
	}
}
