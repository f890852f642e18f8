/*
 * Lets the user switch three new-message alert settings: receiving new messages at all (the
 * "global" entry for the local user), sound, and vibration. onCreate reads each setting from the
 * ConfigManager singleton and paints its icon blue for on or grey for off. Sound and vibration
 * taps write ConfigManager at once. A receive tap instead pushes a GC_SetReciveMessageSetting
 * event and shows a progress dialog, and the icon is repainted in onEventRunEnd when that event
 * finishes.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.ConfigManager;

public class MessageNotificationActivity extends GCBaseActivity implements View.OnClickListener{
    private LinearLayout layoutNewMessageReciveNotification;
    private LinearLayout layoutNewMessageShakeNotification;
    private LinearLayout layoutNewMessageVoiceNotification;
    private LinearLayout mViewNotification;
    private ImageView imNewMessageVoiceNotification;
    private ImageView imNewMessageShakeNotification;
    private ImageView imNewMessageReciveNotification;
    /**
     * Cleared in onCreate whichever receive state is read, so it is already false by the time
     * onClick can run.
     */
    private Boolean isFirst=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering before any click means onEventRunEnd is in place to handle the result of the
		// request pushed from onClick.
		AndroidEventManager.getInstance().addEventListener(EventCode.GC_SetReciveMessageSetting, this,false);
		layoutNewMessageReciveNotification=(LinearLayout)findViewById(R.id.layoutRecive);
		layoutNewMessageShakeNotification=(LinearLayout)findViewById(R.id.layoutVibrate);
		layoutNewMessageVoiceNotification=(LinearLayout)findViewById(R.id.layoutVoice);
		imNewMessageVoiceNotification=(ImageView)findViewById(R.id.imVoice);
		imNewMessageShakeNotification=(ImageView)findViewById(R.id.imVibrate);
		imNewMessageReciveNotification=(ImageView)findViewById(R.id.imRecive);
		mViewNotification=(LinearLayout)findViewById(R.id.viewGlobalNotify);
		layoutNewMessageReciveNotification.setOnClickListener(this);
		layoutNewMessageShakeNotification.setOnClickListener(this);
		layoutNewMessageVoiceNotification.setOnClickListener(this);
		
        // Blue marks an enabled setting and grey a disabled one; all three icons use this same
        // pair of drawables.
        if(ConfigManager.getInstance().isReceiveNewMessageSoundNotify()){
        	imNewMessageVoiceNotification.setBackgroundResource(R.drawable.newset_blue_choose);
        }else{
        	imNewMessageVoiceNotification.setBackgroundResource(R.drawable.newset_grat_choose);
        }
        if(ConfigManager.getInstance().isReceiveNewMessageVibrateNotify()){
        	imNewMessageShakeNotification.setBackgroundResource(R.drawable.newset_blue_choose);
        }else{
        	imNewMessageShakeNotification.setBackgroundResource(R.drawable.newset_grat_choose);
        }
        // The receive setting is looked up by the "global" key together with the local user, the
        // same pair onClick later sends.
        if(ConfigManager.getInstance().isReceiveNewMessageNotify("global", GCApplication.getLocalUser())){
        	isFirst=false;
        	imNewMessageReciveNotification.setBackgroundResource(R.drawable.newset_blue_choose);
        }else{
        	isFirst=false;
        	imNewMessageReciveNotification.setBackgroundResource(R.drawable.newset_grat_choose);
        	// With receiving off, the viewGlobalNotify container is hidden as well as the icon
        	// turning grey.
        	mViewNotification.setVisibility(View.GONE);
        }
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setup_msg_notify;
		ba.mAddBackButton = true;
	}
	/**
	 * Passes no extras, since every value the screen shows is read from ConfigManager in onCreate.
	 */
	public static void launch(Activity activity){
		Intent i = new Intent(activity,MessageNotificationActivity.class);
		activity.startActivity(i);
	}
	@Override
	public void onEventRunEnd(Event event) {
		int eventCode = event.getEventCode();
		if(EventCode.GC_SetReciveMessageSetting == eventCode){
			// Dismissed on both success and failure, closing the dialog opened in onClick.
			dismissXProgressDialog();
			if(event.isSuccess()){
				if(ConfigManager.getInstance().isReceiveNewMessageNotify("global", GCApplication.getLocalUser())){
		        	imNewMessageReciveNotification.setBackgroundResource(R.drawable.newset_grat_choose);
		        	mViewNotification.setVisibility(View.GONE);
		        }else{
		        	imNewMessageReciveNotification.setBackgroundResource(R.drawable.newset_blue_choose);
		        	mViewNotification.setVisibility(View.VISIBLE);
		        }
				mToastManager.show(R.string.msg_notify);
				// Only the success path issues this follow-up request for the local user; a failed
				// set sends nothing further.
				AndroidEventManager.getInstance().pushEvent(EventCode.GC_GetReciveMessageSetting,GCApplication.getLocalUser());
			}else{
				mToastManager.show(R.string.msg_notifyFail);
				// On failure the activity closes; the receive icon was never repainted, because
				// onClick leaves that to this handler.
				finish();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutRecive:
			if(ConfigManager.getInstance().isReceiveNewMessageNotify("global", GCApplication.getLocalUser())){
				if(!isFirst){
				// The new value goes as the string opposite to the stored state, so each tap asks
				// for a toggle; ConfigManager itself is not written here.
				mEventManager.pushEvent(EventCode.GC_SetReciveMessageSetting,GCApplication.getLocalUser(),"global","false");
				}else{
				isFirst=false;
				}
			}else{
				if(!isFirst){
					mEventManager.pushEvent(EventCode.GC_SetReciveMessageSetting,GCApplication.getLocalUser(),"global","true");
					}else{
				isFirst=false;
					}
			}
			// Shown whichever branch ran, and dismissed when onEventRunEnd handles the set event.
			showXProgressDialog();
			break;
		case R.id.layoutVoice:
			// sound stays on while vibration is off, so at least one alert remains
			if(!ConfigManager.getInstance().isReceiveNewMessageVibrateNotify()){
				imNewMessageVoiceNotification.setBackgroundResource(R.drawable.newset_blue_choose);
				ConfigManager.getInstance().setReceiveNewMessageSoundNotify(true);
			}else{
			// Reached only while vibration is on, so sound toggles freely here. Example: sound on,
			// vibration on, a tap turns sound off; the next tap finds sound off and turns it back
			// on.
			if(ConfigManager.getInstance().isReceiveNewMessageSoundNotify()){
				imNewMessageVoiceNotification.setBackgroundResource(R.drawable.newset_grat_choose);
				ConfigManager.getInstance().setReceiveNewMessageSoundNotify(false);
			}else{
				imNewMessageVoiceNotification.setBackgroundResource(R.drawable.newset_blue_choose);
				ConfigManager.getInstance().setReceiveNewMessageSoundNotify(true);
			}	
			}
			break;
		case R.id.layoutVibrate:
			// vibration stays on while sound is off, so at least one alert remains
			if(!ConfigManager.getInstance().isReceiveNewMessageSoundNotify()){
				imNewMessageShakeNotification.setBackgroundResource(R.drawable.newset_blue_choose);
				ConfigManager.getInstance().setReceiveNewMessageVibrateNotify(true);
			}else{
			// Reached only while sound is on. Example: sound off and vibration on, a tap takes the
			// branch above and leaves vibration on; with sound on, taps alternate vibration
			// between on and off.
			if(ConfigManager.getInstance().isReceiveNewMessageVibrateNotify()){
				imNewMessageShakeNotification.setBackgroundResource(R.drawable.newset_grat_choose);
				ConfigManager.getInstance().setReceiveNewMessageVibrateNotify(false);
			}else{
				imNewMessageShakeNotification.setBackgroundResource(R.drawable.newset_blue_choose);
				ConfigManager.getInstance().setReceiveNewMessageVibrateNotify(true);
			}
			}
			break;
		default:
			break;
		}
	}
	
	
}
