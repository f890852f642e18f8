/*
 * Shows an available update's version and description, read from extras "1" and "0". The button
 * returns RESULT_OK with the version so the opener can start the download; leaving by back returns
 * no version.
 */
package com.garbenor.gocom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.zx.R;

/**
 * Tells of a newer version of the app on the server: extras "0" its description, "1" its version;
 * 确定 asks for its download.
 */
public class UpdataActivity extends GCBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.newversion_descriptiontitle_tv)).setText(getString(R.string.app_updata_msg) + getIntent().getStringExtra("1"));
		((TextView) findViewById(R.id.newversion_description_tv)).setText(getIntent().getStringExtra("0"));
		findViewById(R.id.updata_button).setOnClickListener(this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.app_updata;
		ba.mAddBackButton = true;
	}

	/**
	 * 确定: the settings screen that opened this one downloads the new version.
	 */
	@Override
	public void onClick(View v) {
		// The version goes back under the same key "1" it came in with, so the caller reads it
		// just as it wrote it.
		setResult(RESULT_OK, new Intent().putExtra("1", getIntent().getStringExtra("1")));
		finish();
	}
}
