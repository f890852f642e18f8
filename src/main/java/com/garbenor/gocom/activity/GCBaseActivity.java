/*
 * Every screen built on it gets the shared AndroidEventManager, a ToastManager and a title bar set
 * up by onInitAttribute. Listeners added through addAndManageEventListener are recorded in
 * mManagedCodes and all removed in onDestroy, so subclasses need not remove them;
 * removeEventListener drops a code from both. Every screen listens for GC_LoginActivityCreated and
 * finishes on it when mDestroyWhenLoginActivityLaunch is true, so subclasses overriding
 * onEventRunEnd call super to keep this. It also holds helpers for title-bar buttons, detail
 * screens and forwarding from a picker.
 */
package com.garbenor.gocom.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.IDObject;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the app's screens: the title bar's views, the event manager, the toasts, and the event
 * listeners that it adds for the screen and drops when the screen goes. A screen finishes when the
 * login screen is created, unless it says otherwise.
 */
public abstract class GCBaseActivity extends BaseActivity implements EventManager.OnEventListener {

	/**
	 * One manager shared by all screens; each registers itself as the listener.
	 */
	protected AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	protected ToastManager mToastManager;
	/**
	 * A subclass sets this to false to stay open when the login screen is created.
	 */
	protected boolean mDestroyWhenLoginActivityLaunch = true;

	/**
	 * The codes this screen listens for, so onDestroy removes exactly those; being a set, a code
	 * added twice is removed once.
	 */
	private final Set<Integer> mManagedCodes = new HashSet<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate so it is ready for anything super.onCreate calls.
		mToastManager = ToastManager.getInstance(this);
		super.onCreate(savedInstanceState);
		addAndManageEventListener(EventCode.GC_LoginActivityCreated);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		// No super call: these three values are the whole title setup, and subclasses call this
		// before setting their own title and back button.
		ba.mTitleLayoutId = R.id.viewTitle;
		ba.mTitleTextLayoutId = R.layout.textview_title;
		ba.mBackButtonResId = R.drawable.ic_title_btn_back;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing every managed listener keeps the event manager from calling back a destroyed
		// screen.
		for (int code : mManagedCodes) {
			mEventManager.removeEventListener(code, this);
		}
		mManagedCodes.clear();
	}

	protected void addAndManageEventListener(int code) {
		addAndManageEventListener(code, false);
	}

	/**
	 * bWeak is passed on to the manager as given.
	 */
	protected void addAndManageEventListener(int code, boolean bWeak) {
		mManagedCodes.add(code);
		mEventManager.addEventListener(code, this, bWeak);
	}

	protected void removeEventListener(int code) {
		mManagedCodes.remove(code);
		mEventManager.removeEventListener(code, this);
	}

	@Override
	public void onEventRunEnd(Event event) {
		if (event.getEventCode() == EventCode.GC_LoginActivityCreated && mDestroyWhenLoginActivityLaunch) {
			finish();
		}
	}

	protected View addButtonInTitleRight(int stringId) {
		// Inflated without a parent; its layout params come from the addViewInTitleRight call
		// instead.
		TextView v = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_titleright, null);
		v.setText(stringId);
		return addViewInTitleRight(v, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
				0, SystemUtils.dipToPixel(this, 8));
	}

	protected View addImageButtonInTitleRight(int resId) {
		ImageButton v = new ImageButton(this);
		v.setBackgroundResource(resId);
		return addViewInTitleRight(v, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
				0, SystemUtils.dipToPixel(this, 8));
	}

	protected void handleUserItemClick(String userId, String name) {
		// The name is not used here; subclasses may override this to use it.
		launchUserDetails(userId);
	}

	/**
	 * In a forward picker (extra "isintransit": a web link, "islargephototointransit": a large
	 * photo) forwards to the user and closes; false elsewhere.
	 */
	protected boolean forwardTo(String userId, String name) {
		// Both forward events carry the chosen user's id and name; the large-photo one adds the
		// photo path kept in preferences, which ChatActivity matches against the photos it showed.
		// The picker finishes after pushing either.
		if (getIntent().getBooleanExtra("isintransit", false)) {
			mEventManager.pushEvent(EventCode.INTRANSIT_FROMSINGLE, userId, name);
		} else if (getIntent().getBooleanExtra("islargephototointransit", false)) {
			mEventManager.pushEvent(EventCode.LARGE_INTRANSIT_FROMSINGLE, userId, name,
					SharedPreferenceManager.getSharedPreferences(this).getString(SharedPreferenceManager.LARGEPHOTOPATH, ""));
		} else {
			return false;
		}
		finish();
		return true;
	}

	protected void launchUserDetails(String userId) {
		DetailUserActivity.launch(this, userId);
	}

	/**
	 * Opens the card of a user (Departmember or User) or the detail of a department or a group.
	 */
	protected void launchDetails(Object item) {
		// A Departmember that is not a user opens its department; one that is, or a User, opens
		// the user card; a Group opens its detail; anything else does nothing.
		if (item instanceof Departmember && !((Departmember) item).isUser()) {
			Departmember dm = (Departmember) item;
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("id", dm.getId());
			values.put("name", dm.getName());
			values.put("memo", dm.getMemo());
			DetailDepartmentActivity.launch(this, values, dm);
		} else if (item instanceof Departmember || item instanceof User) {
			launchUserDetails(((IDObject) item).getId());
		} else if (item instanceof Group) {
			Group g = (Group) item;
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("id", g.getId());
			values.put("name", g.getName());
			values.put("grptype", g.getGrpType());
			values.put("memo", g.getMemo());
			DetailGroupActivity.launch(this, values);
		}
	}

	protected View addImageButtonInTitleRight(Bitmap bmp) {
		ImageButton v = new ImageButton(this);
		v.setImageBitmap(bmp);
		return addViewInTitleRight(v, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
				0, SystemUtils.dipToPixel(this, 8));
	}
}
