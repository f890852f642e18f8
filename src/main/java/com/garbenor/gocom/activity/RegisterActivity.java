/*
 * Registers a user in three steps: request a verification code for a phone number, wait out a
 * 60-second resend lock, then submit the username, password, phone and code. Both network calls
 * run as events, EventCode.IM_GetRegValidateCode and EventCode.IM_Register. onClick pushes each
 * event, onEventRun makes the HTTP call and stores the response string, and onEventRunEnd parses
 * its JSON result code. A background Runnable sends countdown messages to myHandler, which updates
 * the code button. telephoneNum and validateCode carry the state from the first step to the
 * submit.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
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

public class RegisterActivity extends GCBaseActivity implements View.OnClickListener, EventManager.OnEventRunner,TextWatcher{
	private EditText mEtReisgerUserName;
	private EditText mEtRegisterPwd;
	private EditText mEtValidateCode;
	private TextView mTvRegisterAreaNum,mTvSendValidateCode;
	private Button mBtRegisterBtn,mBtGetValidateCode;
	private String validateCode = null;
	private String telephoneNum = "";
	/**
	 * Host and port of the registration web service used by both POST helpers.
	 */
	private String registerServerIP = XApplication.getApplication().getString(R.string.server_network_ip);
	private String registerServerPort = "9901";
	/** 判断获取验证码按钮是否可用 */
	private boolean isGetValidateBtnEnable = true;
	private Handler myHandler;
	/**
	 * Countdown thread; onDestroy interrupts it if it is still running.
	 */
	private Thread updateValidateThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEtReisgerUserName=(EditText)findViewById(R.id.etReisgerUserName);
		mEtRegisterPwd=(EditText)findViewById(R.id.etRegisterPwd);
		mEtValidateCode=(EditText)findViewById(R.id.etValidateCode);
		mTvSendValidateCode=(TextView)findViewById(R.id.tv_send_validate_code);
		mBtRegisterBtn=(Button)findViewById(R.id.btnRegister);
		mBtRegisterBtn.setOnClickListener(this);
		mBtGetValidateCode=(Button)findViewById(R.id.btnGetValidateCode);
		mBtGetValidateCode.setOnClickListener(this);
		// Register stays disabled until onTextChanged sees all three fields non-empty.
		mBtRegisterBtn.setEnabled(false);
		mBtRegisterBtn.setBackgroundResource(R.drawable.btn_disabled);
		mTvRegisterAreaNum=(TextView)findViewById(R.id.tvRegisterAreaNum);
		mEtValidateCode.addTextChangedListener(this);
		mEtReisgerUserName.addTextChangedListener(this);
		mEtRegisterPwd.addTextChangedListener(this);
		GCApplication.getGoComIMConfig();
		// what 0 shows the remaining seconds on the code button; what 1 unlocks the button and
		// restores its label and background.
		myHandler = new Handler() {
			public void handleMessage(Message msg) { 
				switch (msg.what) { 
				case 0: 
				{
					int count = msg.getData().getInt("count"); 
					if (count != 0) {
						mBtGetValidateCode.setText(getResources().getString(
								R.string.retry_get_validate_code)
								+ "\r\n(" + Integer.toString(count) + "s" + ")");
					}
					break;
				} 
				case 1: 
					isGetValidateBtnEnable = true;  
					mBtGetValidateCode.setText(getResources().getString(
								R.string.retry_get_validate_code));  
					mBtGetValidateCode.setBackgroundResource(R.drawable.yzm_blue);
					break;
				} 
				super.handleMessage(msg); 
			} 

		}; 
		// The activity is both listener and runner for each event: onEventRun does the HTTP work
		// and onEventRunEnd handles the returned JSON.
		addAndManageEventListener(EventCode.IM_Register,true);
		addAndManageEventListener(EventCode.IM_GetRegValidateCode,true);
		AndroidEventManager.getInstance().registerEventRunner(EventCode.IM_Register, this);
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
		// Any of the three watched fields changing re-evaluates all three together.
		if(mEtValidateCode.getText().toString()!=null&&mEtValidateCode.getText().toString().length()>0&&
			mEtReisgerUserName.getText().toString()!=null&&mEtReisgerUserName.getText().toString().length()>0
			&&mEtRegisterPwd.getText().toString()!=null&&mEtRegisterPwd.getText().toString().length()>0){
			mBtRegisterBtn.setEnabled(true);
			mBtRegisterBtn.setBackgroundResource(R.drawable.btn_yellow_login);
		}else{
			mBtRegisterBtn.setEnabled(false);
			mBtRegisterBtn.setBackgroundResource(R.drawable.btn_disabled);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(updateValidateThread!=null && (updateValidateThread.getState() != Thread.State.TERMINATED)){
			updateValidateThread.interrupt();
		}
		AndroidEventManager.getInstance().removeEventListener(EventCode.IM_Register, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.IM_GetRegValidateCode, this);
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId=R.string.register;
		attribute.mAddBackButton=true;
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, RegisterActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnGetValidateCode) {
			String phone = mEtValidateCode.getText().toString(); 
			Pattern phonePattern = Patterns.PHONE;
			// Clicks are ignored while isGetValidateBtnEnable is false, that is, during the
			// 60-second countdown.
			if((phone!=null&&phone.length()>0)&&isGetValidateBtnEnable){
				if(!phonePattern.matcher(phone).find() 
						|| !CommonValidator.validateMobile(phone)){
					ToastManager.getInstance(this).show(R.string.toast_telehpnenum_bad_format);
					return;
				}
				// Kept for the register event and for the masked number shown once the code is
				// sent.
				telephoneNum = phone;
				mEventManager.pushEvent(EventCode.IM_GetRegValidateCode,phone);
			}
		}else if(v.getId() == R.id.btnRegister){
			String username = mEtReisgerUserName.getText().toString().trim();
			String password = mEtRegisterPwd.getText().toString().trim();
			//密码仅包括数字和26个字母
			boolean isPwdCheck = password.matches("[0-9a-zA-Z]{6,20}");
			// The password is trimmed before matching, so "abc12" (5 chars) fails and " abc123 "
			// passes as "abc123".
			if(username.length() == 0){
				ToastManager.getInstance(this).show(R.string.username_can_no_be_null);
				return;
			}
			if(!isPwdCheck){
				ToastManager.getInstance(this).show(R.string.password_bad_format_hit);
				return;
			}
			//validateCode需要进行判空
			if(validateCode == null || validateCode.length() == 0)
				return;
			// The parameter order here must match the indexes 0 to 4 read in onEventRun.
			mEventManager.pushEvent(EventCode.IM_Register,username,password,telephoneNum,validateCode,"oa");
		}
		if (v.getId() == R.id.btnGetValidateCode) {
			String phone = mEtValidateCode.getText().toString(); 
			Pattern phonePattern = Patterns.PHONE;
			if((phone!=null&&phone.length()>0)&&isGetValidateBtnEnable){
				if(!phonePattern.matcher(phone).find() 
						|| !CommonValidator.validateMobile(phone)){
					ToastManager.getInstance(this).show(R.string.toast_telehpnenum_bad_format);
					return;
				}
			}
		}else if(v.getId() == R.id.btnRegister){
			String username = mEtReisgerUserName.getText().toString().trim();
			String password = mEtRegisterPwd.getText().toString().trim();
			//密码仅包括数字和26个字母
			boolean isPwdCheck = password.matches("[0-9a-zA-Z]{6,20}");
			if(username.length() == 0){
				ToastManager.getInstance(this).show(R.string.username_can_no_be_null);
				return;
			}
			if(!isPwdCheck){
				ToastManager.getInstance(this).show(R.string.password_bad_format_hit);
				return;
			}
			//validateCode需要进行判空
			if(validateCode == null || validateCode.length() == 0)
				return;
		}
		
	}
	@Override
	public void onEventRun(Event event) throws Exception {
		// Unpacks the parameters pushed by onClick, makes the POST, and stores the response as
		// return parameter 0 for onEventRunEnd.
		if(EventCode.IM_Register == event.getEventCode()){
			String username = (String) event.getParamAtIndex(0);
			String password = (String) event.getParamAtIndex(1);
			String mobile = (String) event.getParamAtIndex(2);
			String code = (String) event.getParamAtIndex(3);
			String domain = (String) event.getParamAtIndex(4);
			String jsonResult = registerSubmit(username,password,mobile,code,domain);
			event.addReturnParam(jsonResult);
		}else if(EventCode.IM_GetRegValidateCode == event.getEventCode()){
			String mobile = (String) event.getParamAtIndex(0);
			String jsonResult = getValidateCode(mobile);
			event.addReturnParam(jsonResult);
		}
		
	}
		
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
        if (EventCode.IM_Register == event.getEventCode()) {
        	try{
        		// The response is expected to be a JSON object whose "result" field is a numeric
        		// string; a JSONException is swallowed with no message.
        		JSONTokener jsonTokener = new JSONTokener((String)event.getReturnParamAtIndex(0));
		        JSONObject object = (JSONObject)jsonTokener.nextValue();	
		        final String result = object.getString("result");
		        Log.i("RegisterActivity:" , "IM_Register result == " + result);
    			if((result != null)&&(result.trim().length() > 0)){
    				// The trimmed result is parsed and mapped to a toast, or to success on 3; any
    				// other value does nothing.
    				int resultCode = Integer.parseInt(result.trim());
    				// 3 注册请求处理成功
    				if(resultCode == 3){
    					//保存域名数据
    					SharedPreferences sp = XApplication.getApplication().getSharedPreferences(SharedPreferenceManager.SP_APP, MODE_PRIVATE);
    	                // Stores "guest" as the domain, then opens the success screen with the
    	                // mobile (parameter 2) and closes this screen.
    	                sp.edit().putString(SharedPreferenceManager.KEY_DOMAIN, "guest").commit();
    	                RegistersuccessActivity.launch(this,(String)event.getParamAtIndex(2));
    	                finish();
    				}else if(resultCode == 0){
    					ToastManager.getInstance(this).show(R.string.code_is_invalid);    					
    				}else if(resultCode == 1){// 1 手机号码已经被注册
    					ToastManager.getInstance(this).show(R.string.the_tell_is_exist);    					
    				}else if(resultCode == 2){// 2 用户名已存在
    					ToastManager.getInstance(this).show(R.string.the_name_is_exist);    					
    				}else if(resultCode == 4){// 4 请求异常
    					ToastManager.getInstance(this).show(R.string.have_abnormal_register);    					
    				}
    			}
			}catch (JSONException e) {
			}
        }else if(EventCode.IM_GetRegValidateCode == event.getEventCode()){
        	// A null response, for example a failed request, is silently ignored.
        	String validateJson = (String)event.getReturnParamAtIndex(0);
        	if(validateJson!=null){
        		try{
					JSONTokener jsonTokener = new JSONTokener((String)event.getReturnParamAtIndex(0));
			        JSONObject object = (JSONObject)jsonTokener.nextValue();	
			        String validateCode = object.getString("code");
			        String result = object.getString("result");
        			int resultCode = Integer.parseInt(result.trim());
        			if(resultCode == 1){ // 1 验证码发送成功
        				// On success, the button is greyed and locked, and the countdown thread
        				// starts.
        				mBtGetValidateCode.setBackgroundResource(R.drawable.yzm_gray);
        				isGetValidateBtnEnable = false;
	        			updateValidateThread = new Thread(new UpdateValidateBtnRunable());
						updateValidateThread.start();
						 
						// Masks characters 3 to 6: "12345678901" gives "4567" and shows
						// "123****8901". replace changes every occurrence of those four
						// characters.
						String middleDigits = telephoneNum.substring(3, 7);  
						String tel = telephoneNum.replace(middleDigits, "****");
						// Saving the code is what lets the register branch pass its validateCode
						// check.
						this.validateCode = validateCode;  // 验证码保存
						mEtValidateCode.setText(validateCode);
	        			mTvSendValidateCode.setText(getResources().getString(
								R.string.validate_code_have_been_sent)+tel);
	        			mTvRegisterAreaNum.setVisibility(View.GONE);
        			}else if(resultCode == 0){// 0 手机号码已被注册
        				ToastManager.getInstance(this).show(R.string.the_tell_is_exist);
        			}else if(resultCode == 2){// 2 请求异常
        				ToastManager.getInstance(this).show(R.string.have_abnormal);
        			}else if(resultCode == 3){// 3 手机号码空
        				ToastManager.getInstance(this).show(R.string.tell_is_null);
        			}
        		}catch (JSONException e) {
        		}
			}
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Sends the number as a form parameter and returns the raw response body for onEventRunEnd to
	 * parse.
	 */
	public String getValidateCode(String telephoneNum){
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("moblie", telephoneNum);
		return HttpUtils.doPostWithParameters("http://"+ registerServerIP +":" + registerServerPort +"/GoComWebService/restful/GoComeRestful/getRegistCode",
				parameters);
	}
	
	/**
	 * Posts the five registration fields and returns the raw JSON response string.
	 */
	public String registerSubmit(String username,String password,String mobile,String code,String domain){
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("username", username);
		parameters.put("password", password);
		parameters.put("mobile", mobile);
		parameters.put("code", code);
		parameters.put("domain", domain);
		
		return HttpUtils.doPostWithParameters("http://"+ registerServerIP +":" +registerServerPort +"/GoComWebService/restful/GoComeRestful/userRegist", parameters);
	}
	
	class UpdateValidateBtnRunable implements Runnable {
		public void run() { 
			// Sends counts 60 down to 1, one per second, then a what-1 message that unlocks the
			// button.
			int count = 60;
			while (!Thread.currentThread().isInterrupted() && count > 0) {
				Message message = new Message(); 
				message.what = 0;
				message.getData().putInt("count", count); 
				myHandler.sendMessage(message);
				try { 
					Thread.sleep(1000); 
				} catch (InterruptedException e) { 
					// Re-sets the interrupt flag so the loop condition sees it and exits; count
					// still decrements and the unlock message is still sent.
					Thread.currentThread().interrupt();
				} 
				count--;
			} 
			Message message = new Message(); 
			message.what = 1; 
			myHandler.sendMessage(message); 
		} 
	}
}
