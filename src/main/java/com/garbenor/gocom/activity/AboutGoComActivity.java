package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.SystemUtils;

/**
 * About the app: its name and version.
 */
public class AboutGoComActivity extends GCBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_about)).setText(getString(R.string.app_name) + " " + getString(R.string.about_version)
				+ SystemUtils.getVersionName(this));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setup_about;
		ba.mAddBackButton = true;
	}

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, AboutGoComActivity.class));
	}
}
