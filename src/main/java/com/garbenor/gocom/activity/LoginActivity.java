/*
 * Runs the sign-in screen. onCreate and onResume fill the name, password and server fields from
 * the shared GoComIMConfig, from resource defaults, or from extras set by the static launch
 * helpers. Pressing sign-in builds a full user@domain name, checks its form, splits the server
 * text into host and port and pushes a GC_Login event, with the form disabled until onEventRunEnd
 * gets the IM_Login result. On success the screen opens the main activity, records a first-login
 * flag, reports device details over HTTP and finishes. On failure it re-enables the form, clears
 * the saved password and shows a toast picked from the failure message, while mLoginSuccess tells
 * onDestroy whether to stop the GCIMSystem service.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.GoComIMConfig;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.SystemUtils;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class LoginActivity extends GCBaseActivity  implements TextWatcher,View.OnClickListener , View.OnFocusChangeListener{
	private boolean mLogin = true;

	/**
	 * Set only when IM_Login succeeds; onDestroy reads it to decide whether the GCIMSystem service
	 * must be stopped.
	 */
	private boolean mLoginSuccess = false;
	private EditText mEtUserName,mEtPwd,mEtServer;
	private Button btnSignIn = null;
	private Button btnResetPwd = null;
	private Button btnStartRegister = null;
	private Button btnLoginNetworkSettings = null;
	private GoComIMConfig config;
	/**
	 * Counts device-info resends across every retry from sendPhoneMessage; it is never reset, so
	 * one activity instance resends at most three times.
	 */
	private int mDeviceInfoRetries = 0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		mEtUserName = (EditText) findViewById(R.id.etUserName);
		mEtPwd = (EditText) findViewById(R.id.etPwd);
		mEtServer = (EditText) findViewById(R.id.etServer);
		btnSignIn = (Button)findViewById(R.id.btnSignIn);
		btnSignIn.setOnClickListener(this);
		btnLoginNetworkSettings = (Button)findViewById(R.id.btnLoginNetworkSettings);
        btnResetPwd = (Button)findViewById(R.id.btnResetPwd);
        btnStartRegister = (Button)findViewById(R.id.btnStartRegister);
		config = GCApplication.getGoComIMConfig();
		// With registration off, the whole reset-password row is hidden instead of wiring its
		// button.
		if(config.getIsRegisterEnable()){
			btnStartRegister.setOnClickListener(this);
			 btnResetPwd.setOnClickListener(this);
		}else{
			findViewById(R.id.linearResetPwd).setVisibility(View.GONE);
		}
       
        btnStartRegister.setOnClickListener(this);
		mEtPwd = (EditText) findViewById(R.id.etPwd);
		mEtServer = (EditText) findViewById(R.id.etServer);
		
		
		btnLoginNetworkSettings.setOnClickListener(this);
		
		mDestroyWhenLoginActivityLaunch = false;
		// Prefills only the part before the first '@' of a saved name, so a stored "bob@corp"
		// shows as "bob".
		if (!TextUtils.isEmpty(config.getUsername())) {
			String fullname = config.getUsername();
			if(fullname!=null&&fullname.trim().length()>0){
				String[] stringparts = fullname.trim().split("@");
				if(stringparts.length>1){
					mEtUserName.setText(stringparts[0]);
				}else{
					mEtUserName.setText(fullname.trim());
				}
			}
			mEtPwd.setText(config.getPwd());
		}
		mEtUserName.addTextChangedListener(this);
		mEtUserName.setFocusableInTouchMode(true);
		mEtUserName.requestFocus();
		mEtUserName.setOnFocusChangeListener(this);

		// Listening for IM_Login is what lets onEventRunEnd receive the result of the GC_Login
		// pushed from onClick.
		addAndManageEventListener(EventCode.IM_Login, true);
		addAndManageEventListener(EventCode.GC_GetReciveMessageSetting, true);
	
		mEventManager.runEvent(EventCode.GC_LoginActivityCreated);
		
		addAndManageEventListener(EventCode.IFWHITELISTOPEN);
		// An empty domain makes setNetValue overwrite the IP, port and domain with the resource
		// defaults.
		if(config.getDomain().trim().length()==0){
			setNetValue();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the screen without a successful sign-in stops the IM service; after success it
		// keeps running for the main screen.
		if(!mLoginSuccess) {
				Intent intent = new Intent(this, GCIMSystem.class);
				stopService(intent);
		}
	}

	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.login_accunt;
	}

	/**
	 * The "sourceclass" extra is what onResume compares against NetworksettingsActivity before
	 * applying reset-page server values.
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("sourceclass", activity.getClass().getName());
		activity.startActivity(intent);
	}

	public static void launchFromRegister(Activity activity,String username) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("usenamefromregister", username);
		// CLEAR_TOP brings back an existing login screen from the back stack, and onResume then
		// reads the registered name.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	public static void launchFromResetPassWord(Activity activity,
			String username) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("usenamefromresetpassword", username);
		activity.startActivity(intent);
	}
	
	/**
	 * The four extras are read in onResume; the port string goes through Integer.parseInt there,
	 * so it must be numeric.
	 */
	public static void launchFromResetPassWordForJs(Activity activity,String port,
			String domain,String ip,String userName) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("portFromReset", port);
		intent.putExtra("demainFromReset", domain);
		intent.putExtra("ipFromReset", ip);
		intent.putExtra("userFromReset", userName);
		activity.startActivity(intent);
	}
	public void onBackPressed() {
		// A disabled sign-in button means a login is running, so back cancels it through loginOut
		// and unlocks the form instead of leaving.
		if(btnSignIn.isEnabled()){
			super.onBackPressed();
		}else{
			GCApplication.loginOut();
			setViewEnable(true);
		}
	}


	@Override
	protected void onResume() {
		Intent i = this.getIntent();
		super.onResume();
		// Shows the keyboard for the name field about a second after resume, on a Timer thread
		// rather than the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEtUserName
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEtUserName, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 998);
		GoComIMConfig config = GCApplication.getGoComIMConfig();
		
		// Server values fall back to resource defaults only when domain, IP and port are all
		// unset.
		if(config.getDomain().trim().length()==0&&
				config.getIP().trim().length()==0&&
				config.getPort()==0){
			config.set(getResources().getString(R.string.server_network_ip),
						  Integer.parseInt(getResources().getString(R.string.server_network_port)),
							   getResources().getString(R.string.server_network_domain));
		}
		// Reset-page server values apply only when all three are present and the screen was not
		// launched from NetworksettingsActivity.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("portFromReset"))&&
				!TextUtils.isEmpty(getIntent().getStringExtra("demainFromReset"))&&
					!TextUtils.isEmpty(getIntent().getStringExtra("ipFromReset"))&&
						 (TextUtils.isEmpty(getIntent().getStringExtra("sourceclass"))||
								 !getIntent().getStringExtra("sourceclass").equals(NetworksettingsActivity.class.getName()))){
		
			config.set(getIntent().getStringExtra("ipFromReset"),
					  Integer.parseInt(getIntent().getStringExtra("portFromReset")),
						   getIntent().getStringExtra("demainFromReset"));
		
		}
		String fullname = config.getUsername();
		String registerPhoneNum = i.getStringExtra("usenamefromregister");
		String resetPassPhoneNum = i
				.getStringExtra("usenamefromresetpassword");

		// Name source precedence: registration extra, then the reset-page user (cut at '@'), then
		// the reset-password extra, then the stored config name.
		if (registerPhoneNum != null) {
			mEtUserName.setText(registerPhoneNum.trim());
			mEtPwd.requestFocus();
		} 
		else if(getIntent().getStringExtra("userFromReset")!=null){
			String[] stringparts = getIntent().getStringExtra("userFromReset").trim().split("@");
			mEtUserName.setText(stringparts[0]);
			mEtPwd.requestFocus();
		}		
		else if (resetPassPhoneNum != null) {
			mEtUserName.setText(resetPassPhoneNum.trim());
			mEtPwd.requestFocus();
		} else if (fullname != null && fullname.trim().length() > 0) {
			String[] stringparts = fullname.trim().split("@");
			if (stringparts.length > 1) {
				mEtUserName.setText(stringparts[0]);
			} else {
				mEtUserName.setText(fullname.trim());
			}
		}
		mEtPwd.setText(config.getPwd());
		// A port of 0 counts as unset, so the field shows "ip" alone rather than "ip:0".
		if (config.getPort() != 0) {
			mEtServer.setText(config.getIP() + ":" + config.getPort());
		} else {
			mEtServer.setText(config.getIP());
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSignIn:
			// mLogin starts true and nothing here changes it, so the sign-in branch is the one
			// that runs.
			if (mLogin) {
			    String username = getFullUserName();
			    
			    String pwd = mEtPwd.getText().toString();
			    String server = mEtServer.getText().toString();
			    
			    boolean isPlainString = username.matches("[0-9a-zA-Z]+");
			    boolean isUserAtDomain = username.matches("[0-9a-zA-Z]+@[0-9a-zA-Z]+");
			    
			    boolean isMail = username.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
			    if(!TextUtils.isEmpty(username)&&!TextUtils.isEmpty(pwd)&&!TextUtils.isEmpty(server)){
			       if(!isUserAtDomain&&!isMail&&!isPlainString){
			    	   mToastManager.show(R.string.toast_userorpass_error);
			       }else{
			    	    // "host:5222" splits into host and port 5222; a non-numeric port throws
			    	    // and shows the server-error toast while the form stays enabled.
			    	    int pos = server.indexOf(":");
						if (pos >= 0) {
							String ip = server.substring(0, pos);
							int port = 0;
							try {
								port = Integer.parseInt(server.substring(pos+1));
								setViewEnable(false);
								mEventManager.pushEvent(EventCode.GC_Login,username.toLowerCase(), pwd, ip, port);
							} catch (Exception e) {
								mToastManager.show(R.string.toast_server_error);
							}
						} else {
							// With no colon the whole text is the host and the port is 9902; this
							// branch leaves the form enabled and sends the name without
							// lowercasing.
							mEventManager.pushEvent(EventCode.GC_Login,username, pwd, server, 9902);
						}
			    }
			}else{
				mToastManager.show(R.string.toast_please_fill_full);
			}
		} else {
			MainActivity.launch(this);
			finish();
		}

			break;

		case R.id.btnStartRegister:
			// The register button opens a web page on port 9901 of the configured IP, not a native
			// screen.
			String getNumberPath = "http://"+GCApplication.getGoComIMConfig().getIP()+":9901/SecurityCenter/security/m/reset_1.jsp";
			NetAppWebViewActivity.launch(this, "", getNumberPath);
			break;

		case R.id.btnLoginNetworkSettings:
			NetworksettingsActivity.launch(this);
			break;
		case R.id.btnResetPwd:
			NetAppWebViewActivity.launch(this, "", getResources().getString(R.string.password_reset_url));	
			break;
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.IM_Login) {
				if (event.isSuccess()) {
					// Marking success first keeps onDestroy, which runs after finish, from
					// stopping the IM service.
					mLoginSuccess = true;
					mEventManager.pushEvent(EventCode.GC_GetReciveMessageSetting,
							GCApplication.getLocalUser());
					MainActivity.launch(this);
					// a sign-in handed over with a group (StartActivity) opens that group's chat once
					GCApplication.DhLogin dh = GCApplication.getInstance().dhLogin;
					if ("2".equals(dh.mOperationId)) {
						dh.mOperationId = null;
						GroupChatActivity.launch(this, dh.mGroupId, dh.mGroupName);
					}
					// commit writes synchronously, so the first-login flag is stored before the
					// activity finishes.
					SharedPreferenceManager.getSharedPreferences(this).edit()
							.putString(SharedPreferenceManager.IFNOTFIRSTLOGIN, "successlogin")
							.commit();
					sendPhoneMessage();
					finish();
				} else {

					setViewEnable(true);
					// Clearing the saved password keeps a rejected one from being prefilled by the
					// next onResume.
					GCApplication.getGoComIMConfig().clearPwd();
					// a handed-over sign-in that failed opens no group for the next one
					GCApplication.getInstance().dhLogin.mOperationId = null;
				
					// Network failures and "noLoginRight" show the same disconnect toast; unknown
					// messages fall through to the server-error toast.
					if (event.isFailByNet()) {
						mToastManager.show(R.string.toast_network_disconnect);
					}else if("noLoginRight".equals(event.getFailMessage())){
						mToastManager.show(R.string.toast_network_disconnect);
					}else if("password error".equals(event.getFailMessage())){
						mToastManager.show(R.string.toast_userorpass_error);
					}else if("nodomain".equals(event.getFailMessage())){
						mToastManager.show(R.string.toast_please_fill_full);
					}else if("no userid node".equals(event.getFailMessage())){
						mToastManager.show(R.string.toast_please_fill_full);
					}else{
						mToastManager.show(R.string.toast_server_error);
					}
				}
		}
	}
	private void sendPhoneMessage(){
		String deviceid = SystemUtils.getDeviceID(this);
		String version = SystemUtils.getPhoneVersion(this);
		String brand = SystemUtils.getBrandModel(this);
		String resolution = SystemUtils.getResolution(this);
		String network = SystemUtils.getNetWork(this);
		String operator = SystemUtils.getOperator(this);
		String PhoneNumber = SystemUtils.getPhoneNumber(this);
		
		// Device details go to port 8801 of the same configured IP, tagged with the signed-in
		// local user.
		String path = "http://"+GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/login/deviceinfo";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("user", GCApplication.getLocalUser());
		ajaxParams.put("os", "Android");
		ajaxParams.put("os_v", version);
		ajaxParams.put("no", deviceid);
		ajaxParams.put("type", brand);
		ajaxParams.put("isp", operator);
		ajaxParams.put("mobile", PhoneNumber);
		ajaxParams.put("net_type", network);
		ajaxParams.put("resolution", resolution);
		finalHttp.post(path, ajaxParams, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String result) {
				try {
					if(!TextUtils.isEmpty(result)){
						JSONObject jsonObject = new JSONObject(result);
						String isSuccess = jsonObject.optString("success");
						String status = jsonObject.optString("status");
						// Only a reply with success "true" and status "1" shows the fixed warning;
						// any other status is silent.
						if("true".equals(isSuccess)){
							if("1".equals(status)){
								mToastManager.show("本次登录与上次登录不在同一设备上，请注意账户安全！");
							}
							
						}else if(mDeviceInfoRetries++ < 3){
							// tried again a few times, not for as long as the server refuses
							sendPhoneMessage();
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// A transport failure is neither retried nor reported; only a server reply without
			// success "true" triggers a resend.
			@Override
			public void onFailure(Throwable t, String strMsg) {
			}
		});
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the first character is lowercased, so "Bob" becomes "bob" and "BOB" becomes "bOB".
		if (s != null && s.length() > 0) {
			char c = s.charAt(0);
			if (Character.isUpperCase(c)) {
				String newStr = new StringBuilder()
						.append(String.valueOf(Character.toLowerCase(c)))
						.append(s.subSequence(1, s.length())).toString();
				// The listener is detached around setText, since the change would call
				// onTextChanged again while rewriting the field.
				mEtUserName.removeTextChangedListener(this);
				mEtUserName.setText(newStr);
				// The caret goes after the replaced first letter, not to the end of the text.
				Selection.setSelection(mEtUserName.getText(), 1);
				mEtUserName.addTextChangedListener(this);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private String getFullUserName() {
		StringBuilder sb = new StringBuilder();
		GoComIMConfig config = GCApplication.getGoComIMConfig();
		String domain = config.getDomain();
		
		String usernameTx = mEtUserName.getText().toString().trim();
		int atindex = usernameTx.lastIndexOf('@');
		if((atindex>0 && atindex!=usernameTx.length()-1) || TextUtils.isEmpty(usernameTx)){
		}else{
			// Example with domain "corp": "bob@" becomes "bob" then "bob@corp", and "bob" becomes
			// "bob@corp".
			if((usernameTx.charAt(usernameTx.length()-1) == '@') && usernameTx.length()>=2){
				usernameTx = usernameTx.substring(0, usernameTx.length()-1);
			}else{
				// A one-character name is cleared, so "a" yields "@corp", which the pattern checks
				// in onClick then reject.
				if(usernameTx.length() == 1){
					usernameTx = "";
				}
			}
			if (domain != null && domain.trim().length() > 0) {
				sb.append(usernameTx);
				sb.append("@"+domain);
			}else{
				sb.append(usernameTx);
			}
			usernameTx = sb.toString();
		}
		return usernameTx;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On leaving the name field one trailing '@' is trimmed, so "bob@" becomes "bob", while a
		// lone "@" is kept.
		if(v.getId() == R.id.etUserName && !hasFocus){
			String usernameTx = mEtUserName.getText().toString().trim();
			if(usernameTx.length() == 0){
			}else{
				int atindex = usernameTx.lastIndexOf('@');
				if((usernameTx.charAt(usernameTx.length()-1) == '@') && usernameTx.length()>=2){
					usernameTx = usernameTx.substring(0, usernameTx.length()-1);
				}else{
				  if(usernameTx.length() == 1){
				  }
				}
				mEtUserName.setText(usernameTx);
			}
		}
	}
	
	
	/**
	 * The server field and the register button are left as they are; only the listed controls
	 * follow the login state.
	 */
	private void setViewEnable(Boolean enable){
		mEtPwd.setEnabled(enable);
		mEtUserName.setEnabled(enable);
		btnLoginNetworkSettings.setEnabled(enable);
		btnResetPwd.setEnabled(enable);
		btnSignIn.setEnabled(enable);
	}
	
	/**
	 * Integer.parseInt on the port resource throws if the resource text is not numeric.
	 */
	private void setNetValue(){
		config.set(getResources().getString(R.string.server_network_ip),
				  						Integer.parseInt(getResources().getString(R.string.server_network_port)),
				  							getResources().getString(R.string.server_network_domain));
		
	}
	
}
