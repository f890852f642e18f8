/*
 * Lists the stored contact requests and acts on them. load runs DB_ReadWhitelistValidate
 * synchronously and hands its first return value to the adapter. Every run of
 * DB_SaveWhitelistValidate reloads the list, so an approval or a newly arrived request appears
 * without further work. Accepting pushes GC_WhitelistApprove to run in the background while a
 * progress dialog shows. mIsCheck and mChecked hold the selection mode; they change together only
 * through setCheck, and the adapter reads them back through isCheck.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.adapter.OnCheckCallBack;
import com.garbenor.gocom.adapter.WhitelistValidateAdapter;
import com.garbenor.gocom.im.WhitelistValidate;
import com.garbenor.gocom.zx.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The contact requests that reached the user, newest first: accept approves one, a row opens the
 * requester's card with the request; the title button shows the users approved so far. A long press
 * shows the check boxes, and the title button then deletes the requests checked.
 */
public class WhitelistValidateActivity extends GCBaseActivity implements WhitelistValidateAdapter.OnChildViewClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OnCheckCallBack {

	private WhitelistValidateAdapter mAdapter;
	private TextView mViewTitleRight;
	/**
	 * Selection mode; it decides whether the title button deletes or opens the approved-users
	 * list.
	 */
	private boolean mIsCheck;
	/** The ids of the requests checked. */
	private final Set<String> mChecked = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lv = (ListView) findViewById(R.id.whitelist_lv);
		mAdapter = new WhitelistValidateAdapter(this);
		mAdapter.setOnChildViewClickListener(this);
		mAdapter.setOnCheckCallback(this);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		addAndManageEventListener(EventCode.DB_SaveWhitelistValidate);
		mViewTitleRight = (TextView) addButtonInTitleRight(R.string.whitelist);
		load();
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		// The deletes run before setCheck because setCheck empties mChecked. Matching by id over
		// the adapter's current items means a checked id with no listed row is simply ignored.
		if (mIsCheck) {
			for (WhitelistValidate request : mAdapter.getAllItem()) {
				if (mChecked.contains(request.getId())) {
					mEventManager.runEvent(EventCode.DB_DeleteWhitelistValidate, request);
				}
			}
			setCheck(false);
			// The list is read again rather than edited in place, so it shows the store as it is
			// after the deletes.
			load();
		} else {
			WhitelistActivity.launch(this);
		}
	}

	private void setCheck(boolean check) {
		mIsCheck = check;
		// Cleared when entering as well as when leaving, so every selection starts empty.
		mChecked.clear();
		mViewTitleRight.setText(check ? R.string.delete : R.string.whitelist);
		mAdapter.setIsCheck(check);
	}

	@Override
	public boolean isCheck(Object item) {
		return mChecked.contains(((WhitelistValidate) item).getId());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the press, so no item click, and no user card, follows it.
		setCheck(true);
		return true;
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
		// GCIMSystem runs this save both for a newly received request and for an approved one,
		// whose done flag is then 1, so either case refreshes the list.
		if (code == EventCode.DB_SaveWhitelistValidate) {
			load();
		} else if (code == EventCode.GC_WhitelistApprove) {
			dismissProgressDialog();
			// Only failure needs a message here; success shows through the reload that the save
			// triggers.
			if (!event.isSuccess()) {
				mToastManager.show("网络异常，请稍后重试");
			}
		}
	}

	@Override
	public void onChildViewClicked(Object obj, int id, View view) {
		if (id == R.id.tvAccept) {
			showProgressDialog();
			// obj is the row's WhitelistValidate, which GCIMSystem reads back as param 0.
			mEventManager.pushEventEx(EventCode.GC_WhitelistApprove, this, obj);
		} else if (id == R.id.cb) {
			// The box has already toggled when the click arrives, so its current state is the new
			// choice.
			if (((CheckBox) view).isChecked()) {
				mChecked.add(((WhitelistValidate) obj).getId());
			} else {
				mChecked.remove(((WhitelistValidate) obj).getId());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WhitelistValidate request = (WhitelistValidate) parent.getItemAtPosition(position);
		DetailUserActivity.launch(this, request, request.getUserId());
	}
}
