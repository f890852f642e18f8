/*
 * A static help screen that sets only its title and back button and is opened through launch.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.zx.R;

/**
 * How a member installs the app and signs in.
 */
public class HelpMemberInstallActivity extends GCBaseActivity {

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setup_member_install;
		ba.mAddBackButton = true;
	}

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, HelpMemberInstallActivity.class));
	}
}
