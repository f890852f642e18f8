package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.adapter.WhitelistValidateAdapter;
import com.garbenor.gocom.im.WhitelistValidate;
import com.garbenor.gocom.zx.R;

import java.util.List;

/**
 * The contact requests that reached the user, newest first: accept approves one, a row opens the
 * requester's card with the request; the title button shows the users approved so far.
 */
public class WhitelistValidateActivity extends GCBaseActivity implements WhitelistValidateAdapter.OnChildViewClickListener,
		AdapterView.OnItemClickListener {

	private WhitelistValidateAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lv = (ListView) findViewById(R.id.whitelist_lv);
		mAdapter = new WhitelistValidateAdapter(this);
		mAdapter.setOnChildViewClickListener(this);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);
		addAndManageEventListener(EventCode.DB_SaveWhitelistValidate);
		addButtonInTitleRight(R.string.whitelist);
		load();
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		WhitelistActivity.launch(this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.validate;
		ba.mAddBackButton = true;
	}

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, WhitelistValidateActivity.class));
	}

	private void load() {
		mAdapter.replaceAll((List<WhitelistValidate>) mEventManager.runEvent(EventCode.DB_ReadWhitelistValidate).getReturnParamAtIndex(0));
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.DB_SaveWhitelistValidate) {
			load();
		} else if (code == EventCode.GC_WhitelistApprove) {
			dismissProgressDialog();
			if (!event.isSuccess()) {
				mToastManager.show("网络异常，请稍后重试");
			}
		}
	}

	@Override
	public void onChildViewClicked(Object obj, int id, View view) {
		if (id == R.id.tvAccept) {
			showProgressDialog();
			mEventManager.pushEventEx(EventCode.GC_WhitelistApprove, this, obj);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WhitelistValidate request = (WhitelistValidate) parent.getItemAtPosition(position);
		DetailUserActivity.launch(this, request, request.getUserId());
	}
}
