/*
 * Lets the user choose a set of groups and sends the chosen ids and names out as a SELECT_GROUP
 * event when the title's right button is pressed. The starting selection is read from shared
 * preferences under keys built from the local user: ids are comma-separated and names are
 * separated by "|||". onCreate restores that selection and requests the group list. The
 * IM_GetGroup result fills the adapter and then sends one IM_GetGroupInfo request per group, and
 * each reply refreshes the list. The select-all checkbox and item clicks both edit groupListId and
 * groupListName, with isFromItem coordinating the two.
 */
package com.garbenor.gocom.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.adapter.MomentsGroupListAdapter;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.ConfigManager;

import java.util.ArrayList;
import java.util.Collection;

public class MomentsGroupListActivity extends GCBaseActivity implements
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	private MomentsGroupListAdapter mGroupMonmentsAdapter = new MomentsGroupListAdapter(
			this);

	private ListView mListView;
	private CheckBox checkBox_select = null;

	/**
	 * Starts empty, so a select-all toggle before the group list arrives loops over nothing and
	 * leaves both lists empty.
	 */
	private Collection<Group> mGroups = new ArrayList<Group>();
	/**
	 * Removals go by value through List.remove(Object), which drops only the first equal entry.
	 */
	private ArrayList<String> groupListId = new ArrayList<String>();
	private ArrayList<String> groupListName = new ArrayList<String>();

	private SharedPreferences sp = XApplication.getApplication().getSharedPreferences(SharedPreferenceManager.SP_APP, Context.MODE_PRIVATE);
	private String rangeTextIds;
	private String rangeTextNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		checkBox_select = (CheckBox) findViewById(R.id.checkBox_select);
		checkBox_select.setOnCheckedChangeListener(this);
		
		mListView = (ListView) findViewById(R.id.lv_moments);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		// Keys are prefixed with the local user, so each user keeps a separate selection. The
		// default "" means nothing is restored.
		rangeTextIds = sp.getString(String.valueOf(GCApplication.getLocalUser()) + SharedPreferenceManager.RANGETEXTID, "");
		rangeTextNames = sp.getString(String.valueOf(GCApplication.getLocalUser()) + SharedPreferenceManager.RANGETEXT, "");
		
		// Names are parsed only when ids are stored. Empty name parts are skipped, so "|||Alpha"
		// yields just [Alpha], while ids "a,b" always yield [a, b].
		if (!TextUtils.isEmpty(rangeTextIds)) {
			String[] rangeIds = rangeTextIds.split(",");
			String[] rangeNames = rangeTextNames.split("\\|\\|\\|");
			for (String ranIdsStr : rangeIds) {
				groupListId.add(ranIdsStr);
			}
			for (String ranNamesStr : rangeNames) {
				if (!TextUtils.isEmpty(ranNamesStr)) {
					groupListName.add(ranNamesStr);
				}
			}
		}
		
		addButtonInTitleRight(R.string.ok);
		mEventManager.pushEvent(EventCode.IM_GetGroup);
		addAndManageEventListener(EventCode.SELECT_GROUP);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// IM_GetGroupInfo is registered on every resume and removed on pause, so per-group replies
		// that arrive while paused are not handled here.
		addAndManageEventListener(EventCode.IM_GetGroup, true);
		addAndManageEventListener(EventCode.IM_GetGroupInfo);
		addAndManageEventListener(EventCode.GC_DownloadAvatar);
		addAndManageEventListener(EventCode.GC_UploadGroupAvatar);
		addAndManageEventListener(EventCode.SELECT_GROUP);
	}

	@Override
	protected void onPause() {
		super.onPause();
		removeEventListener(EventCode.IM_GetGroupInfo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeEventListener(EventCode.IM_GetGroup);
		removeEventListener(EventCode.GC_DownloadAvatar);
		removeEventListener(EventCode.GC_UploadGroupAvatar);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		mEventManager.pushEvent(EventCode.SELECT_GROUP,groupListId,groupListName);
		finish();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.select_group;
		attribute.mAddBackButton = true;
	}

	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		int code = evt.getEventCode();
		if (code == EventCode.IM_GetGroup) {
			if (evt.isSuccess()) {
				// Replaces the collection, and onCheckedChanged later walks it. Clearing the
				// adapter first keeps a repeated result from duplicating rows.
				mGroups = (Collection<Group>) evt.getReturnParamAtIndex(0);
				mGroupMonmentsAdapter.clear();
				mGroupMonmentsAdapter.addAll(mGroups);
				changeAdapter(mGroupMonmentsAdapter);
				// If this changes the box's state and isFromItem is false, onCheckedChanged runs
				// and rebuilds both lists from mGroups.
				checkBox_select.setChecked(mGroupMonmentsAdapter.mIsAllCheck);
				
				for (Group g : mGroups) {
					mEventManager.pushEvent(EventCode.IM_GetGroupInfo, g.getId());
				}
			}
		} else if (code == EventCode.IM_GetGroupInfo) {
			if (evt.isSuccess()) {
				// The tag is set only by changeAdapter, so before the first group list it is null,
				// the instanceof test fails, and the reply is ignored.
				MomentsGroupListAdapter adapter = (MomentsGroupListAdapter) mListView.getTag();
				if (adapter instanceof MomentsGroupListAdapter) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if (code == EventCode.GC_DownloadAvatar
				|| code == EventCode.GC_UploadGroupAvatar) {
			mGroupMonmentsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Detaches any earlier adapter before attaching the new one. The tag lets the IM_GetGroupInfo
	 * branch find the adapter.
	 */
	protected void changeAdapter(MomentsGroupListAdapter adapter) {
		mListView.setAdapter(null);
		mListView.setAdapter(adapter);
		mListView.setTag(adapter);
	}
	

	/**
	 * onItemClick sets this just before it unchecks select-all, so the resulting onCheckedChanged
	 * only resets the flag and keeps the item-built lists.
	 */
	private boolean isFromItem;
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkBox_select:
			if (isFromItem) {
				isFromItem = false;
			} else {
				// A user toggle rebuilds the lists. Checked puts every group in them in mGroups
				// order, and unchecked leaves them empty. Index i matches adapter positions
				// because the adapter was filled from mGroups. For example, three groups checked
				// marks positions 0 to 2 and gives ids [g0, g1, g2].
				groupListId.clear();
				groupListName.clear();
				int i = 0;
				for (Group g : mGroups) {
					mGroupMonmentsAdapter.setItemCheck(i, isChecked);
					if (isChecked) {
						groupListId.add(g.getId());
						groupListName.add(g.getName());
					}
					i++;
				}
			}
			break;

		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		boolean checkOld = mGroupMonmentsAdapter.getItemChecked(position);
		mGroupMonmentsAdapter.setItemCheck(position, !checkOld);
		ConfigManager.getInstance().setAllCompanyCheck(false);
		if (checkOld) {// 选中转为没选中
			groupListId.remove(mGroupMonmentsAdapter.getItem(position).getId());
			groupListName.remove(mGroupMonmentsAdapter.getItem(position).getName());
			// Only a checked select-all fires a change for the flag to swallow.
			isFromItem = checkBox_select.isChecked();
			// Unchecking any item clears select-all. Checking items never sets it again, even when
			// every item ends up checked.
			checkBox_select.setChecked(false);
		} else {// 没选中转为选中
			groupListId.add(mGroupMonmentsAdapter.getItem(position).getId());
			groupListName.add(mGroupMonmentsAdapter.getItem(position).getName());
		}
	}
}
