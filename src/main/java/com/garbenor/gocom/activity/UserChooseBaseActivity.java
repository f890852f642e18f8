/*
 * Base for the member pickers. Subclasses fill mChosen through the check callbacks, and isCheck
 * reports a row as chosen by its id. initChoose seeds mChosen from the intent and adds the done
 * button, and onChooseDone then either returns the choice to the caller or pushes
 * IM_AddGroupMember or IM_CreateGroup. onEventRunEnd handles only the answer to that request,
 * guarded by mWaiting; a new discussion opens its group chat, and the picker closes on success.
 */
package com.garbenor.gocom.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.adapter.OnCheckCallBack;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.IDObject;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.zx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A screen that lists users or groups to pick from. The member pickers keep the users chosen and,
 * on done, add them to the group they were opened for or make a new discussion of them with the
 * local user, which then opens.
 */
public class UserChooseBaseActivity extends GCBaseActivity implements View.OnClickListener, OnCheckCallBack {

	/**
	 * The group the chosen users join; null makes a new discussion.
	 */
	protected String mGroupId;
	/**
	 * The users chosen: id to name, in the order chosen.
	 */
	protected final Map<String, String> mChosen = new LinkedHashMap<String, String>();

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean isCheck(Object item) {
		// Rows match by id, so a different object with the same id counts as chosen.
		return mChosen.containsKey(((IDObject) item).getId());
	}

	protected void launchDepartmemberDetails(Departmember dm) {
		launchDetails(dm);
	}

	protected Dialog onCreateDialogActivity(int id, Context context) {
		// Passes only the id to Activity.onCreateDialog; the context argument is not used.
		return super.onCreateDialog(id);
	}

	protected void setBackButtonText(int resId) {
		// Only the back button's accessibility description changes, not its visible look.
		mButtonBack.setContentDescription(getString(resId));
	}

	/**
	 * True from the moment a request is pushed until its answer arrives, so each request's answer
	 * is handled once.
	 */
	private boolean mWaiting;

	/**
	 * A picker's start: the group ("groupId") it adds to, if any, the user ("userId", "userName")
	 * already chosen, and the title's done button.
	 */
	protected void initChoose() {
		mGroupId = getIntent().getStringExtra("groupId");
		ArrayList<String> ids = getIntent().getStringArrayListExtra("ids");
		// "ids" and "names" are parallel lists: the i-th name belongs to the i-th id.
		for (int i = 0; ids != null && i < ids.size(); i++) {
			mChosen.put(ids.get(i), getIntent().getStringArrayListExtra("names").get(i));
		}
		if (getIntent().getStringExtra("userId") != null) {
			// a one-to-one chat's info screen names only the user
			String name = getIntent().getStringExtra("userName");
			// A name missing from the intent is looked up by the user's id through
			// GCUserBaseInfoProvider.
			mChosen.put(getIntent().getStringExtra("userId"), name != null ? name
					: GCUserBaseInfoProvider.getInstance().loadUserName(getIntent().getStringExtra("userId")));
		}
		addButtonInTitleRight(R.string.ok);
	}

	protected void onChooseDone() {
		if (getIntent().getBooleanExtra("forResult", false)) {
			// the chosen users go back to the screen that asked (a mail's recipients)
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("names", new ArrayList<String>(mChosen.values()))
					.putStringArrayListExtra("ids", new ArrayList<String>(mChosen.keySet())));
			finish();
		} else if (mChosen.isEmpty()) {
			return;
		}
		addAndManageEventListener(EventCode.IM_AddGroupMember, true);
		addAndManageEventListener(EventCode.IM_CreateGroup, true);
		mWaiting = true;
		showProgressDialog();
		if (mGroupId != null) {
			// Adding to an existing group sends only the chosen ids.
			mEventManager.pushEvent(EventCode.IM_AddGroupMember, mGroupId, new ArrayList<String>(mChosen.keySet()));
		} else {
			String self = GCApplication.getLocalUser();
			// A copy, so adding the local user below leaves mChosen, and the names joined into the
			// title, unchanged.
			HashMap<String, String> idToName = new HashMap<String, String>(mChosen);
			// The local user's name is the true name stored in SP_APP, or the user's id when none
			// is stored.
			idToName.put(self, getSharedPreferences(SharedPreferenceManager.SP_APP, Context.MODE_PRIVATE).getString(SharedPreferenceManager.KEY_TRUENAME, self));
			// The id list follows HashMap order, not choice order; only the name keeps the order
			// of choosing.
			List<String> uids = new ArrayList<String>(idToName.keySet());
			// The name is the local user's name, then each chosen name in choice order, joined by
			// "、"; for example, self A with B then C chosen gives "A、B、C".
			StringBuilder name = new StringBuilder(idToName.get(self));
			for (String n : mChosen.values()) {
				name.append("、").append(n);
			}
			mEventManager.pushEvent(EventCode.IM_CreateGroup, name.toString(), uids, idToName);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// only the answer to this screen's own request: a subclass may hear the codes for itself too
		if (mWaiting && (code == EventCode.IM_AddGroupMember || code == EventCode.IM_CreateGroup)) {
			mWaiting = false;
			dismissProgressDialog();
			if (event.isSuccess()) {
				if (code == EventCode.IM_CreateGroup) {
					// The new group's id is the event's first return value, and its title is the
					// discussion name sent as parameter 0.
					GroupChatActivity.launch(this, (String) event.getReturnParamAtIndex(0), (String) event.getParamAtIndex(0));
				}
				// Both kinds of success close the picker.
				finish();
			} else {
				mToastManager.show(code == EventCode.IM_CreateGroup ? R.string.toast_create_discussion_fail : R.string.toast_add_member_fail);
			}
		}
	}
}
