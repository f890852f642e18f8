/*
 * Shows one contact's profile card and lets the user dial, text or email the contact, open the
 * large avatar, start a chat, or add or remove the contact from the address book with a slide
 * switch. onCreate reads the id and an optional contact-request object, binds the views, starts a
 * background lookup of the member number, and registers for six event codes. It then paints any
 * locally cached card and always asks the event manager for a fresh one behind a progress dialog.
 * Results come back in onEventRunEnd, which repaints through updateVCardUI or sets the switch,
 * while the member number reaches the screen on the main thread through handler. The flag field
 * selects which button layout updateVCardUI applies.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.WhitelistValidate;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.HttpUtils;
import com.garbenor.view.SlideSwitchView;

import org.json.JSONObject;

public class DetailUserActivity extends GCBaseActivity  implements SlideSwitchView.OnSwitchChangedListener,View.OnClickListener{
	private ImageView avatarImageView = null;
	private TextView nameTextView = null;
	private TextView departTextView = null;
	private TextView tv_expandDepart = null;
	private TextView dutyTextView = null;
	private TextView descriptionTextView = null;
	private TextView descriptionTextViewSex	= null;
	private TextView cellPhoneTextView = null;
	private TextView tv_member_number = null;
	private ImageView cellPhoneImageView = null;
	private ImageView smsImageView = null;
	private TextView tellPhoneTextView = null;
	private ImageView tellPhoneImageView = null;
	private TextView emailTextView = null;
	private TextView validate_content = null;
	private ImageView emailImageView = null;
	private LinearLayout llValidateContent = null;
	private LinearLayout llExpandDepart = null;
	private ImageButton expandImageButton = null;
	private SlideSwitchView mSlideSwitchViewSaveOrCancel;
	private Button sendButton = null;
	private String mId = null;
	/**
	 * 0 for a plain profile view; onCreate sets it to 4 when a contact request is passed, and
	 * buttonVisable(4) then hides the chat button and shows the request reason.
	 */
	private int flag = 0;
	GoComVCard vcard = null;
	private String mValidateContent;
	private String user;
	/**
	 * Values for msg.what, posted from the member-number thread to handler.
	 */
	public final static int SUCCESS = 3; // 成功
	public final static int ERROR = 4;	//错误	
	@Override
	public void onClick(View v) {
		// Matches against the ids of the bound views, so every view tested here must already be
		// found in initControl before any click arrives.
		int ID = v.getId();
		if(ID ==  cellPhoneImageView.getId()){
			call(cellPhoneTextView.getText().toString());
		}else if(ID == smsImageView.getId()){
			sendSms(cellPhoneTextView.getText().toString());
		}else if(ID == tellPhoneImageView.getId()){
			call(tellPhoneTextView.getText().toString());
		} else if (ID == emailImageView.getId()) {
			sendEmail(emailTextView.getText().toString());
		}else if(ID == avatarImageView.getId()){
			BigAvatarActivity.launch(this, mId);
		}else if(ID == expandImageButton.getId()){
			// Toggles the full department path on each tap and swaps the arrow icon to match the
			// new state.
			if (llExpandDepart.isShown()) {
				expandImageButton.setImageResource(R.drawable.expend_epart);
				llExpandDepart.setVisibility(View.GONE);
			} else {
				expandImageButton.setImageResource(R.drawable.dis_expend_epart);
				llExpandDepart.setVisibility(View.VISIBLE);
			}
		} else if (ID == sendButton.getId()) {
			// Chatting with oneself is refused with a toast instead of opening the chat screen.
			if (GCApplication.isLocalUser(mId)) {
				mToastManager.show(R.string.toast_cannot_chat_with_self);
			} else {
				SingleChatActivity.launch(this, mId, nameTextView.getText()
						.toString());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		// Opened with a contact request: the card shows its reason (validation mode).
		WhitelistValidate buddy = (WhitelistValidate) getIntent().getSerializableExtra("buddy");
		if (buddy != null) {
			flag = 4;
			mValidateContent = buddy.getReason();
		}
		// Must run before everything below, because the avatar, the switch and updateVCardUI all
		// use the views bound here.
		initControl();
		getInnerCodeAndFax();
		addAndManageEventListener(EventCode.IM_LoadVCard);
		addAndManageEventListener(EventCode.GC_DownloadAvatar);
		addAndManageEventListener(EventCode.GC_AddressBooksChanged);
		addAndManageEventListener(EventCode.GC_WhitelistApprove);
		addAndManageEventListener(EventCode.GC_RequestWhitelist);
		addAndManageEventListener(EventCode.GC_DeleteAddressBooks);
		// Shows the locally stored avatar right away; a later GC_DownloadAvatar result for this
		// same id replaces it.
		avatarImageView.setImageBitmap(
				GCUserBaseInfoProvider.getInstance().loadAvatar(mId,true));
		// vcard 未配置时
		if(GCApplication.isIMConnectionSuccess()){
			if (vcard != null) {
				vcard = VCardProvider.getInstance().loadVCardAllways(mId);
			}
		}else {
			// 无网络或未登录时从本地加载
			if (vcard == null) {
				vcard = VCardProvider.getInstance().loadVCard(mId);
			}
		}
		
		// With no cached card the switch starts unchecked; the fresh card requested below fills in
		// the view when IM_LoadVCard ends.
		if (vcard != null) {
			updateVCardUI(vcard);
		} else {
			mSlideSwitchViewSaveOrCancel.setChecked(false);
		}
		// Dismissed in onEventRunEnd when the first result of any registered event arrives, not
		// only the card load.
		showProgressDialog();
		mEventManager.pushEvent(EventCode.IM_LoadVCard, mId);
	}



	/**
	 * Created on the activity's thread, so the worker in getInnerCodeAndFax can hand the member
	 * number here and views are touched only on the main thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SUCCESS:
				String number = (String) msg.obj;
				// An empty number leaves the label hidden.
				if(!TextUtils.isEmpty(number)){
					tv_member_number.setVisibility(View.VISIBLE);
					tv_member_number.setText("(委员号:"+number+")");
				}
				break ;
			case ERROR:
				mToastManager.show("网络异常，请稍后重试");
				break;
			}
		}
	};
	/*
	 * 后台获取委员号并通过handler显示
	 */
	private void getInnerCodeAndFax(){
		new Thread(new Runnable() {
		
			@Override
			public void run() {
				// The id is Base64-encoded into the token parameter; Base64.DEFAULT ends its
				// output with a newline, which the next line strips so the URL stays on one line.
				String url = "http://"+GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/settings/getExtension?token="+Base64.encodeToString(mId.getBytes(), Base64.DEFAULT);
				url = url.replace("\n", "");
				try {
					String body = HttpUtils.doGetString(url);
					// The reply is expected as {"success":"true","result":{"no":...}}; any other
					// success value posts ERROR, which shows the network toast.
					JSONObject jb = new JSONObject(body);
					String success = jb.optString("success");
					Message msg = handler.obtainMessage();
					if("true".equals(success)){
						JSONObject jbResult = jb.optJSONObject("result");
						String number = jbResult.optString("no");
						msg.what = SUCCESS;
						msg.obj = number;
					}else{
						msg.what = ERROR;
					}
					handler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start() ;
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

	/**
	 * CLEAR_TOP closes any activities above an existing instance of this screen in the task.
	 */
	public static void launch(Activity activity, String id) {
		Intent it = new Intent(activity, DetailUserActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("id", id);
		activity.startActivity(it);
	}
	/**
	 * Passing a request object puts the card in request mode (flag 4) when onCreate runs.
	 */
	public static void launch(Activity activity, WhitelistValidate buddy,String id) {
		Intent it = new Intent(activity, DetailUserActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("buddy", buddy);
		it.putExtra("id", id);
		activity.startActivity(it);
	}
	private void initControl() {
		avatarImageView = (ImageView) findViewById(R.id.detaildepartmember_avatar);
		nameTextView = (TextView) findViewById(R.id.detaildepartmember_name);
		departTextView = (TextView) findViewById(R.id.tvDepart);
		dutyTextView = (TextView) findViewById(R.id.detaildepartmember_textviewduty);
		descriptionTextView = (TextView) findViewById(R.id.detaildepartmember_textviewdescription);
		descriptionTextViewSex = (TextView) findViewById(R.id.detaildepartmember_textviewsex);
		cellPhoneTextView = (TextView) findViewById(R.id.detaildepartmember_textviewcellphone);
		cellPhoneImageView = (ImageView) findViewById(R.id.detaildepartmember_imageviewcellphone);
		smsImageView = (ImageView) findViewById(R.id.detaildepartmember_imageviewesms);
		tellPhoneTextView = (TextView) findViewById(R.id.detaildepartmember_textviewtellphone);
		tellPhoneImageView = (ImageView) findViewById(R.id.detaildepartmember_imageviewtellphone);
		emailTextView = (TextView) findViewById(R.id.detaildepartmember_textviewemail);
		validate_content = (TextView) findViewById(R.id.validate_content);
		emailImageView = (ImageView) findViewById(R.id.detaildepartmember_imageviewemail);
		llValidateContent = (LinearLayout) findViewById(R.id.ll_validateContent);
		llExpandDepart = (LinearLayout) findViewById(R.id.ll_expandDepart);
		tv_expandDepart = (TextView) findViewById(R.id.tv_expandDepart);
		mSlideSwitchViewSaveOrCancel = (SlideSwitchView) findViewById(R.id.mSlideSwitchViewSaveOrCancel);
		sendButton = (Button) findViewById(R.id.detaildepartmember_send);
		expandImageButton = (ImageButton) findViewById(R.id.ib_expandDepart);
		tv_member_number = (TextView) findViewById(R.id.tv_member_number);
		cellPhoneImageView.setOnClickListener(this);
		smsImageView.setOnClickListener(this);
		tellPhoneImageView.setOnClickListener(this);
		emailImageView.setOnClickListener(this);
		mSlideSwitchViewSaveOrCancel.setOnChangeListener(this);
		sendButton.setOnClickListener(this);
		avatarImageView.setOnClickListener(this);
		expandImageButton.setOnClickListener(this);
	}

	/**
	 * 呼叫电话号码
	 * 
	 * @param phone
	 */
	private void call(String phone) {
		Uri uri = Uri.parse("tel:" + phone);
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(it);
	}

	private void sendSms(String sms) {
		Uri uri = Uri.parse("smsto:" + sms);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		startActivity(it);
	}

	/** 调用系统发送邮件的功能 */
	private void sendEmail(String address) {
		String content = "mailto:" + address;
		// ACTION_SENDTO with a mailto: URI lets only email apps answer, and the chooser lets the
		// user pick one.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse(content));
		startActivity(Intent.createChooser(intent, "Send email tips"));
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		user = (String) event.getParamAtIndex(0);
		dismissProgressDialog();
		int code = event.getEventCode();
		if (code == EventCode.IM_LoadVCard) {
			String id = (String) event.getParamAtIndex(0);
			// The same event code also delivers cards for other users, so only results for this
			// screen's id are applied.
			if (mId.equals(id)) {
				if (event.isSuccess()) {
					vcard = (GoComVCard) event.getReturnParamAtIndex(0);
					if (vcard != null) {
						updateVCardUI(vcard);
					}
				}
			}
		}else if(code == EventCode.GC_RequestWhitelist){
			// A whitelist request or an address book change repaints from the last card, so the
			// switch reflects current membership.
			if (vcard != null) {
				updateVCardUI(vcard);
			}
		}else if(code == EventCode.GC_AddressBooksChanged){
			if (vcard != null) {
				updateVCardUI(vcard);
			}
		}else if (code == EventCode.GC_AddAddressBooks) {
			if (event.isSuccess()) {
				// The switch is set from the outcome, so a failed add flips the user's toggle back
				// off.
				mSlideSwitchViewSaveOrCancel.setChecked(true);
				mToastManager.show(R.string.save_success);
			} else {
				mSlideSwitchViewSaveOrCancel.setChecked(false);
				mToastManager.show(R.string.save_fail);
				// A user who approves contacts first gets a request instead.
				if ("needapprove".equals(event.getFailMessage())) {
					WhitelistRequestActivity.launch(this, mId);
				}
			}
		} else if (code == EventCode.GC_DeleteAddressBooks) {
			if (event.isSuccess()) {
				mSlideSwitchViewSaveOrCancel.setChecked(false);
				mToastManager.show(R.string.cancelsave_success);
			} else {
				mSlideSwitchViewSaveOrCancel.setChecked(true);
				mToastManager.show(R.string.cancelsave_fail);
			}
		} else if (code == EventCode.GC_DownloadAvatar) {
			if (event.isSuccess()) {
				String imUser = (String) event.getParamAtIndex(0);
				if (mId.equals(imUser)) {
					avatarImageView
							.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(imUser));
				}
			}
		}
	}

	/**
	 * 更新信息资料
	 * @param vcard
	 */
	private void updateVCardUI(GoComVCard vcard) {
		// A null card only unchecks the switch and leaves all texts as they were.
		if (vcard == null) {
			mSlideSwitchViewSaveOrCancel.setChecked(false);
			return;
		}
		// Request mode takes precedence over membership; otherwise membership picks layout 1
		// (switch on) or 3 (switch off), both with the chat button visible.
		if (flag == 4) {
			buttonVisable(4);
		} else {
			if (isInAddressBooks(mId)) {
				buttonVisable(1);
			} else {
				buttonVisable(3);
			}
		}
		nameTextView.setText(vcard.mUsername);
		departTextView.setText(vcard.mDepart);

		descriptionTextView.setText(vcard.mSign);
		//性别
		String gender = "";
		// A null or "0" gender gives the secrecy text, "1" the male text, and any other value the
		// female text.
		if ((vcard.mGender == null) || vcard.mGender.equals("0")) {
			gender = getResources().getString(R.string.setup_secrecy);
		} else if (vcard.mGender.equals("1")) {
			gender =getResources().getString(R.string.setup_man);
		} else {
			gender = getResources().getString(R.string.setup_woman);
		}
		//是否公开
		if(vcard.mIsopen!=null){
			((LinearLayout)findViewById(R.id.ll_cellphone)).setVisibility(vcard.mIsopen.equals("true")?View.VISIBLE:View.GONE);
			((LinearLayout)findViewById(R.id.ll_email)).setVisibility(vcard.mIsopen.equals("true")?View.VISIBLE:View.GONE);
		}
	
		//设置性别
		descriptionTextViewSex.setText(gender);
		dutyTextView.setText(vcard.mDuty);
		cellPhoneTextView.setText(vcard.mMobile);
		tellPhoneTextView.setText(vcard.mCPhone);
		emailTextView.setText(vcard.mEmail);
		tv_expandDepart.setText(vcard.mFullPath==null?"":vcard.mFullPath);
		
		// Reads back the text just set, so an empty field hides its action icons; INVISIBLE rather
		// than GONE keeps the row's layout space.
		if (cellPhoneTextView.getText().length() != 0) {
			cellPhoneImageView.setVisibility(View.VISIBLE);
			smsImageView.setVisibility(View.VISIBLE);
		} else {
			cellPhoneImageView.setVisibility(View.INVISIBLE);
			smsImageView.setVisibility(View.INVISIBLE);
		}
		if (tellPhoneTextView.getText().length() != 0) {
			tellPhoneImageView.setVisibility(View.VISIBLE);
		} else {
			tellPhoneImageView.setVisibility(View.INVISIBLE);
		}
		if (emailTextView.getText().length() != 0) {
			emailImageView.setVisibility(View.VISIBLE);
		} else {
			emailImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 1 means in the address book, 3 means not in it, and 4 means request mode showing the reason;
	 * any other value unchecks the switch and hides the chat button.
	 */
	private void buttonVisable(int flag) {
		switch (flag) {
		case 1:
			mSlideSwitchViewSaveOrCancel.setChecked(true);
			sendButton.setVisibility(View.VISIBLE);
			break;
		case 3:
			mSlideSwitchViewSaveOrCancel.setChecked(false);
			sendButton.setVisibility(View.VISIBLE);
			break;
		case 4:
			mSlideSwitchViewSaveOrCancel.setChecked(false);
			sendButton.setVisibility(View.GONE);
			llValidateContent.setVisibility(View.VISIBLE);
			validate_content.setText(mValidateContent);
			break;
		default:
			mSlideSwitchViewSaveOrCancel.setChecked(false);
			sendButton.setVisibility(View.GONE);
			break;
		}
	}

	private boolean isInAddressBooks(String id) {
		// Membership is looked up by id and the User class name, the same type string sent with
		// the add and delete events.
		return GCApplication.isInAddressBooks(id, User.class.getName());
	}

	@Override
	public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
		switch (switchView.getId()) {
		case R.id.mSlideSwitchViewSaveOrCancel:
			if (isChecked) {
				// Adding oneself is refused with a toast, and the switch is turned back off before
				// any event is pushed.
				if(GCApplication.isLocalUser(mId)){
					mToastManager.show(R.string.toast_cannot_add_self_adb);
					switchView.setChecked(false);
					return;
				}
				mEventManager.pushEventEx(EventCode.GC_AddAddressBooks, this,
						mId, User.class.getName());
			} else {
				mEventManager.pushEvent(EventCode.GC_DeleteAddressBooks, mId,
						User.class.getName());
			}
			break;
		}
	}
}
