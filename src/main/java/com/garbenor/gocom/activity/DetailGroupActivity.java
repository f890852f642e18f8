/*
 * Shows a group's name, description and member avatars or, in join mode, the users who joined or
 * signed in to an activity. The launch overload used sets the mode. The map variant passes group
 * fields, and the member list comes back from the event manager in onEventRunEnd. The join variant
 * passes an activity id and state, and getJoinMembers fetches the list over HTTP and hands it to
 * handler. Both paths end in upDateList, while the save button pushes an address-book event whose
 * result disables it.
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
import com.garbenor.gocom.improtocol.Discussion;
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

public class DetailGroupActivity extends GCBaseActivity implements OrgListAdapter.OnChildViewClickListener,AdapterView.OnItemClickListener,View.OnClickListener{
	
	/**
	 * Message codes sent from the HTTP callback and switched on in handler; 7 carries the parsed
	 * member collection in obj, 8 carries nothing.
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
	 * Activity id used in join mode; in normal mode mId holds the group id instead.
	 */
	private String joinMembersId = null;
	protected String join = null;
	protected String memberNumber = null;
	/**
	 * Query fragment appended to the join request, stored with a leading '&', e.g. state=sign
	 * becomes &state=sign.
	 */
	protected String state = null;
	private GridView mGridView = null;
	/**
	 * Last member list shown, written by whichever path delivered it.
	 */
	Collection<User> discussionMember = null;
	private OrgGroupMemberAvatarAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// join, memberNumber and state are read before super.onCreate so they are already set when
		// the base setup runs; onInitAttribute uses all three to build the title.
		Intent intent = getIntent();
		join = intent.getStringExtra("join");
		memberNumber = intent.getStringExtra("memberNumber");
		state = intent.getStringExtra("state");
		if(state != null){
			state = "&".concat(state);
		}
		super.onCreate(savedInstanceState);
		// Only the exact extra value "join" selects the join fields here, while onInitAttribute
		// and the request choice below test join only for emptiness.
		if("join".equals(join)){
			joinMembersId = intent.getStringExtra("joinMembersId");
		}else{
			mId = intent.getStringExtra("id");
			mName = intent.getStringExtra("name");
			mMemo = intent.getStringExtra("memo");
			mGrptype = intent.getStringExtra("grptype");
		}
		initControl();
		
		nameTextView.setText(mName);
		descriptionTextView.setText(mMemo);
		if(!TextUtils.isEmpty(mGrptype)){
			// grptype "2" picks the group avatar and any other non-empty value the discussion
			// avatar; the 55dp square bounds are needed because setCompoundDrawables draws a
			// drawable at its own bounds.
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
		
		// Normal mode asks the event manager for the members of mId, and the answer arrives in
		// onEventRunEnd; join mode hides the group detail block and fetches over HTTP instead.
		if(TextUtils.isEmpty(join)){
			mEventManager.pushEventEx(EventCode.IM_GetGroupMembersForDetail, this,mId);
		}else{
			ll_groupdetail.setVisibility(View.GONE);
			getJoinMembers();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		if(TextUtils.isEmpty(join)){
			ba.mTitleTextStringId = R.string.detail;
		}else{
			// Takes the text between the first and second '=' of state: for &state=sign that is
			// sign, which "sign".endsWith accepts, giving the sign-in title with memberNumber;
			// other values give the participation title.
			if("sign".endsWith(state.split("=")[1])){
				ba.mTitleText = "签到"+" "+memberNumber+" "+"人";
			}else{
				ba.mTitleText = "参与"+" "+memberNumber+" "+"人";
			}
		}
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
		// The save button gets its click listener only in buttonEnabled(true), so setSaveButton
		// must run here for its clicks to reach onClick.
		mGridView.setOnItemClickListener(this);
		setSaveButton();
		lookUpLinearLayout.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}
	
	/**
	 * Normal-mode entry: copies id, name, grptype and memo from the map into extras, where a
	 * missing key becomes a null extra; CLEAR_TOP brings back an existing instance by closing the
	 * screens above it.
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
	 * Join mode: activityId is the activity id used in the request URL.
	 */
	public static void launch(Activity activity, String activityId,String memberNumber,String state){
		Intent intent = new Intent(activity,DetailGroupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("joinMembersId", activityId);
		// This exact value is what onCreate checks to read joinMembersId.
		intent.putExtra("join", "join");
		intent.putExtra("memberNumber", memberNumber);
		intent.putExtra("state", state);
		activity.startActivity(intent);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// A successful save switches the button to its disabled, saved look; the progress dialog
		// shown in onClick is dismissed either way.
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
				// Group info is requested only after the members arrive, for the same mId.
				mEventManager.pushEventEx(EventCode.IM_GetGroupInfo, this,mId);
			}else{
				mToastManager.show(R.string.toast_get_member_fail);
			}
		}
	}
	

	private void getJoinMembers(){
		showProgressDialog();
		FinalHttp finalHttp = new FinalHttp();
		// The query is activityId followed by the '&'-prefixed state, e.g.
		// activityId=42&state=sign.
		String membersUrl = "http://"+GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/activity/getJoinUser?activityId="+joinMembersId;
		finalHttp.get(membersUrl.concat(state), new  AjaxCallBack<String>() {

			@Override
			public void onSuccess(String orgResult) {
				if(!TextUtils.isEmpty(orgResult)){
					try {
						JSONObject jsonObject = new JSONObject(orgResult);
						Message msg = handler.obtainMessage();
						// optString turns a JSON boolean true into "true", so both true and "true"
						// count as success; any other value or a missing key is reported as
						// failure.
						if("true".equals(jsonObject.optString("success"))){
							// The body is parsed again inside parseMembers, and the resulting list
							// also travels to handler in msg.obj.
							discussionMember = parseMembers(orgResult);
							msg.what = SUCCESSMEMBERS;
							msg.obj = discussionMember;
						}else{
							msg.what = ERRORORGMEMBERS;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						// Malformed JSON is reported with the same network-error toast as a
						// refused request.
						handler.sendEmptyMessage(ERRORORGMEMBERS);
					}
				}else{
					handler.sendEmptyMessage(ERRORORGMEMBERS);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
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
				// E.g. users [{"userId":"7","user":"n1"}, 5] yields one User with id 7; the number
				// entry is skipped.
				User user = new User(item.optString("userId"),item.optString("user"));
				lists.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lists;
	}
	
	/**
	 * Built with the activity, so its messages run on the thread that created the activity; both
	 * cases dismiss the dialog opened by getJoinMembers.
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
		// Both member paths end here, the event result and the HTTP result alike.
		mAdapter.replaceAll(members);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Views are told apart by id; the group-list and chat targets use mId and mName from the
		// normal-mode extras.
		if(id == lookUpLinearLayout.getId()){
			GroupMemberActivity.launch(this,mId);
		}else if(id == saveButton.getId()){
			// Saves mId as a Group; the outcome returns as GC_AddAddressBooks in onEventRunEnd.
			mEventManager.pushEventEx(EventCode.GC_AddAddressBooks, this,mId,Group.class.getName());
			showProgressDialog();
		}else if(id == sendButton.getId()){
			GroupChatActivity.launch(this, mId, mName);
		}
	}
	
	private void setSaveButton(){
		// An id already in the address book starts with the disabled, saved-look button.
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
			// setEnabled(false) alone stops clicks, so the listener set by the enabled branch
			// stays attached.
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
			// Normal mode passes the user to the base class's handleUserItemClick; join mode opens
			// that user's detail screen directly.
			if(TextUtils.isEmpty(join)){
				handleUserItemClick(u.getId(), u.getName());
			}else{
				DetailUserActivity.launch(DetailGroupActivity.this, u.getId());
			}
		}
	}
 	
	private boolean isInAddressBooks(String id){
		// a saved group is read back as a discussion
		return GCApplication.isInAddressBooks(id, Discussion.class.getName());
	}
	
}
