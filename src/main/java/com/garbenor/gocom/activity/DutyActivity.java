/*
 * Lets the local user edit the duty text on their own vCard and save it. The card comes from the
 * launching intent or, when absent, is requested with an IM_LoadVCard event while a progress
 * dialog shows. A counter beside the field shows how many of num characters remain and updates on
 * every edit. Saving, from the title button or the keyboard action, copies the text into the card
 * and pushes IM_SaveVCard. onEventRunEnd then toasts the outcome, closes the screen only on
 * success, and dismisses the dialog.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.zx.R;

public class DutyActivity extends GCBaseActivity implements TextView.OnEditorActionListener {
	private EditText signEditText = null;
	private TextView countTextView = null;
	/**
	 * Budget the counter counts down from: 12 typed characters show 38.
	 */
	int num = 50;
	private GoComVCard ownGoComVCard = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first because it binds both views and reads the card that the check below depends
		// on.
		initControl();
		addButtonInTitleRight(R.string.save);
		// the card is loaded asynchronously when it was not passed in
		if (ownGoComVCard != null && ownGoComVCard.mDuty != null) {
			signEditText.setText(ownGoComVCard.mDuty);
			// The starting count is set here because the watcher is added only below, so the
			// setText in initControl did not trigger it.
			countTextView.setText(""+(num-ownGoComVCard.mDuty.length()));
		}
		addAndManageEventListener(EventCode.IM_SaveVCard);
		addAndManageEventListener(EventCode.IM_LoadVCard);
		// A card loaded later through onEventRunEnd is set into the field after this watcher
		// exists, so its count updates through here.
		signEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				int number = num-s.length();
				countTextView.setText(""+number);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.setup_department;
		attribute.mAddBackButton = true;
	}
	
	public static void launch(Activity activity,GoComVCard gocomvcard) {
		Intent intent = new Intent(activity, DutyActivity.class);
		// With CLEAR_TOP, an instance already in the task is brought forward and the activities
		// above it are closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("GoComVCard", gocomvcard);
		activity.startActivity(intent);
	}
	
	private void initControl() {
		signEditText = (EditText)findViewById(R.id.signEdit);
		countTextView = (TextView) findViewById(R.id.count_tv);
		ownGoComVCard = (GoComVCard)getIntent().getSerializableExtra("GoComVCard");
		if(ownGoComVCard!=null){
			signEditText.setText(ownGoComVCard.mDuty);
		}else{
			mEventManager.pushEvent(EventCode.IM_LoadVCard, GCApplication.getLocalUser());
			showProgressDialog();
		}
		signEditText.setOnEditorActionListener(this);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		showProgressDialog();
		onSaveDuty();
	}
	
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.IM_SaveVCard) {
			// Only a successful save closes the screen; on failure the edited text stays so the
			// user can retry.
			if(event.isSuccess()){
				mToastManager.show(R.string.duty_dutySuccess);
				finish();
			}else{
				mToastManager.show(R.string.duty_dutyFail);
			}
			dismissProgressDialog();
		} else if (code == EventCode.IM_LoadVCard) {
			if(event.isSuccess()){
				// On failure the card stays null, and a later save shows cellphone_fail and closes
				// the screen. The loaded card is stored and fills the text field.
				ownGoComVCard = (GoComVCard)event.getReturnParamAtIndex(0);
				signEditText.setText(ownGoComVCard.mDuty);
			}
			dismissProgressDialog();
		}
		
	}
	
	public boolean isMobileNO(String mobiles) {
		return true;
	}
	private void onSaveDuty() {
		if (isMobileNO(signEditText.getText().toString())) {
			if (null != ownGoComVCard) {
				// The text is written into the card object itself before the push, so the held
				// card carries the edit even if the save fails.
				ownGoComVCard.mDuty = signEditText.getText().toString();
				AndroidEventManager.getInstance().pushEvent(
						EventCode.IM_SaveVCard, ownGoComVCard);
				showProgressDialog();
			}else {
				mToastManager.show(R.string.cellphone_fail);
				finish();
			}
		} else {
			mToastManager.show(R.string.cellphone_changefail);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		onSaveDuty();
		// Returning false leaves the action unconsumed, so the editor's default handling still
		// runs after the save; every action id triggers a save.
		return false;
	}
}
