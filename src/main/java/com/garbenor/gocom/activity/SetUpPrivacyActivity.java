/*
 * Binds three privacy switches to fields of the local user's vCard held in mVCard. The switches
 * are filled first from VCardProvider's cached card, then again when the IM_LoadVCard answer for
 * the local user arrives. Each flip writes "true" or "false" into mVCard and sends the whole card
 * with IM_SaveVCard. Until some card is held, a flip is undone, because there is nothing to save
 * into.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.VCardProvider;
import com.garbenor.view.SlideSwitchView;

/**
 * Account and security: whether others find me in the search, see my phones and mail, and must
 * ask before saving me (kept on my card); my whitelist; the way to change the password.
 */
public class SetUpPrivacyActivity extends GCBaseActivity implements View.OnClickListener,
		SlideSwitchView.OnSwitchChangedListener {

	private SlideSwitchView mSlideSwitchViewIfCanSearch;
	private SlideSwitchView mSlideSwitchViewOpenMyInfo;
	private SlideSwitchView mSlideSwitchViewOpenVerify;
	private GoComVCard mVCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setprivacy);
		findViewById(R.id.setup_password).setOnClickListener(this);
		findViewById(R.id.addwhitelist).setOnClickListener(this);
		mSlideSwitchViewIfCanSearch = (SlideSwitchView) findViewById(R.id.mSlideSwitchViewIfCanSearch);
		mSlideSwitchViewOpenMyInfo = (SlideSwitchView) findViewById(R.id.mSlideSwitchViewOpenMyInfo);
		mSlideSwitchViewOpenVerify = (SlideSwitchView) findViewById(R.id.mSlideSwitchViewOpenVerify);
		mSlideSwitchViewIfCanSearch.setOnChangeListener(this);
		mSlideSwitchViewOpenMyInfo.setOnChangeListener(this);
		mSlideSwitchViewOpenVerify.setOnChangeListener(this);
		addAndManageEventListener(EventCode.IM_LoadVCard);
		addAndManageEventListener(EventCode.IM_SaveVCard);
		// The cached card gives the switches a state at once; the load pushed next refreshes them
		// when it ends.
		updateSwitches(VCardProvider.getInstance().loadVCard(GCApplication.getLocalUser()));
		mEventManager.pushEvent(EventCode.IM_LoadVCard, GCApplication.getLocalUser());
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setup_privacy;
		ba.mAddBackButton = true;
	}

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, SetUpPrivacyActivity.class));
	}

	private void updateSwitches(GoComVCard vcard) {
		mVCard = vcard;
		if (vcard != null) {
			// Search and open info read as on unless the field is exactly "false", so null shows
			// on; verification reads as on only when the field is exactly "true".
			mSlideSwitchViewIfCanSearch.setChecked(!"false".equals(vcard.mCansearch));
			mSlideSwitchViewOpenMyInfo.setChecked(!"false".equals(vcard.mIsopen));
			mSlideSwitchViewOpenVerify.setChecked("true".equals(vcard.mNeedapprove));
		}
	}

	@Override
	public void onClick(View v) {
		// Any click other than the whitelist row opens the password change.
		if (v.getId() == R.id.addwhitelist) {
			WhitelistActivity.launch(this);
		} else {
			ChangPasswordActivity.launch(this);
		}
	}

	@Override
	public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
		if (mVCard == null) {
			// With no card loaded, the switch is set back on screen and nothing is sent.
			switchView.setChecked(!isChecked);
			return;
		}
		if (switchView == mSlideSwitchViewIfCanSearch) {
			// String.valueOf gives "true" or "false", the same texts that updateSwitches tests.
			mVCard.mCansearch = String.valueOf(isChecked);
		} else if (switchView == mSlideSwitchViewOpenMyInfo) {
			mVCard.mIsopen = String.valueOf(isChecked);
		} else {
			mVCard.mNeedapprove = String.valueOf(isChecked);
		}
		showProgressDialog();
		// The whole card is sent, so the other two settings go along with their current values.
		mEventManager.pushEvent(EventCode.IM_SaveVCard, mVCard);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.IM_LoadVCard) {
			// The parameter check skips loads of other users' cards, which this listener also
			// hears.
			if (event.isSuccess() && GCApplication.getLocalUser().equals(event.getParamAtIndex(0))) {
				updateSwitches((GoComVCard) event.getReturnParamAtIndex(0));
			}
		} else if (code == EventCode.IM_SaveVCard) {
			dismissProgressDialog();
			// The outcome is only reported; the switch and mVCard keep the new value either way.
			mToastManager.show(event.isSuccess() ? R.string.save_success : R.string.save_fail);
		}
	}
}
