package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.zx.R;

/**
 * Changes the sign-in password on the server: the old one, then the new one twice.
 */
public class ChangPasswordActivity extends GCBaseActivity implements View.OnClickListener {

	private EditText mEditTextOld;
	private EditText mEditTextNew;
	private EditText mEditTextReNew;
	private String mNewPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditTextOld = (EditText) findViewById(R.id.old_Edit);
		mEditTextNew = (EditText) findViewById(R.id.new_Edit);
		mEditTextReNew = (EditText) findViewById(R.id.re_new_Edit);
		findViewById(R.id.old_Clear).setOnClickListener(this);
		findViewById(R.id.new_Clear).setOnClickListener(this);
		findViewById(R.id.re_new_Clear).setOnClickListener(this);
		addButtonInTitleRight(R.string.commit_pwd);
		addAndManageEventListener(EventCode.Chang_PWD);
		addAndManageEventListener(EventCode.Result_Chang_PWD);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.chang_paw;
		ba.mAddBackButton = true;
	}

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, ChangPasswordActivity.class));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.old_Clear) {
			mEditTextOld.setText(null);
		} else if (id == R.id.new_Clear) {
			mEditTextNew.setText(null);
		} else if (id == R.id.re_new_Clear) {
			mEditTextReNew.setText(null);
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		String oldPwd = mEditTextOld.getText().toString();
		mNewPwd = mEditTextNew.getText().toString();
		if (!oldPwd.equals(GCApplication.getGoComIMConfig().getPwd())) {
			mToastManager.show(R.string.old_pwd_fail);
		} else if (!mNewPwd.matches("[0-9a-zA-Z]{6,20}")) {
			mToastManager.show(R.string.password_bad_format_hit);
		} else if (!mNewPwd.equals(mEditTextReNew.getText().toString())) {
			mToastManager.show(R.string.toast_twice_pwd_inconsistent);
		} else {
			showProgressDialog();
			mEventManager.pushEvent(EventCode.Chang_PWD, oldPwd, mNewPwd);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.Chang_PWD) {
			if (!event.isSuccess()) {
				dismissProgressDialog();
				mToastManager.show(R.string.chang_pwd_no);
			}
		} else if (code == EventCode.Result_Chang_PWD) {
			dismissProgressDialog();
			if (event.isSuccess()) {
				GCApplication.getGoComIMConfig().set(GCApplication.getLocalUser(), mNewPwd);
				mToastManager.show(R.string.chang_pwd_ok);
				finish();
			} else {
				mToastManager.show(R.string.chang_pwd_no);
			}
		}
	}
}
