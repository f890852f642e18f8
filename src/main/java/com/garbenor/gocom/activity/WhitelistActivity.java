/*
 * Lists the local user's whitelist from GC_GetWhitelist into mUsers, the same list the adapter was
 * built on, so a refresh changes mUsers in place and notifies the adapter. A long press confirms
 * and sends MODIFYWHITELIST with that user's id. When that event ends, the list is fetched again
 * rather than edited locally. The info button opens the user's details.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.adapter.AddWhiteListAdapter;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.zx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The users one has approved as contacts: the info button opens a card, a long press offers to
 * take the user off the list.
 */
public class WhitelistActivity extends GCBaseActivity implements AddWhiteListAdapter.OnChildViewClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Final and filled in place, because the adapter was given this very list.
	 */
	private final ArrayList<User> mUsers = new ArrayList<User>();
	private AddWhiteListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lv = (ListView) findViewById(R.id.whitelist_lv);
		mAdapter = new AddWhiteListAdapter(this, mUsers);
		mAdapter.setOnChildViewClickListener(this);
		lv.setAdapter(mAdapter);
		lv.setOnItemLongClickListener(this);
		mEventManager.pushEventEx(EventCode.GC_GetWhitelist, this, GCApplication.getLocalUser());
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.whitelist;
		ba.mAddBackButton = true;
	}

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, WhitelistActivity.class));
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// A failed load leaves the rows shown as they were.
		if (code == EventCode.GC_GetWhitelist && event.isSuccess()) {
			mUsers.clear();
			mUsers.addAll((List<User>) event.getReturnParamAtIndex(0));
			mAdapter.notifyDataSetChanged();
		} else if (code == EventCode.MODIFYWHITELIST) {
			// After any removal answer, success or not, the list is fetched again, so the rows
			// follow what the server returns.
			mEventManager.pushEventEx(EventCode.GC_GetWhitelist, this, GCApplication.getLocalUser());
		}
	}

	@Override
	public void onChildViewClicked(Object item, int childViewID, View childView) {
		launchUserDetails(((User) item).getId());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// No header rows are added to this list view, so the position indexes mUsers directly.
		final User user = mUsers.get(position);
		new AlertDialog.Builder(this).setMessage(user.getName())
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<String> ids = new ArrayList<String>();
						ids.add(user.getId());
						mEventManager.pushEventEx(EventCode.MODIFYWHITELIST, WhitelistActivity.this, null, ids);
					}
				}).setNegativeButton(R.string.cancel, null).show();
		return true;
	}
}
