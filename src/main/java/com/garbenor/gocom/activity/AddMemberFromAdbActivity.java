package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.adapter.OrgListAdapter;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.AddressBooks;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.zx.R;

/**
 * Picks users from the address book's saved contacts, for a group (id given) or a new discussion.
 */
public class AddMemberFromAdbActivity extends UserChooseBaseActivity implements OrgListAdapter.OnChildViewClickListener {

	private OrgListAdapter<User> mAdapter;

	public static void launch(Activity activity, String groupId, String userId, String userName) {
		activity.startActivity(new Intent(activity, AddMemberFromAdbActivity.class).putExtra("groupId", groupId)
				.putExtra("userId", userId).putExtra("userName", userName));
	}

	/** Forward mode: a tap on a user forwards the web link (isIntransit) or the large photo (isLarge) to them. */
	public static void launchForResultIntransit(Activity activity, boolean isIntransit, boolean isLarge, int requestCode) {
		activity.startActivityForResult(new Intent(activity, AddMemberFromAdbActivity.class).putExtra("isintransit", isIntransit)
				.putExtra("islargephototointransit", isLarge), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initChoose();
		mAdapter = new OrgListAdapter<User>(this, this) {
			@Override
			protected void onUpdateView(ViewHolder holder, Object item, int pos) {
				User u = (User) item;
				holder.mImageViewAvatar.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(u.getId()));
				holder.mTextViewName.setText(u.getName());
				holder.mCheckBox.setChecked(mChosen.containsKey(u.getId()));
			}
		};
		mAdapter.setIsCheck(true);
		((ListView) findViewById(R.id.lv)).setAdapter(mAdapter);
		addAndManageEventListener(EventCode.GC_GetAddressBooks);
		mEventManager.pushEvent(EventCode.GC_GetAddressBooks);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.chat_info_add_from_adb;
		ba.mAddBackButton = true;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.GC_GetAddressBooks && event.isSuccess()) {
			mAdapter.replaceAll(((AddressBooks) event.getReturnParamAtIndex(0)).mUsers);
		}
	}

	@Override
	public void onChildViewClicked(OrgListAdapter adapter, Object item, int viewId, View v) {
		User u = (User) item;
		if (forwardTo(u.getId(), u.getName())) {
			return;
		} else if (((CheckBox) v).isChecked()) {
			mChosen.put(u.getId(), u.getName());
		} else {
			mChosen.remove(u.getId());
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		onChooseDone();
	}
}
