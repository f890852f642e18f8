/*
 * Runs a group chat screen on top of the shared chat base. It tracks whether the local user still
 * belongs to the group, and shows or hides the chat-info and post controls to match. It turns a
 * typed '@' or a long-pressed avatar into a member mention, and sends any content passed in the
 * launch intent once the screen resumes. Membership is checked on a background thread at creation,
 * and again after a successful IM login while mNotifyConnection is set. onEventRunEnd handles the
 * result: it sets mCanSend, updates the controls and asks for group info to rebuild the title.
 * mFocusIndex is shared by the text watcher, the focus callback and onActivityResult, and it
 * decides where a picked member's name is inserted.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.XMessage;
import com.garbenor.view.XChatEditView;

public class GroupChatActivity extends BaseChatActivity implements XChatEditView.OnEditFocusListener{
    /**
     * Title-bar info button. Its visibility also acts as the membership flag that
     * onWarningViewClicked checks.
     */
    private View mViewTitleRight;
    ImageButton imPost;
    TextView tvPost;
    EditText mEditText;
    /**
     * Cursor position before the latest edit. It is used to spot a single inserted character and
     * to place a member name chosen from the picker.
     */
    int mFocusIndex = 0;
    /**
     * Request code that onActivityResult must match before it inserts a picked member name.
     */
    protected int mRequestCodeSelectAtUser = 10086;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mViewTitleRight = addImageButtonInTitleRight(R.drawable.select_chatinfo);
        // Starts hidden, so the info button appears only after a membership check succeeds or an
        // invite event arrives.
        mViewTitleRight.setVisibility(View.GONE);
         
        // Each registered code is handled in onEventRunEnd.
        addAndManageEventListener(EventCode.IM_IsSelfInGroup);
        addAndManageEventListener(EventCode.IM_ExitGroup);
        addAndManageEventListener(EventCode.IM_ExitToDismissGroup);
        addAndManageEventListener(EventCode.IM_DismissGroup);
        addAndManageEventListener(EventCode.IM_SelfKickedDiscussion);
        addAndManageEventListener(EventCode.IM_SelfInvitedDiscussion);
        addAndManageEventListener(EventCode.IM_ChangeGroupName);
        addAndManageEventListener(EventCode.IM_GetGroupInfo);
        addAndManageEventListener(EventCode.ISSUE_SUCEED_FROMGROUP);
        
        // Runs the membership check off the main thread. Its IM_IsSelfInGroup outcome is handled
        // in onEventRunEnd.
        new Thread(){
            @Override
            public void run() {
                mEventManager.runEvent(EventCode.IM_IsSelfInGroup, mId);
            };
        }.start();
        mEditView = (XChatEditView) findViewById(R.id.chatEditView);
        mEditText = (EditText) findViewById(R.id.etTalk);
        
        mEditView.setOnEditFocusListener(this);
        mEditText.addTextChangedListener(createTextWatcher());
        ImageButton im = (ImageButton) findViewById(R.id.btnWish);
        TextView tv = (TextView) findViewById(R.id.tv_wish);
        ImageButton imNotify = (ImageButton) findViewById(R.id.btnNotify);
        TextView tvNotify = (TextView) findViewById(R.id.tv_notify);
        ImageButton imExercise = (ImageButton) findViewById(R.id.btnExercise);
        TextView tvExercise = (TextView) findViewById(R.id.tvExercise);
        imPost = (ImageButton) findViewById(R.id.btnPost);
        tvPost = (TextView) findViewById(R.id.tvPost);
        // Shows the exercise and notify entries in the input panel and hides the wish entry for
        // group chats.
        imExercise.setVisibility(View.VISIBLE);
        tvExercise.setVisibility(View.VISIBLE);
        imNotify.setVisibility(View.VISIBLE);
        tvNotify.setVisibility(View.VISIBLE);
        im.setVisibility(View.GONE);
        tv.setVisibility(View.GONE);
        imExercise.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exercise page gets the local user id, Base64-encoded, as its token query
                // value.
                SportActivity.launch(GroupChatActivity.this, getString(R.string.exercise), GCApplication.getAsUrlPrefix()
                        + "WebApp/sportsPunchAction_userPunchPage.do?token=" + Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT));
            }
        });
        imPost.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MomentActivity.launch(GroupChatActivity.this, mId, mName);
            }
        });
    }

	private TextWatcher createTextWatcher() {
		return new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	// When a range is selected, the edit replaces it, so its length is measured from
            	// the selection start rather than from the last cursor.
            	if(mEditText.getSelectionEnd() > mEditText.getSelectionStart()){
            		mFocusIndex = mEditText.getSelectionStart();
            	}
            }

            public void afterTextChanged(Editable s) {
            	// A single typed '@' opens the member picker
            	if(mEditText.getSelectionStart() - mFocusIndex == 1){
        			char at = s.charAt(mFocusIndex);
        			if(at == '@'){
        				GroupMemberActivity.launchForResult(GroupChatActivity.this, mId);
        			}
        		}
            	// Reset after every edit so the next change is measured from the new cursor.
            	mFocusIndex = mEditText.getSelectionStart();
            }

        };
	}
    @Override
	public String getMid() {

		return mId;
	}
    @Override
	public String getName() {

		return mName;
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	@Override
	protected void onResume() {
		// The launch intent acts as a one-shot send request, filled in by launchIntransit.
		Intent intent = getIntent();
		if (intent != null) {
			String content = intent.getStringExtra("content");
			String title = intent.getStringExtra("title");
			String description = intent.getStringExtra("description");
			String appUrl = intent.getStringExtra("appUrl");
			String thumb = intent.getStringExtra("thumb");
			String sourceid = intent.getStringExtra("sourceid");
			String source = intent.getStringExtra("source");
			String from = intent.getStringExtra("from");
			String memo = intent.getStringExtra("memo");
			String appId = intent.getStringExtra("appid");
			// Type defaults to 0. Content with type 0 skips the typed branches and is sent as a
			// photo by the last branch.
			int msgType = intent.getIntExtra("type", 0);
			boolean isFromSelf = intent.getBooleanExtra("bool", false);
			// Types 1, 2 and 3 send text, voice or photo; 7, 8, 9 and 15 send an information card.
			// Any other nonzero type sends nothing.
			if (content != null && msgType != 0) {
				if (msgType == 1)
					onSendText(content);
				else if (msgType == 2)
					onSendVoice(content);
				else if (msgType == 3) {
					if (isFromSelf) {
						sendPhoto(content, null);
					} else {
						sendPhoto(content, null);
					}
				} else if (msgType == 9
						|| msgType == 8
						|| msgType == 7
						|| msgType == 15) {
					// When source is null or empty, the from value fills the source argument of
					// onSendInformation. In both paths an appid of "posts" or "news" replaces
					// sourceid with that word.
					if (source == null || source.equals("")) {
						if (!TextUtils.isEmpty(appId)) {
							if (appId.equals("posts")) {
								sourceid = "posts";
							} else if (appId.equals("news")) {
								sourceid = "news";
							}
						}
						onSendInformation(title, description, appUrl, thumb,
								sourceid, from, memo);
					} else {
						if (!TextUtils.isEmpty(appId)) {
							if (appId.equals("posts")) {
								sourceid = "posts";
							} else if (appId.equals("news")) {
								sourceid = "news";
							}
						}
						onSendInformation(title, description, appUrl, thumb,
								sourceid, source, memo);
					}
				}

			} else if (content != null) {
				sendPhoto(content, null);
			}
		}
		// Clearing the intent stops a later resume from sending the same content again.
		setIntent(null);
		super.onResume();
	}
    
    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
        super.onInitAttribute(attribute);
        attribute.mAddBackButton = true;
        // The title starts as mName; group info events later replace it with the name plus member
        // count.
        attribute.mTitleText = mName;
    }
	
	/**
	 * A null name becomes an empty string. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in
	 * the task and clears the activities above it.
	 */
	public static void launch(Activity act,String strId,String strName){
		Intent it = new Intent();
		it.setClass(act, GroupChatActivity.class);
		it.putExtra("id",strId);
		it.putExtra("name", strName == null ? "" : strName);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		act.startActivity(it);
	}
	/**
	 * The extra keys written here must match the ones onResume reads, including "bool" and
	 * "appid".
	 */
	public static void launchIntransit(Activity act,String strUserId,String strUserName,String content,int type,boolean bool,String title,String description,String appUrl,String thumb,String sourceid,String source,String from,String memo,String appId){
		Intent it = new Intent();
		it.setClass(act, GroupChatActivity.class);
		it.putExtra("id",strUserId);
		it.putExtra("name", strUserName == null ? "" : strUserName);
		it.putExtra("content", content);
		it.putExtra("type", type);
		it.putExtra("bool", bool);
		it.putExtra("title", title);
		it.putExtra("description", description);
		it.putExtra("appUrl", appUrl);
		it.putExtra("thumb", thumb);
		it.putExtra("sourceid", sourceid);
		it.putExtra("source", source);
		it.putExtra("from", from);
		it.putExtra("memo", memo);
		it.putExtra("appid", appId);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		act.startActivity(it);
	}
	
    @Override
    protected void onInitMessage(XMessage msg) {
        super.onInitMessage(msg);
        // Marks each outgoing message as a group message, with from type 2 to match getFromType,
        // plus this group's id and name.
        msg.setFromType(2);
        msg.setGroupId(mId);
        msg.setGroupName(mName);
    }
	@Override
	protected int getFromType() {
		return 2;
	}
	@Override
    protected void onTitleRightButtonClicked(View v){
    	GroupChatInfoActivity.launch(this, mId, mName);
    }
	@Override
	public boolean onViewLongClicked(XMessage msg, int nViewId) {
		// Only the avatar of another, identified user triggers a mention. Other long-clicks go to
		// the base handler. True is returned in both cases.
		if(nViewId == R.id.ivAvatar
				&& TextUtils.isEmpty(msg.getUserId()) == false
				&& msg.getUserId().equals(GCApplication.getLocalUser()) == false){
			// Keeps the first name recorded for a user id; later long-presses do not overwrite it.
			if(atUserIdToName.containsKey(msg.getUserId()) == false){
				atUserIdToName.put(msg.getUserId(), msg.getUserName());
			}
			mEditText.getText().append("@" + msg.getUserName() + " ");
			// If the text input is hidden, clicking the switch button brings it up; otherwise the
			// edit text is focused directly.
			if(findViewById(R.id.viewInput).getVisibility() != View.VISIBLE){
				findViewById(R.id.btnSwitch).performClick();
			}else{
				mEditText.requestFocus();
				mEditText.performClick();
			}
		}else{
			super.onViewLongClicked(msg, nViewId);
		}
		return true;
	}
    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        int nEventCode = event.getEventCode();
        // A successful exit or dismiss stops sending. The controls are hidden only when the
        // event's first parameter is this group's id.
        if(nEventCode == EventCode.IM_ExitGroup || nEventCode == EventCode.IM_DismissGroup){
        	if(event.isSuccess()){
        		mCanSend = false;
        		setTitleRightFalse(event);
        	}
        }else if(nEventCode == EventCode.IM_ExitToDismissGroup){
        	setTitleRightFalse(event);
        }else if(nEventCode == EventCode.IM_IsSelfInGroup){
        	String strGroupId = (String) event.getParamAtIndex(0);
        	if(mId.equals(strGroupId)){
        		// Membership enables sending and fetches group info for the title. Either way, the
        		// info and post controls follow the result.
        		if(event.isSuccess()){
        			mCanSend = true;
        			mEventManager.pushEventEx(EventCode.IM_GetGroupInfo, this, mId);
        		}
        		updateViewTitleRight(event.isSuccess());
        		updateViewAddMoment(event.isSuccess());
        	}
        }else if(nEventCode == EventCode.IM_SelfKickedDiscussion){
        	setTitleRightFalse(event);
        }else if(nEventCode == EventCode.IM_SelfInvitedDiscussion){
        	String strGroupId = (String) event.getParamAtIndex(0);
        	if(mId.equals(strGroupId)){
        		updateViewTitleRight(true);
        		updateViewAddMoment(true);
        	}
        }else if(nEventCode == EventCode.IM_ChangeGroupName){
        	if(event.isSuccess()){
            	String strGroupId = (String) event.getParamAtIndex(0);
            	if(mId.equals(strGroupId)){
            		mName = (String) event.getParamAtIndex(1);
            		mTextViewTitle.setText((String) event.getParamAtIndex(1));
            	}
        	}
        }else if(nEventCode == EventCode.IM_GetGroupInfo){
        	if(event.isSuccess()){
        		String strGroupId = (String) event.getParamAtIndex(0);
            	if(mId.equals(strGroupId)){
            		Group g = (Group) event.getReturnParamAtIndex(0);
            		mName = g.getName();
            		mTextViewTitle.setText(g.getName() + "(" + g.getTotalCount() + getString(R.string.people)+ ")");
            		RecentChatManager.getInstance().changeName(mId, g.getName());
            	}
        	}
        }else if(nEventCode == EventCode.ISSUE_SUCEED_FROMGROUP){
        	mToastManager.show(R.string.issue_moment_suceed);
        }
        
        // After the IM connection is re-established, membership is checked again on a background
        // thread.
        if(mNotifyConnection && nEventCode == EventCode.IM_Login && GCApplication.isIMConnectionSuccess()){
        	new Thread(){
                @Override
                public void run() {
                    mEventManager.runEvent(EventCode.IM_IsSelfInGroup, mId);
                };
            }.start();
        }
    }
    
    /**
     * Hides the member-only controls only when the event's first parameter is this group's id.
     */
    private void setTitleRightFalse(Event event){
    	String strGroupId = (String) event.getParamAtIndex(0);
    	if(mId.equals(strGroupId)){
    		updateViewTitleRight(false);
    		updateViewAddMoment(false);
    	}
    }
    
    protected void updateViewTitleRight(boolean bSelfInDiscussion){
    	mViewTitleRight.setVisibility(bSelfInDiscussion ? View.VISIBLE : View.GONE);
    }
    
    protected void updateViewAddMoment(boolean bSelfInDiscussion){
    	imPost.setVisibility(bSelfInDiscussion ? View.VISIBLE : View.GONE);
    	tvPost.setVisibility(bSelfInDiscussion ? View.VISIBLE : View.GONE);
    }
    
    
    @Override
    protected void onWarningViewClicked(XMessage msg){
    	// Warning views respond only while the info button is visible, that is, while the user
    	// counts as a member.
    	if(mViewTitleRight.getVisibility() == View.VISIBLE){
    		super.onWarningViewClicked(msg);
    	}
    }
    
    @Override
    public void onFocusCheck(int start) {
    	// XChatEditView reports a focus position, which becomes the insertion point for the next
    	// picked member.
    	mFocusIndex = start;
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked member is stored with an '@'-prefixed name, unless the id is already in the
		// map.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == mRequestCodeSelectAtUser){
				String userId = data.getStringExtra("userId");
				String userName = "@" + data.getStringExtra("userName");
				if(!atUserIdToName.containsKey(userId)){
					atUserIdToName.put(userId, userName);
				}
				
				// Inserts at mFocusIndex, which afterTextChanged moved past the typed '@'.
				// Example: typing '@' at index 3 of "hi " sets it to 4, and picking "Ann" gives
				// "hi @Ann ".
				mEditText.getEditableText().insert(mFocusIndex, data.getStringExtra("userName") + " ");
			}
		}
	}
}
