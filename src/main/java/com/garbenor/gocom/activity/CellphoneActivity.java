/*
 * Edits the mobile number in the user's vCard. The vCard comes from the "GoComVCard" extra; if it
 * is absent, an IM_LoadVCard event for the local user is pushed and its result is stored when the
 * event ends. Saving, from the title button or the keyboard action, writes the text into mMobile
 * and pushes IM_SaveVCard. The activity finishes only when the save succeeds and shows a toast in
 * either case.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.zx.R;

public class CellphoneActivity  extends GCBaseActivity implements View.OnClickListener,TextView.OnEditorActionListener {
	
	private EditText cellphoneEditText = null;//手机号输入框
	private ImageView cellphoneclearImageView = null;//清除输入按钮
	private GoComVCard ownGoComVCard = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initControl();
		addAndManageEventListener(EventCode.IM_SaveVCard);
		addAndManageEventListener(EventCode.IM_LoadVCard);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setup_cellphone;
		ba.mAddBackButton = true;
	}
	
	public static void launch(Activity activity,GoComVCard comvCard){
		Intent intent = new Intent(activity,CellphoneActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("GoComVCard", comvCard);
		activity.startActivity(intent);
	}
	
	private void initControl(){
		
		ownGoComVCard = (GoComVCard)getIntent().getSerializableExtra("GoComVCard");
	
		cellphoneEditText = (EditText)findViewById(R.id.cellphoneEdit);
		cellphoneclearImageView =(ImageView)findViewById(R.id.cellphoneClear);
		
		cellphoneclearImageView.setOnClickListener(this);
		if(ownGoComVCard != null)
			cellphoneEditText.setText(ownGoComVCard.mMobile);//initialcellphone
		else
		{
			//not get information;
			mEventManager.pushEvent(EventCode.IM_LoadVCard, GCApplication.getLocalUser());
			// The dialog stays up until IM_LoadVCard ends; onEventRunEnd dismisses it whether the
			// load succeeded or failed.
			showProgressDialog();
		}
		
		cellphoneEditText.setOnEditorActionListener(this);
		//实现右边的保存按钮
		addButtonInTitleRight(R.string.name_save);
		
	}
	
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		onSaveCellPhoneNumber();
	}
	
	@Override 
	public void onClick(View view){
		
		int viewId = view.getId();
		if(viewId==cellphoneclearImageView.getId()){
			cellphoneEditText.setText(null);
		}
	}
	
	
	private void onSaveCellPhoneNumber(){
		// isMobileNO accepts every string, so any text, including an empty one, goes on to the
		// save step.
		if(isMobileNO(cellphoneEditText.getText().toString())){
			// When no vCard has been received, the screen shows the failure toast and closes
			// without saving anything.
			if(ownGoComVCard == null)
			{
				mToastManager.show(R.string.cellphone_fail);
				finish();
			}
			else{
				ownGoComVCard.mMobile = cellphoneEditText.getText().toString();
				AndroidEventManager.getInstance().pushEvent(EventCode.IM_SaveVCard,ownGoComVCard);
				showProgressDialog();
			}
			
		}else{
			mToastManager.show(R.string.cellphone_changefail);
		}
	}
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		
		onSaveCellPhoneNumber();
		// Returning false lets the default editor handling also run. This method saves on every
		// action id, not just Done.
		return false;
	}
	
	public boolean isMobileNO(String mobiles){
		
		return true;
	
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		int code = event.getEventCode();
		if(code == EventCode.IM_SaveVCard){
			if(event.isSuccess()){
				mToastManager.show(R.string.cellphone_savesuccess);
				finish();
			}else{
				mToastManager.show(R.string.cellphone_savefail);
			}
			dismissProgressDialog();
		}else if(code == EventCode.IM_LoadVCard){
			if(event.isSuccess()){
				// On failure ownGoComVCard stays null, so a later save takes the
				// close-without-saving path.
				ownGoComVCard = (GoComVCard)event.getReturnParamAtIndex(0);
			}
			dismissProgressDialog();
		}
	}
}
