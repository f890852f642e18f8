/*
 * Splash screen that passes intent extras to the login helper and, after a delay, sends the user
 * to the login or main screen. A non-empty IFNOTFIRSTLOGIN preference marks an earlier launch. In
 * that case, a config that can log in goes straight to MainActivity and starts the IM service.
 * Every other case opens LoginActivity and tries otherLogin with credentials from the extras.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.zx.R;

/**开始界面，主要用于数据加载,自动登录
 */
public class StartActivity extends Activity {
	
	String operationId;
	String sourceType;
	String dhGroupId,dhGroupName;
	String otherUserId,otherPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String ifFirst = SharedPreferenceManager.getSharedPreferences(StartActivity.this).getString(SharedPreferenceManager.IFNOTFIRSTLOGIN, "");
		otherUserId = getIntent().getStringExtra("userId");
		otherPwd = getIntent().getStringExtra("pwd");
		operationId = getIntent().getStringExtra("operationId");
		sourceType = getIntent().getStringExtra("sourceType");
		// Group id and name are read only for operationId "2"; otherwise they stay null when
		// passed to setLoginParm.
		if(operationId!=null && operationId.equals("2")){
			dhGroupId = getIntent().getStringExtra("groupId");
			dhGroupName = getIntent().getStringExtra("groupName");
		}
		GCApplication.getInstance().dhLogin.setLoginParm(otherUserId, otherPwd, operationId, sourceType,dhGroupId,dhGroupName);
		setContentView(R.layout.activity_start);
		// A Handler created here posts to the main thread; the delay is 1 second when a userId
		// extra arrived and 3 seconds otherwise.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(TextUtils.isEmpty(ifFirst)){
					try {
						GCApplication.loginOut();
						// A port string that is not an integer throws NumberFormatException, which
						// is caught, so the login screen still opens.
						GCApplication.getGoComIMConfig().set(getResources().getString(R.string.server_network_ip), Integer.parseInt(getResources().getString(R.string.server_network_port)), getResources().getString(R.string.server_network_domain));
					} catch (Exception e) {
						e.printStackTrace();
					}
					LoginActivity.launch(StartActivity.this);
					otherLogin();
				}else{
					if(GCApplication.getGoComIMConfig().canLogin()){
						MainActivity.launch(StartActivity.this);
						// signs in with the saved account, as otherLogin does
						Intent intent = new Intent(GCApplication.getInstance(),GCIMSystem.class);
						intent.putExtra("login", true);
						intent.putExtra("reconnect",true);
						startService(intent);
					}else{
						LoginActivity.launch(StartActivity.this);
						otherLogin();
					}
				}
				
				// Finishing after routing keeps the back button from returning to the splash.
				finish();
			}
		}, otherUserId != null ? 1000 : 3000);
	}

	

	/**
	 * Logs in with the userId and pwd extras only when both are present. It logs out first so the
	 * new credentials replace the saved ones, and it starts the IM service only if the config then
	 * reports it can log in.
	 */
	private void otherLogin() {
		if (otherUserId != null && otherPwd != null) {
			GCApplication.loginOut();
			GCApplication.getGoComIMConfig().set(otherUserId, otherPwd);
			if (GCApplication.getGoComIMConfig().canLogin()) {
				Intent intent = new Intent(GCApplication.getInstance(),GCIMSystem.class);
				intent.putExtra("login", true);
				intent.putExtra("reconnect",true);
				startService(intent);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
