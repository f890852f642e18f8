package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.zx.R;

/**
 * Account and security: the way to change the password.
 */
public class SetUpPrivacyActivity extends GCBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setprivacy);
		findViewById(R.id.setup_password).setOnClickListener(this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setup_privacy;
		ba.mAddBackButton = true;
	}

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, SetUpPrivacyActivity.class));
	}

	@Override
	public void onClick(View v) {
		ChangPasswordActivity.launch(this);
	}
}
