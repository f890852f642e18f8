/*
 * Shows the signed-in user's name, extension number and up to three recent meeting sign-ins, and
 * opens the sign-in scanner. Each onResume starts two background GET requests through post: one
 * for the extension and one for recent meetings. Their worker threads parse the JSON with Gson and
 * hand the results to the main-thread handler, which updates the views. A vCard load event,
 * started in onCreate and answered in onEventRunEnd, supplies the user id that the sign button
 * needs before it does anything. The worker thread and the handler share the recent-meeting list
 * through the signList field.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.BeanPerson;
import com.garbenor.utils.BeanRecentSign;
import com.garbenor.utils.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class RegisterSignActivity extends GCBaseActivity implements View.OnClickListener{

	private TextView sign_user;
	private Button reg_sign;
	private GoComVCard ownGoComVCard = null;
	private TextView wyNumber;
	private String userid = "";
	private String path;
	private String recentSignPath;
	private LinearLayout meeting_minutes;
	private TextView first_meetingName,first_meetingTime,first_meetingState;
	private TextView second_meetingName,second_meetingTime,second_meetingState;
	private TextView third_meetingName,third_meetingTime,third_meetingState;
	private SharedPreferences sp;
	
	/**
	 * Runs on the main thread. Messages built with Message.obtain have what 0 and land in the
	 * default case, carrying the extension number or an empty string. What 1 comes from the
	 * recent-meeting request, and that case reads signList instead of msg.obj.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
	    		final String result=msg.obj.toString();
	    		// An empty result hides the number view. Both a failed request and an unsuccessful
	    		// reply send an empty result.
	    		if(TextUtils.isEmpty(result)){
	    			wyNumber.setVisibility(View.INVISIBLE);
	    		}
	    		wyNumber.setText(result);
				break;
			case 1:
				// The meeting panel is shown only when the list has entries and the network is up;
				// otherwise it is collapsed with GONE.
				if(signList!=null && !signList.isEmpty() && SystemUtils.isNetworkAvailable(RegisterSignActivity.this)){
					meeting_minutes.setVisibility(View.VISIBLE);
					first_meetingName.setText(signList.get(0).meetingName);
					first_meetingTime.setText(signList.get(0).startTime);
					// STATUS 0 is shown in red as not signed in; any other value is shown in green
					// as signed in.
					if(signList.get(0).STATUS==0){
						first_meetingState.setTextColor(Color.RED);
						first_meetingState.setText("未签到");
					}else{
						first_meetingState.setTextColor(Color.GREEN);
						first_meetingState.setText("签到成功");
					}
					// Rows two and three are filled only when the list is long enough. With two
					// meetings, the third row keeps whatever text it already had.
					if(signList.size()>1){
					second_meetingName.setText(signList.get(1).meetingName);
					second_meetingTime.setText(signList.get(1).startTime);
					
					if(signList.get(1).STATUS==0){
						second_meetingState.setTextColor(Color.RED);
						second_meetingState.setText("未签到");
					}else{
						second_meetingState.setTextColor(Color.GREEN);
						second_meetingState.setText("签到成功");
					}
					}
					if(signList.size()>2){
					third_meetingName.setText(signList.get(2).meetingName);
					third_meetingTime.setText(signList.get(2).startTime);
					
					if(signList.get(2).STATUS==0){
						third_meetingState.setTextColor(Color.RED);
						third_meetingState.setText("未签到");
					}else{
						third_meetingState.setTextColor(Color.GREEN);
						third_meetingState.setText("签到成功");
					}
					}
				}else{
					meeting_minutes.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	private BeanPerson beanPerson;
	BeanRecentSign beanRecentSign;
    /**
     * Holds at most three meetings. The worker thread replaces it on each successful
     * recent-meeting reply, and the handler's case 1 reads it.
     */
    private ArrayList<BeanRecentSign.BeanSign> signList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addButtonInTitleRight(R.string.history_sign);
		
		sign_user = (TextView) findViewById(R.id.sign_user);
		reg_sign = (Button) findViewById(R.id.reg_sign);
		wyNumber = (TextView) findViewById(R.id.wy_number);
		meeting_minutes = (LinearLayout)findViewById(R.id.meeting_minutes);
		first_meetingName = (TextView)findViewById(R.id.first_meetingName);
		first_meetingTime = (TextView)findViewById(R.id.first_meetingTime);
		first_meetingState = (TextView)findViewById(R.id.first_meetingState);
		second_meetingName = (TextView)findViewById(R.id.second_meetingName);
		second_meetingTime = (TextView)findViewById(R.id.second_meetingTime);
		second_meetingState = (TextView)findViewById(R.id.second_meetingState);
		third_meetingName = (TextView)findViewById(R.id.third_meetingName);
		third_meetingTime = (TextView)findViewById(R.id.third_meetingTime);
		third_meetingState = (TextView)findViewById(R.id.third_meetingState);
		reg_sign.setOnClickListener(this);
		// This store supplies the displayed name while the vCard has not arrived.
		sp = XApplication.getApplication().getSharedPreferences(SharedPreferenceManager.SP_APP, Context.MODE_PRIVATE);
		addAndManageEventListener(EventCode.IM_LoadVCard);
		// Requests the local user's vCard. The answer comes back asynchronously in onEventRunEnd,
		// which is where userid gets set.
		mEventManager.pushEvent(EventCode.IM_LoadVCard, GCApplication.getLocalUser());
		// If the card has not been received yet, the name stored under KEY_TRUENAME is shown
		// instead.
		if(ownGoComVCard!=null){
			updateVCardUI();
		}else{
			sign_user.setText(sp.getString(SharedPreferenceManager.KEY_TRUENAME, ""));
		}
		
	}
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		System.out.println("http://"+ GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/hdzx/mobile/meetingSign-histiory.jsp?token="+Base64.encodeToString(GCApplication.getLocalUser().getBytes(),Base64.DEFAULT));
		// Opens the history page in ShowHistoryActivity. The token is the Base64 form of the local
		// user id, the same token the other requests send.
		ShowHistoryActivity.launch(RegisterSignActivity.this, getString(R.string.history_sign), "http://"+ GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/hdzx/mobile/meetingSign-history.jsp?token="+Base64.encodeToString(GCApplication.getLocalUser().getBytes(),Base64.DEFAULT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both requests are rebuilt and resent on every resume, so the number and the meeting list
		// refresh whenever the user returns to this screen.
		path ="http://"+ GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/settings/getExtension?token="+Base64.encodeToString(GCApplication.getLocalUser().getBytes(),Base64.DEFAULT);
		// Each post call starts its own thread, so the two replies may arrive in either order.
		post(path);
		
		recentSignPath = "http://"+ GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/meeting/Recently?token="+Base64.encodeToString(GCApplication.getLocalUser().getBytes(),Base64.DEFAULT);
		post(recentSignPath);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void updateVCardUI(){
		sign_user.setText(ownGoComVCard.mUsername);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.reg_sign:
			// Until onEventRunEnd has stored the vCard id, userid is empty and a click does
			// nothing.
			if(userid!=null&&userid.length()>0){
				Intent intent = new Intent(this, CaptureActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
			break;
		}
	}
	
	public static void launch(Activity pActivity){
		Intent intent = new Intent(pActivity,RegisterSignActivity.class);
		pActivity.startActivity(intent);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId= R.string.zcbd;
		ba.mAddBackButton = true;
	}
	/**
	 * Reads the whole stream into memory in 1024-byte chunks and decodes it with the platform
	 * default charset. Returns null if reading throws an IOException.
	 */
	public String ChangeToString(InputStream is){
		String result =null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] bys =new byte[1024];
			int len=-1;
			while ((len=is.read(bys))!=-1) {
				baos.write(bys, 0, len);	
			}
			result = baos.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	 }
	
	/**
	 * Sends a GET to path on a new thread with a 5-second connect timeout. The reply is routed by
	 * matching path against the two request URLs, rebuilt from the current config and user. Any
	 * change to how onResume builds these URLs must be matched in these checks.
	 */
	public void post(final String path){
		new Thread(){
		@Override
		public void run() {
			try {	
				URL url = new URL(path);
				HttpURLConnection conn =(HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(5*1000);
				int code = conn.getResponseCode();
				// A non-200 status, or any exception thrown below, ends in a what 0 message with
				// an empty string.
				if(code==HttpURLConnection.HTTP_OK){
					InputStream is  = conn.getInputStream();
					String result = ChangeToString(is);
					System.out.println(result);
					Gson gson = new Gson();
					Message message = Message.obtain();
					if (path.contains("http://"+ GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/settings/getExtension?token="+Base64.encodeToString(GCApplication.getLocalUser().getBytes(),Base64.DEFAULT))) {
					    beanPerson = gson.fromJson(result, BeanPerson.class);
						// Here success is compared as the string "true". On success the extension
						// number result.no becomes the message text.
						if("true".equals(beanPerson.success)){
							message.obj = beanPerson.result.no;
						}else{
							message.obj = "";
						}
						handler.sendMessage(message);	
					}else if(path.contains("http://"+ GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/meeting/Recently?token")){
						beanRecentSign = gson.fromJson(result, BeanRecentSign.class);
						// Here success is a boolean. The handler reads signList rather than
						// message.obj, and sendEmptyMessage posts a separate message, so the obj
						// set on this message is never delivered.
						if (beanRecentSign.success) {
							signList = new ArrayList<BeanRecentSign.BeanSign>();
							// the three latest, or as many as there are
							signList.addAll(beanRecentSign.data.subList(0, Math.min(3, beanRecentSign.data.size())));
							message.obj = signList;
						}else{
							message.obj = "";
						}
						handler.sendEmptyMessage(1);
					}
				}else{
					Message message = Message.obtain();
					message.obj = "";
					handler.sendMessage(message);	
				}
			} catch (Exception e) {
				Message message = Message.obtain();
				message.obj = "";
				handler.sendMessage(message);	
				e.printStackTrace();
			}
		}
		}.start();
	}
	
	
	@Override
	public void onEventRunEnd(Event pEvent) {
		super.onEventRunEnd(pEvent);
		int eventCode = pEvent.getEventCode();
		// Only a successful load for the local user's own id is kept. Loads for other ids, and
		// failures, leave ownGoComVCard and userid unchanged.
		if (eventCode == EventCode.IM_LoadVCard) {
			String id = (String) pEvent.getParamAtIndex(0);
			if (GCApplication.isLocalUser(id)) {
				if (pEvent.isSuccess()) {
					ownGoComVCard = (GoComVCard) pEvent.getReturnParamAtIndex(0);
					userid = ownGoComVCard.mId;
				}
			}
		}		
	}
}
