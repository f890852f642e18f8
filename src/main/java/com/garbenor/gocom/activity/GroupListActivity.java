/*
 * Group list screen shown inside the AddressBooksNewActivity container. It sets a titled screen
 * with a back button and a create-group image button on the right. Back swaps the container
 * content to AddressBooksActivity, and progress dialogs are sent to the activity-group variants.
 */
package com.garbenor.gocom.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.SystemUtils;

public class GroupListActivity extends GroupListBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addImageButtonInTitleRight(R.drawable.selector_creategrp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		ba.mTitleTextStringId = R.string.group;
		ba.mAddBackButton = true;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		CreateGroupFromActivity.launch(this, null);		
	}

	@Override
	protected void onWillBackFirstList() {
		setBackButtonText(R.string.back_null);
	}
	
	@Override
	protected View addImageButtonInTitleRight(int iResId) {
		ImageButton ib = new ImageButton(this);
		ib.setBackgroundColor(Color.TRANSPARENT);
		ib.setImageResource(iResId);
		// 60 pixels of left padding keep the icon clear of other title items. The last two
		// arguments of addViewInTitleRight are converted from 14 and 2 dip.
		ib.setPadding(60, 0, 0, 0);
		addViewInTitleRight(ib, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				SystemUtils.dipToPixel(this, 14),
				SystemUtils.dipToPixel(this, 2));
		return ib;
	}
	
	
	
	@Override
	public void onBackPressed() {
		// The keyboard is hidden first, using mEditText's window token.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(mEditText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);		
		
		// The shared container is cleared and then given the decor view of AddressBooksActivity,
		// started through the group's local activity manager with CLEAR_TOP.
		AddressBooksNewActivity.container.removeAllViews();
		Intent intent=new Intent(GroupListActivity.this, AddressBooksActivity.class)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w=AddressBooksNewActivity.group.getLocalActivityManager().startActivity("AddressBooksActivity", intent);
		View view = w.getDecorView();  
		AddressBooksNewActivity.container.addView(view);				
	}
	
	@Override
	protected void showProgressDialog(String strTitle, String strMessage) {
		
		// All three dialog overrides send the call to the activity-group versions instead of the
		// default ones.
		showProgressDialogForActivityGroup(strTitle, strMessage);
	}

	@Override
	protected void showXProgressDialog() {
		showXProgressDialogForActivityGroup();
	}
	
	@Override
	protected void dismissXProgressDialog() {
		dismissXProgressDialogForActivityGroup();
	}
}
