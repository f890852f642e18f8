/*
 * Lets the local user edit the email address on their own vCard. The card is taken from the
 * launching intent or requested with IM_LoadVCard; a loaded card is stored, but its address is not
 * copied into the field. Saving, from the title button or the keyboard action, first checks the
 * text with isEmail, then writes it into the card and pushes IM_SaveVCard. onEventRunEnd toasts
 * the result and dismisses the progress dialog without closing the screen.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.zx.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailActivity extends GCBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener{
	
	private EditText emailEditText = null;
	private ImageView emailclearImageView = null;
	private GoComVCard ownGoComVCard = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initControl();
		addAndManageEventListener(EventCode.IM_SaveVCard);// 保存该个人名片
		addAndManageEventListener(EventCode.IM_LoadVCard);// 获取该个人名片
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.setup_email;
		attribute.mAddBackButton = true;
	}
	
	public static void launch(Activity activity,GoComVCard gocomvcard) {
		Intent intent = new Intent(activity, EmailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("GoComVCard", gocomvcard);
		activity.startActivity(intent);
	}
	
	private void initControl() {
		ownGoComVCard = (GoComVCard)getIntent().getSerializableExtra("GoComVCard");
		emailclearImageView = (ImageView)findViewById(R.id.emailClear);
		emailclearImageView.setOnClickListener(this);
		emailEditText = (EditText)findViewById(R.id.emailEdit);
		if(ownGoComVCard!=null){
			emailEditText.setText(ownGoComVCard.mEmail);
		}else{
			mEventManager.pushEvent(EventCode.IM_LoadVCard, GCApplication.getLocalUser());// 获取个人信息
			showProgressDialog();
		}
		emailEditText.setOnEditorActionListener(this);
		addButtonInTitleRight(R.string.name_save);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		onSaveEmail();
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == emailclearImageView.getId()){
			// Clears only the field; the card keeps its address until a save.
			emailEditText.setText(null);
		}
		
	}
	
	
	private void onSaveEmail(){
		// Text that fails the check stops here with a toast, and neither the card nor any event is
		// touched.
		if (isEmail(emailEditText.getText().toString())) {
			if (null != ownGoComVCard) {
				ownGoComVCard.mEmail = emailEditText.getText().toString();
				AndroidEventManager.getInstance().pushEvent(
						EventCode.IM_SaveVCard, ownGoComVCard);
				showProgressDialog();
			}else {
				mToastManager.show(R.string.email_faile);
				finish();
			}
		} else {
			mToastManager.show(R.string.email_changefail);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		onSaveEmail();
		// Returning false lets the editor's own handling for the action still run after the save
		// attempt.
		return false;
	}
	public boolean isEmail(String strEmail) {
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}" +
        "\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.IM_SaveVCard) {
			// A successful save only toasts; the screen stays open for further edits.
			if(event.isSuccess()){
				mToastManager.show(R.string.email_savesuccess);
			}else{
				mToastManager.show(R.string.email_savefail);
			}
			dismissProgressDialog();
		} else if (code == EventCode.IM_LoadVCard) {
			if(event.isSuccess()){
				ownGoComVCard = (GoComVCard)event.getReturnParamAtIndex(0);
			}
			dismissProgressDialog();
		}
		
	}
	

}
