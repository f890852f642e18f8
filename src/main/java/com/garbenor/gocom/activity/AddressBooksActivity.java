package com.garbenor.gocom.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbenor.adapter.SectionIndexerAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.adapter.AdbAdapter;
import com.garbenor.gocom.adapter.AdbDepartmemberAdapter;
import com.garbenor.gocom.adapter.AdbGroupAdapter;
import com.garbenor.gocom.adapter.AdbSectionAdapter;
import com.garbenor.gocom.adapter.AdbUserAdapter;
import com.garbenor.gocom.improtocol.AddressBooks;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.IDObject;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.zx.R;
import com.garbenor.view.SectionIndexerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The address-book tab's screen: the ways to the organisation tree, the search and the contact
 * requests, then the saved departments, users, groups and discussions by section, with an index
 * of the sections beside them. A long press on a saved entry offers to remove it.
 */
public class AddressBooksActivity extends GCBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AdbAdapter.OnChildViewClickListener,
		SectionIndexerView.OnSectionListener {

	private SectionIndexerAdapter mSectionAdapter = new SectionIndexerAdapter();
	private ListView mListView;
	private SectionIndexerView mIndexer;
	// the titles of the sections shown, each a heading followed by its entries
	private final List<String> mTitles = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = (ListView) findViewById(R.id.lv);
		mListView.setAdapter(mSectionAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mIndexer = (SectionIndexerView) findViewById(R.id.si);
		mIndexer.setOnSectionListener(this);
		findViewById(R.id.text_addressbooks_online).setOnClickListener(this);
		findViewById(R.id.view_search).setOnClickListener(this);
		findViewById(R.id.tv_friend).setOnClickListener(this);
		findViewById(R.id.ll_discuss).setOnClickListener(this);
		addAndManageEventListener(EventCode.GC_GetAddressBooks);
		addAndManageEventListener(EventCode.GC_AddressBooksChanged);
		mEventManager.pushEvent(EventCode.GC_GetAddressBooks);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.tab_bookaddress;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.text_addressbooks_online) {
			OrgActivity.launch(this);
		} else if (id == R.id.view_search) {
			SearchActivity.launch(this, null, null);
		} else if (id == R.id.tv_friend) {
			WhitelistValidateActivity.launch(this);
		} else if (id == R.id.ll_discuss) {
			// my groups open in the tab's container, as GroupListActivity's back returns here
			AddressBooksNewActivity.container.removeAllViews();
			AddressBooksNewActivity.container.addView(AddressBooksNewActivity.group.getLocalActivityManager()
					.startActivity("GroupListActivity", new Intent(this, GroupListActivity.class)).getDecorView());
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.GC_GetAddressBooks) {
			if (event.isSuccess()) {
				show((AddressBooks) event.getReturnParamAtIndex(0));
			}
		} else if (code == EventCode.GC_AddressBooksChanged) {
			mEventManager.pushEvent(EventCode.GC_GetAddressBooks);
		}
	}

	private void show(AddressBooks adb) {
		mSectionAdapter.clear();
		mTitles.clear();
		addSection(R.string.department, new AdbDepartmemberAdapter(this), adb.mDepartmembers);
		addSection(R.string.friend, new AdbUserAdapter(this), adb.mUsers);
		addSection(R.string.groups, new AdbGroupAdapter(this), adb.mGroups);
		addSection(R.string.discussions, new AdbGroupAdapter(this), new ArrayList<Group>(adb.mDiscussions));
		mIndexer.setSections(mTitles.toArray(new String[mTitles.size()]));
	}

	private <T> void addSection(int titleId, AdbAdapter<T> adapter, List<T> items) {
		if (!items.isEmpty()) {
			mTitles.add(getString(titleId));
			mSectionAdapter.addSection(new AdbSectionAdapter(this, getString(titleId)));
			adapter.replaceAll(items);
			adapter.setOnChildViewClickListener(this);
			mSectionAdapter.addSection(adapter);
		}
	}

	@Override
	public void onSectionSelected(SectionIndexerView view, int section) {
		mListView.setSelection(mSectionAdapter.getPositionForSection(2 * section));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof Departmember) {
			DepartmentMemberActivity.launch(this, ((Departmember) item).getId(), (Departmember) item);
		} else if (item instanceof User) {
			handleUserItemClick(((User) item).getId(), ((User) item).getName());
		} else if (item instanceof Group) {
			launchDetails(item);
		}
	}

	@Override
	public void onChildViewClicked(Object item, int viewId, View v) {
		launchDetails(item);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final Object item = parent.getItemAtPosition(position);
		if (!(item instanceof IDObject)) {
			return false;
		}
		new AlertDialog.Builder(AddressBooksNewActivity.group).setMessage(R.string.adb_delete)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mEventManager.pushEvent(EventCode.GC_DeleteAddressBooks, ((IDObject) item).getId(), item.getClass().getName());
					}
				}).setNegativeButton(R.string.cancel, null).show();
		return true;
	}
}
