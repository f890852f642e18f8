/*
 * Resets a password in two steps. First it asks the server for a verification code for a mobile
 * number, then it submits the new password together with that number and the code. Each button
 * pushes an event on mEventManager. onEventRun does the blocking HTTP POST through getValidateCode
 * or submitResetPassword and attaches the raw JSON reply. onEventRunEnd parses that reply and
 * updates the UI. After a successful code request, a background countdown thread posts to
 * myHandler once a second and keeps the code button locked through isGetValidateBtnEnable until
 * the countdown ends.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.CommonValidator;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.ToastManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PwdresetActivity extends GCBaseActivity implements View.OnClickListener, EventManager.OnEventRunner, TextWatcher{

	private EditText mEtRestPwdOnce;
	private EditText mEtRestPwdTwice;
	private EditText mEtRestPwdValidateCode;
	private Button mBtRestPwdSubmitBtn;
	private Button mBtRestPwdGetValidateCode;
	private Handler myHandler;
	private Thread updateValidateThread;
	/**
	 * Holds the last code the server returned; onEventRunEnd sets it, and the submit path reads
	 * the code from the input field instead.
	 */
	private String validateCode = null;
	private TextView mTvResetPwdSendValidateCode;
	private TextView mTvResetPwdAreaNum;
	/**
	 * Filled only when a code request is pushed, and later sent as the mobile for the reset; it
	 * stays empty if no code was requested in this activity.
	 */
	private String telephoneNum = "";//当前输入的电话号码
	private String registerServerIP = XApplication.getApplication().getString(R.string.server_network_ip);
	private String registerServerPort = "9901";
	/**
	 * Cleared while the countdown runs, so repeated taps cannot request a second code; handler
	 * message 1 sets it again.
	 */
	private boolean isGetValidateBtnEnable = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEtRestPwdOnce = (EditText)findViewById(R.id.etRestPwdOncePwd);
		mEtRestPwdTwice = (EditText)findViewById(R.id.etRestPwdTwicePwd);
		mEtRestPwdValidateCode = (EditText)findViewById(R.id.etRestPwdValidateCode);
		mBtRestPwdSubmitBtn = (Button)findViewById(R.id.btnRestPwdSubmit);
		mBtRestPwdGetValidateCode = (Button)findViewById(R.id.btnRestPwdGetValidateCode);
		mTvResetPwdSendValidateCode = (TextView)findViewById(R.id.tv_resetpwd_send_validate_code);
		mTvResetPwdAreaNum = (TextView)findViewById(R.id.tvResetPwdAreaNum);
		mBtRestPwdGetValidateCode.setOnClickListener(this);
		mBtRestPwdSubmitBtn.setOnClickListener(this);
		mEtRestPwdValidateCode.addTextChangedListener(this);
		mEtRestPwdOnce.addTextChangedListener(this);
		mEtRestPwdTwice.addTextChangedListener(this);
		mBtRestPwdSubmitBtn.setEnabled(false);
		mBtRestPwdSubmitBtn.setBackgroundResource(R.drawable.btn_disabled);
		// Receives the countdown thread's messages: what 0 carries the remaining seconds to
		// display, and what 1 ends the countdown and restores the button.
		myHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					int count = msg.getData().getInt("count");
					if(count != 0){
						// The line break puts the seconds under the label; for count 60 the button
						// reads the retry text, then "(60s)".
						mBtRestPwdGetValidateCode.setText(getResources().getString(R.string.retry_get_validate_code)+"\r\n("+count+"s"+")");
					}else{
						return;
					}
					break;
				case 1:
					isGetValidateBtnEnable = true;
					mBtRestPwdGetValidateCode.setText(getResources().getString(R.string.retry_get_validate_code));
					mBtRestPwdGetValidateCode.setBackgroundResource(R.drawable.yzm_blue);
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Listens for both events finishing (onEventRunEnd) and registers this activity as the
		// runner that does their network work (onEventRun).
		addAndManageEventListener(EventCode.IM_ReSetPwd, true);
		addAndManageEventListener(EventCode.IM_GetRegValidateCode, true);
		AndroidEventManager.getInstance().registerEventRunner(EventCode.IM_ReSetPwd, this);
		AndroidEventManager.getInstance().registerEventRunner(EventCode.IM_GetRegValidateCode, this);
	}



	@Override
	public void afterTextChanged(Editable s) {
	}



	@Override
	public void beforeTextChanged(CharSequence s, int start, int before,
			int count) {
	}



	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// One watcher serves all three fields, so any edit re-checks all of them: submit is
		// enabled only when code, password and confirmation are all non-empty, and any empty field
		// greys it out.
		if((mEtRestPwdValidateCode.getText().toString()!=null)&&(mEtRestPwdValidateCode.getText().toString().length()>0)){
			if((mEtRestPwdOnce.getText().toString()!=null)&&(mEtRestPwdOnce.getText().toString().length()>0)){
				if((mEtRestPwdTwice.getText().toString()!=null)&&(mEtRestPwdTwice.getText().toString().length()>0)){
					mBtRestPwdSubmitBtn.setEnabled(true);
					mBtRestPwdSubmitBtn.setBackgroundResource(R.drawable.btn_yellow_login);
				}else{
					mBtRestPwdSubmitBtn.setEnabled(false);
					mBtRestPwdSubmitBtn.setBackgroundResource(R.drawable.btn_disabled);
				}
			}else{
				mBtRestPwdSubmitBtn.setEnabled(false);
				mBtRestPwdSubmitBtn.setBackgroundResource(R.drawable.btn_disabled);
			}
		}else{
			mBtRestPwdSubmitBtn.setEnabled(false);
			mBtRestPwdSubmitBtn.setBackgroundResource(R.drawable.btn_disabled);
		}
		
		
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An interrupt wakes the countdown from its sleep, so the loop stops at its next check.
		if(updateValidateThread != null && updateValidateThread.getState() != Thread.State.TERMINATED){
			updateValidateThread.interrupt();
		}
		AndroidEventManager.getInstance().removeEventListener(EventCode.IM_ReSetPwd, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.IM_GetRegValidateCode, this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.reset_pwd;
		ba.mAddBackButton = true;
	}
	

	/**
	 * Countdown for the code button: it sends counts 60 down to 1, one second apart, then sends
	 * message 1 to unlock the button; a count of 0 is never sent.
	 */
	class UpdateValidateBtnRunable implements Runnable{
		
		@Override
		public void run() {
			    int count=60;//倒计时60秒
			    while ((!Thread.currentThread().isInterrupted() && count>0)) {
			    	Message message = new Message();
			    	message.what = 0;
			        message.getData().putInt("count", count); 
			        myHandler.sendMessage(message);
			        count--;
			        try {
			               Thread.sleep(1000);
			        } catch (InterruptedException e) {
			        	   // Sleep clears the interrupt flag when it throws; setting it again lets
			        	   // the while condition end the loop, and message 1 is still sent.
			        	   Thread.currentThread().interrupt();
			        }
			    }
			    Message message = new Message();
		    	message.what = 1;
		        myHandler.sendMessage(message);
		}
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, PwdresetActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnRestPwdGetValidateCode) {
			
			String mobile = mEtRestPwdValidateCode.getText().toString();
			Pattern phonePattern = Patterns.PHONE;
			if(mobile != null && mobile.length() > 0){
				// Clicks during the countdown are ignored; empty input does nothing at all.
				if(isGetValidateBtnEnable == false){
					return;
				}
				// The text must pass both the platform phone pattern and CommonValidator before a
				// request is pushed; otherwise only a format toast is shown.
				if(phonePattern.matcher(mobile).find() && CommonValidator.validateMobile(mobile)){
					telephoneNum = mobile;
					mEventManager.pushEvent(EventCode.IM_GetRegValidateCode,mobile);
				}else{
					ToastManager.getInstance(PwdresetActivity.this).show(R.string.toast_telehpnenum_bad_format);
				}
			}
			
		} else if (v.getId() == R.id.btnRestPwdSubmit) {
			String pwdOnce = mEtRestPwdOnce.getText().toString().trim();
			String pwdTwice = mEtRestPwdTwice.getText().toString().trim();
			String validateCode = mEtRestPwdValidateCode.getText().toString().trim();
			// Checks run in order and only the first failure shows a toast; the password must be 6
			// to 20 ASCII letters or digits after trimming, so "abc12" fails and "abc123" passes.
			if (pwdOnce.length() == 0 || !pwdOnce.matches("[0-9a-zA-Z]{6,20}")) {
				ToastManager.getInstance(PwdresetActivity.this).show(R.string.password_bad_format_hit);
			} else if(!pwdOnce.equals(pwdTwice)) {
				ToastManager.getInstance(PwdresetActivity.this).show(R.string.toast_twice_pwd_inconsistent);
			} else if(validateCode.length() == 0){
				ToastManager.getInstance(PwdresetActivity.this).show(R.string.validate_can_not_be_null);
			} else{
				// Parameter order (password, mobile, code) must match the indexes onEventRun
				// reads.
				mEventManager.pushEvent(EventCode.IM_ReSetPwd,pwdOnce,telephoneNum,validateCode);
			}
		}
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		
		// Index 0 is the mobile passed by pushEvent; the raw server reply, possibly null, becomes
		// return param 0 for onEventRunEnd.
		if(EventCode.IM_GetRegValidateCode == event.getEventCode()){
			Log.i("RegisterActivity", "onEventRunEnd : IM_GetRegValidateCode ==== >");
			String mobile = (String)event.getParamAtIndex(0);
			String jsonResult = getValidateCode(mobile);
			event.addReturnParam(jsonResult);
		}else if(EventCode.IM_ReSetPwd == event.getEventCode()){
			Log.i("RegisterActivity", "onEventRunEnd : IM_ReSetPwd ==== >");
			String pwd = (String)event.getParamAtIndex(0);
			String mobile = (String)event.getParamAtIndex(1);
			String validateCode = (String)event.getParamAtIndex(2);
			String jsonResult = submitResetPassword(pwd,mobile,validateCode);
			event.addReturnParam(jsonResult);
		}
	}



	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		
		if(EventCode.IM_GetRegValidateCode == evt.getEventCode()){
			Log.i("RegisterActivity", "onEventRunEnd : IM_GetRegValidateCode ==== >");
			String validateJson = (String)evt.getReturnParamAtIndex(0);
			// A null reply is ignored; a reply that fails to parse, or lacks the "code" or
			// "result" key, is dropped silently by the empty catch.
			if(validateJson != null){
				try { 
					JSONTokener jsonTokener = new JSONTokener((String)evt.getReturnParamAtIndex(0));
					JSONObject object = (JSONObject) jsonTokener.nextValue();
					String validateCode = object.getString("code");
					String result = object.getString("result");
					
					Log.i("RegisterActivity:", "IM_GetRegValidateCode result == "+result);
					int resultCode = Integer.parseInt(result.trim());
					// Only result 3 starts the countdown and fills the code field with the
					// returned code; 0, 1, 2, 4 and 5 each show a toast, and any other value does
					// nothing.
					if(resultCode == 3){
						mBtRestPwdGetValidateCode.setBackgroundResource(R.drawable.yzm_gray);
						isGetValidateBtnEnable = false;
						updateValidateThread = new Thread(new UpdateValidateBtnRunable());
						updateValidateThread.start();
						this.validateCode = validateCode;
						mEtRestPwdValidateCode.setText(validateCode);
						mTvResetPwdSendValidateCode.setText(getResources().getString(R.string.validate_code_have_been_sent));
						mTvResetPwdAreaNum.setVisibility(View.GONE);
					}else if(resultCode == 0){
						ToastManager.getInstance(PwdresetActivity.this).show(R.string.tell_is_not_exist);
					}else if(resultCode == 1){
						ToastManager.getInstance(PwdresetActivity.this).show(R.string.code_input_much);
					}else if(resultCode == 2){
						ToastManager.getInstance(PwdresetActivity.this).show(R.string.not_input_code);
					}else if(resultCode == 4){
						ToastManager.getInstance(PwdresetActivity.this).show(R.string.tell_is_null);
					}else if(resultCode == 5){
						ToastManager.getInstance(PwdresetActivity.this).show(R.string.have_abnormal);
					}
				} catch (JSONException e) { 
				} 
			}
			
		}else if(EventCode.IM_ReSetPwd == evt.getEventCode()){
			String validateJson = (String)evt.getReturnParamAtIndex(0);
			if(validateJson != null){
				try { 
					JSONTokener jsonTokener = new JSONTokener((String)evt.getReturnParamAtIndex(0));
					JSONObject object = (JSONObject) jsonTokener.nextValue();
					String result = object.getString("result");
					// Compared as exact strings without trimming; "2" and "3" show the same
					// failure toast, and other values do nothing.
					if(result.equals("1")){
						ToastManager.getInstance(PwdresetActivity.this).show(R.string.reset_pwd_ok);
						// Param 1 is the mobile that was pushed with the reset, handed to the
						// login screen.
						LoginActivity.launchFromResetPassWord(PwdresetActivity.this, (String)evt.getParamAtIndex(1));
						finish();
					}else if(result.equals("0")){
						ToastManager.getInstance(PwdresetActivity.this).show(R.string.validatecode_is_invalid);
					}else if(result.equals("2")){
						ToastManager.getInstance(PwdresetActivity.this).show(R.string.reset_pwd_failed);
					}else if(result.equals("3")){
						ToastManager.getInstance(PwdresetActivity.this).show(R.string.reset_pwd_failed);
					}
				} catch (JSONException e) { 
				} 
			}
		}
	}



	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	public String getValidateCode(String telephoneNum){
		// The host comes from the server_network_ip string resource and the port is fixed; the
		// method blocks until HttpUtils returns the response body.
		String servletUrl = "http://"+registerServerIP+":"+registerServerPort+"/GoComWebService/restful/GoComeRestful/getResetCode";
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("moblie", telephoneNum);
		return HttpUtils.doPostWithParameters(servletUrl, parameters);
	}
	
	
	/**
	 * Sends password, mobile and code as POST parameters and returns the body unparsed for
	 * onEventRunEnd.
	 */
	public String submitResetPassword(String password, String mobile,String validateCode){
		String servletUrl = "http://"+registerServerIP+":"+registerServerPort+"/GoComWebService/restful/GoComeRestful/resetPassword";
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("password", password);
		parameters.put("mobile", mobile);
		parameters.put("code", validateCode);
		return HttpUtils.doPostWithParameters(servletUrl, parameters);
	}

}
