/*
 * Sends a contact request, with the typed reason, to the user whose id came in the "id" extra. The
 * title's send button rejects a blank reason and otherwise pushes GC_RequestWhitelist. The screen
 * closes only when that request succeeds, so a failure keeps the text for another try. The clear
 * button empties the field.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.zx.R;

/**
 * Asks a user whose approval is needed to accept one as a contact, with a reason.
 */
public class WhitelistRequestActivity extends GCBaseActivity implements View.OnClickListener {

	private String mId;
	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		mEditText = (EditText) findViewById(R.id.reason_content);
		findViewById(R.id.reason_clear).setOnClickListener(this);
		addButtonInTitleRight(R.string.send);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.add_friend;
		ba.mAddBackButton = true;
	}

	public static void launch(Activity activity, String id) {
		activity.startActivity(new Intent(activity, WhitelistRequestActivity.class).putExtra("id", id));
	}

	@Override
	public void onClick(View v) {
		// The clear button is the only view given this listener, so every click empties the
		// reason.
		mEditText.setText(null);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		// The reason is trimmed, so spaces alone count as empty and show the validation toast.
		String reason = mEditText.getText().toString().trim();
		if (TextUtils.isEmpty(reason)) {
			mToastManager.show(R.string.validate_can_not_be_null);
		} else {
			showProgressDialog();
			mEventManager.pushEventEx(EventCode.GC_RequestWhitelist, this, mId, reason);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.GC_RequestWhitelist) {
			// The dialog is dismissed on both outcomes before the result is shown.
			dismissProgressDialog();
			if (event.isSuccess()) {
				mToastManager.show(R.string.add_buddy_sended);
				finish();
			} else {
				mToastManager.show("网络异常，请稍后重试");
			}
		}
	}
}
