package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.zx.R;

/**
 * How the monthly duty ranking is scored.
 */
public class AboutRuleActivity extends GCBaseActivity {

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.adb_rule;
	}

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, AboutRuleActivity.class));
	}
}
