/*
 * Wires the settings views of a conversation whose id comes from the "id" extra, each looked up
 * and given a listener only if the layout has it. The address-book switch starts from whether the
 * conversation is already saved, and onEventRunEnd reports the result of GC_AddAddressBooks,
 * turning the switch back off when saving fails. Subclasses give the conversation kind through
 * getFromType and handle the check boxes' changes.
 */
package com.garbenor.gocom.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.Discussion;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.zx.R;
import com.garbenor.view.SlideSwitchView;

/**
 * The settings of a conversation: its notification and voice-output check boxes and the switch
 * that keeps it in the address book, where the layout has them.
 */
public abstract class ChatInfoActivity extends GCBaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	protected String mId;
	protected CheckBox mCheckBoxNewMsg;
	protected CheckBox mCheckBoxSpeaker;
	protected CheckBox mCheckBoxEarphone;
	protected SlideSwitchView mSlideSwitchViewSaveOrCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so anything super.onCreate calls already sees the id.
		mId = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		mCheckBoxNewMsg = (CheckBox) findViewById(R.id.cbReciveNewMsg);
		mCheckBoxSpeaker = (CheckBox) findViewById(R.id.cbSpeaker);
		mCheckBoxEarphone = (CheckBox) findViewById(R.id.cbEarphone);
		mSlideSwitchViewSaveOrCancel = (SlideSwitchView) findViewById(R.id.mSlideSwitchViewSaveOrCancel);
		// The null checks let a layout leave out any of these views.
		for (CheckBox cb : new CheckBox[]{mCheckBoxNewMsg, mCheckBoxSpeaker, mCheckBoxEarphone}) {
			if (cb != null) {
				cb.setOnCheckedChangeListener(this);
			}
		}
		if (findViewById(R.id.viewViewChatRecord) != null) {
			findViewById(R.id.viewViewChatRecord).setOnClickListener(this);
		}
		if (mSlideSwitchViewSaveOrCancel != null) {
			mSlideSwitchViewSaveOrCancel.setChecked(GCApplication.isInAddressBooks(mId, getAddressBooksTypeClassName()));
		}
	}

	/**
	 * 1 a user, 2 a group.
	 */
	protected abstract int getFromType();

	/**
	 * The address-book kind this conversation is saved as.
	 */
	protected String getAddressBooksTypeClassName() {
		// Any value other than 1 is treated as a group.
		return getFromType() == 1 ? User.class.getName() : Discussion.class.getName();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.viewViewChatRecord) {
			// Opens this conversation's history, passing its kind.
			HistoryChatRecordActivity.launch(this, mId, getFromType(), null);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.GC_AddAddressBooks) {
			// The progress dialog ends on either result; on failure the switch goes back off so it
			// does not show the conversation as saved.
			dismissProgressDialog();
			mToastManager.show(event.isSuccess() ? R.string.save_success : R.string.save_fail);
			if (!event.isSuccess()) {
				mSlideSwitchViewSaveOrCancel.setChecked(false);
			}
		}
	}
}
