/*
 * Lists the users who have read a topic, fetched over HTTP by topic id and shown as an avatar grid
 * titled with the read count. The launch overload taking an id and a count starts this screen.
 * onCreate hides the group detail block and, when the network is up, getJoinMembers sends the
 * request and posts its outcome to handler, which fills the adapter through upDateList. Tapping an
 * avatar opens that user's details. The save, chat and group-info members follow the group detail
 * screen's flow, keyed by mId.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.garbenor.gocom.adapter.OrgGroupMemberAvatarAdapter;
import com.garbenor.gocom.adapter.OrgListAdapter;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailGroupReadActivity extends GCBaseActivity implements OrgListAdapter.OnChildViewClickListener,AdapterView.OnItemClickListener,View.OnClickListener{
	
	/**
	 * Message codes from the HTTP callback to handler; 7 carries the member collection in obj, 8
	 * nothing.
	 */
	public static final int SUCCESSMEMBERS = 7; 
	public static final int ERRORORGMEMBERS = 8; 
	
	private TextView nameTextView = null;
	private TextView descriptionTextView = null;
	private LinearLayout lookUpLinearLayout = null;
	private Button saveButton = null;//保存通讯录
	private Button sendButton = null;//发消息
	private LinearLayout ll_groupdetail = null;
	
	private String mId = null;
	private String mName = null;
	private String mMemo = null;
	private String mGrptype = null;
	/**
	 * Topic id sent as the request's topicid parameter.
	 */
	private String joinMembersId = null;
	/**
	 * Read count shown in the title, kept as text.
	 */
	protected String memberNumber = null;
	protected String state = null;
	private GridView mGridView = null;
	Collection<User> discussionMember = null;
	private OrgGroupMemberAvatarAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// memberNumber is read before super.onCreate so it is already set when onInitAttribute
		// builds the title.
		Intent intent = getIntent();
		//换id用话题id
		memberNumber = intent.getStringExtra("memberNumber");
		joinMembersId = intent.getStringExtra("joinMembersId");
		super.onCreate(savedInstanceState);
		initControl();
		nameTextView.setText(mName);
		descriptionTextView.setText(mMemo);
		if(!TextUtils.isEmpty(mGrptype)){
			Drawable dGroup = getResources().getDrawable(mGrptype.equals("2") ? R.drawable.avatar_group : R.drawable.avatar_discussion);
			int width = SystemUtils.dipToPixel(this, 55);
			dGroup.setBounds(0, 0, width, width);
			nameTextView.setCompoundDrawables(dGroup, null, null,null);
		}
		mAdapter = new OrgGroupMemberAvatarAdapter(this,this);
		mAdapter.setIsLv1Back(true);
		mAdapter.setShowInfoBtn(true);
		mAdapter.setIsCheck(false);
		mGridView.setAdapter(mAdapter);
		
		//获取查阅数
		ll_groupdetail.setVisibility(View.GONE);
		// Without a network the request is skipped and no progress dialog opens, so the grid stays
		// empty and only the toast appears.
		if(SystemUtils.isNetworkAvailable(this)){
			getJoinMembers();
		}else{
			mToastManager.show("网络异常，请检查网络设置");
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// E.g. memberNumber 12 gives the title 查阅 12 人.
		ba.mTitleText = "查阅"+" "+memberNumber+" "+"人";
		ba.mAddBackButton = true;
	}

	private void initControl(){
		nameTextView = (TextView) findViewById(R.id.group_name);
		descriptionTextView = (TextView) findViewById(R.id.group_description);
		lookUpLinearLayout = (LinearLayout)findViewById(R.id.group_lookupmember);
		saveButton = (Button)findViewById(R.id.group_save);
		sendButton = (Button)findViewById(R.id.group_send);
		ll_groupdetail = (LinearLayout)findViewById(R.id.ll_groupdetail);
		mGridView = (GridView)findViewById(R.id.gridview_avatar);
		mGridView.setOnItemClickListener(this);
		// The save button gets its click listener only in buttonEnabled(true), so this call
		// decides whether its clicks reach onClick.
		setSaveButton();
		lookUpLinearLayout.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}
	
	/**
	 * Starts DetailGroupActivity, not this screen, with the group's id, name, type and memo
	 * extras.
	 */
	public static void launch(Activity activity, HashMap<String,String> values){
		Intent intent = new Intent(activity,DetailGroupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("id", values.get("id"));
		intent.putExtra("name", values.get("name"));
		intent.putExtra("grptype", values.get("grptype"));
		intent.putExtra("memo", values.get("memo"));
		activity.startActivity(intent);
	}
	
	/**
	 * Entry point for this screen: the topic id goes into joinMembersId and the count into
	 * memberNumber; no join or state extras are set.
	 */
	public static void launch(Activity activity, String id , String memberNumber){
		Intent intent = new Intent(activity,DetailGroupReadActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("joinMembersId", id);
		intent.putExtra("memberNumber", memberNumber);
		activity.startActivity(intent);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// A successful save disables the button in its saved look; the dialog from onClick closes
		// on either outcome.
		if(code == EventCode.GC_AddAddressBooks){//添加到通讯录
			if(event.isSuccess()){
				mToastManager.show(R.string.save_success);
				buttonEnabled(false);
			}else{
				mToastManager.show(R.string.save_fail);
			}
			dismissProgressDialog();
		}else if(code == EventCode.IM_GetGroupMembersForDetail){
			dismissXProgressDialog();
			if(event.isSuccess()){
				discussionMember = (Collection<User>) event.getReturnParamAtIndex(0);
				upDateList(discussionMember);
				// Group info is requested only once the members have arrived.
				mEventManager.pushEventEx(EventCode.IM_GetGroupInfo, this,mId);
			}else{
				mToastManager.show(R.string.toast_get_member_fail);
			}
		}
	}
	

	private void getJoinMembers(){
		showProgressDialog();
		FinalHttp finalHttp = new FinalHttp();
		// The query is only topicid with the joinMembersId value, e.g. topicid=42; no state is
		// appended.
		String membersUrl = "http://"+GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/material/getJoinUser?topicid="+joinMembersId;
		finalHttp.get(membersUrl, new  AjaxCallBack<String>() {

			@Override
			public void onSuccess(String orgResult) {
				if(!TextUtils.isEmpty(orgResult)){
					try {
						JSONObject jsonObject = new JSONObject(orgResult);
						Message msg = handler.obtainMessage();
						// optString turns a JSON boolean true into "true", so both forms count as
						// success; anything else is a failure.
						if("true".equals(jsonObject.optString("success"))){
							// The body is parsed again in parseMembers, and the list is carried to
							// handler in msg.obj.
							discussionMember = parseMembers(orgResult);
							msg.what = SUCCESSMEMBERS;
							msg.obj = discussionMember;
						}else{
							msg.what = ERRORORGMEMBERS;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						// Malformed JSON ends in the same error toast as a refused request.
						handler.sendEmptyMessage(ERRORORGMEMBERS);
					}
				}else{
					handler.sendEmptyMessage(ERRORORGMEMBERS);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// A failed request logs and says so as a refused one does.
				System.out.println("获取数据失败");
				handler.sendEmptyMessage(ERRORORGMEMBERS);
			}
			
		});
	}
	
	/**
	 * Reads "users" as objects with userId and user; non-object entries are skipped, missing
	 * fields become "", no "users" gives an empty list, and a parse error returns what was
	 * collected so far.
	 */
	public Collection<User> parseMembers(String result){

		Collection<User> lists = new ArrayList<User>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.optJSONArray("users");
			for(int i = 0;jsonArray != null && i < jsonArray.length();i++){
				JSONObject item = jsonArray.optJSONObject(i);
				if (item == null) {
                    continue;
                }
				// E.g. users [{"userId":"7"}] yields one User with id 7 and an empty name.
				User user = new User(item.optString("userId"),item.optString("user"));
				lists.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lists;
	}
	
	/**
	 * Built with the activity, so messages run on the thread that created the activity; each case
	 * closes the dialog from getJoinMembers.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESSMEMBERS:
				dismissProgressDialog();
				discussionMember = (Collection<User>) msg.obj;
				upDateList(discussionMember);
				break;
			case ERRORORGMEMBERS:
				dismissProgressDialog();
				mToastManager.show("网络异常，请稍后重试");
				break;
			}
		}
		
	};
	
	private void upDateList(Collection<User> members){
		mAdapter.replaceAll(members);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == lookUpLinearLayout.getId()){
			GroupMemberActivity.launch(this,mId);
		}else if(id == saveButton.getId()){
			// Saves mId under the Group type; the outcome arrives as GC_AddAddressBooks in
			// onEventRunEnd.
			mEventManager.pushEventEx(EventCode.GC_AddAddressBooks, this,mId,Group.class.getName());
			showProgressDialog();
		}else if(id == sendButton.getId()){
			GroupChatActivity.launch(this, mId, mName);
		}
	}
	
	private void setSaveButton(){
		// An id already in the address book starts with the disabled button.
		if(!isInAddressBooks(mId)){
			buttonEnabled(true);
		}else{
			buttonEnabled(false);
		}
	}
	
	private void buttonEnabled(boolean enable){
		if(enable){
			saveButton.setEnabled(true);
			saveButton.setText(R.string.detail_group_save);
			saveButton.setTextColor(Color.WHITE);
			saveButton.setOnClickListener(this);
		}else{
			// setEnabled(false) alone blocks clicks, so the listener stays attached.
			saveButton.setEnabled(false);
			saveButton.setText(R.string.detail_group_saved);
			saveButton.setBackgroundResource(R.drawable.btn_disabled);
			saveButton.setTextColor(getResources().getColor(R.color.gray));
		}
	}

	@Override
	public void onChildViewClicked(OrgListAdapter adapter, Object item,
			int viewId, View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		if(item != null && item instanceof User){
			User u = (User)item;
			// Every user item opens that user's detail screen; items of other types are ignored.
			DetailUserActivity.launch(DetailGroupReadActivity.this, u.getId());
		}
	}
 	
	private boolean isInAddressBooks(String id){
		// Checks under the Group type, the same type the save event sends.
		return GCApplication.isInAddressBooks(id, Group.class.getName());
	}
	
}
