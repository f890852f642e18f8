/*
 * Lists the members of one department, both users and sub-departments. onCreate requests the
 * organisation data for the intent's id and Departmember. onEventRunEnd hands the result to
 * upDateList, which counts the users, retitles the screen and fills the adapter. Tapping a user
 * row or a row's info button opens the user's details; the info button on a sub-department opens
 * DetailDepartmentActivity.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.adapter.DepartmemberAdapter;
import com.garbenor.gocom.adapter.OrgListAdapter;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.zx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文件名：DepartmentMemberActivity.java<br/>
 * 描述：部门成员展示页面
 */
public class DepartmentMemberActivity extends GCBaseActivity implements OrgListAdapter.OnChildViewClickListener, AdapterView.OnItemClickListener{

	// 成员列表
	private  ListView mListView = null;
	/**
	 * Counts users only, and upDateList adds to it without resetting, so a second GC_GetORG result
	 * would raise the count again.
	 */
	private int countMember = 0;
	List<Departmember> members = null;
	Departmember mDepartmember = null;
	ArrayList<HashMap<String, Object>> mDataArrayList = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupmember);
		mDataArrayList = new ArrayList<HashMap<String,Object>>();
		mListView = (ListView) findViewById(R.id.listdepartmember);
		mListView.setOnItemClickListener(this);
		mDepartmember =  (Departmember) getIntent().getSerializableExtra("departmember");
		showXProgressDialog();
		// The result comes back through onEventRunEnd, which also closes the progress dialog.
		mEventManager.pushEventEx(EventCode.GC_GetORG, this, getIntent().getStringExtra("id"),mDepartmember);
	}
	/**
	 * 启动当前页面
	 * @param activity
	 * @param id
	 * @param dm
	 */
	public static void launch(Activity activity,String id,Departmember dm){
		Intent intent = new Intent(activity,DepartmentMemberActivity.class);
		// CLEAR_TOP reuses an existing instance in the task, so browsing back into a department
		// does not stack copies.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("id", id);
		intent.putExtra("departmember", dm);
		activity.startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	// 初始化ActionBar标题
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// countMember stays 0 until the member list arrives; upDateList later rewrites the title
		// text with the real count.
		ba.mTitleText =getString(R.string.department_title) + "(" + countMember + ")";
		ba.mAddBackButton = true;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == EventCode.GC_GetORG){
			dismissXProgressDialog();
			if(event.isSuccess()){
				members = (List<Departmember>) event.getReturnParamAtIndex(0);
				
				upDateList(members);
			}
		}
	}
	private void upDateList(List<Departmember> members){
		// Sub-departments are listed but not counted: 3 users and 2 sub-departments give "部门成员(3)"
		// over 5 rows.
		for(Departmember departmember : members){
			if(departmember.isUser()){
				countMember ++;
			}
		}
		mTextViewTitle.setText("部门成员("+countMember+")");
		// 初始化数据
		DepartmemberAdapter adapter = new DepartmemberAdapter(this,this);
		mListView.setAdapter(adapter);
		adapter.addAllItem(members);
		adapter.setOnChildViewClickListener(this);
		// The adapter shows an info button on each row, whose clicks reach onChildViewClicked.
		adapter.setShowInfoBtn(true);
	} 
	@Override
	public void onChildViewClicked(OrgListAdapter adapter, Object item,
			int viewId, View v) {
		if(item instanceof Departmember){					
			Departmember departmember = (Departmember) item;
			if(departmember.isUser()){
				DetailUserActivity.launch(DepartmentMemberActivity.this, departmember.getId());
			}else{
				// 组织属性
				HashMap<String, String> values = new HashMap<String, String>();
				values.put("id",departmember.getId());
				values.put("name", departmember.getName());
				values.put("memo", departmember.getMemo());
				
				DetailDepartmentActivity.launch(DepartmentMemberActivity.this, values,departmember);
			}			
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		// Only user rows react to a row tap; sub-departments are opened through their info button.
		if(item != null && item instanceof Departmember){
			Departmember d = (Departmember) item;
			if(d.isUser()){
				handleUserItemClick(d.getId(), d.getName());
			}
		}
	}
}
