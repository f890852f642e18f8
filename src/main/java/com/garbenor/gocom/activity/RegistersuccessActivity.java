/*
 * Confirmation screen shown after registration, displaying the success text and the account number
 * passed in by launch. Its login button opens the login screen with that number and closes this
 * screen.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.zx.R;

public class RegistersuccessActivity extends GCBaseActivity implements View.OnClickListener {	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTvRegSuccessStatus	= (TextView)findViewById(R.id.tvRegSuccessStatus);
		mTvRegSuccessStatus.setText(getResources().getString(R.string.register_success));
		// launch always sets this extra; the value is null if the activity is started without it.
		accountNum = getIntent().getStringExtra("accountNum");
		mEtRegSuccessAccountNum	= (TextView)findViewById(R.id.etRegSuccessAccountNum);
		mEtRegSuccessAccountNum.setText(accountNum);
		mBtRegGoLogin		= (Button)findViewById(R.id.btnRegGoLogin);
		mBtRegGoLogin.setOnClickListener(this);

	}

	private TextView mTvRegSuccessStatus;
	private TextView mEtRegSuccessAccountNum;
	private String accountNum;
	/**
	 * 立即登录按钮
	 */
	private Button mBtRegGoLogin;
	
	@Override
	public void onClick(View v) {
        if(v.getId()==R.id.btnRegGoLogin){
        	// Hands the account number to the login screen. Calling finish afterwards removes this
        	// screen, so pressing back does not return to it.
        	LoginActivity.launchFromRegister(this,accountNum);
        	finish();
        }
	}
	
	/**
	 * The accountNum extra set here is the only source of the number onCreate displays.
	 */
	public static void launch(Activity activity,String accountNum){
		Intent intent = new  Intent(activity, RegistersuccessActivity.class);
		intent.putExtra("accountNum", accountNum);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.register_success;
		ba.mAddBackButton	  = true;
	}
}
