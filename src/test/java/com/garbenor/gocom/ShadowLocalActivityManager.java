/*
 * Replaces LocalActivityManager's startActivity and getCurrentActivity under Robolectric. Each
 * started screen is built by the current test's AppHost as a child of the manager's parent
 * activity, and that screen is remembered as current. AppHost.sCurrent must already be set, so a
 * host has to exist before any activity group starts a screen.
 */
package com.garbenor.gocom;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part for an activity group: Robolectric can't launch its child screens, so the
 * test host starts them as children of the group.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	@RealObject
	private LocalActivityManager mReal;
	/**
	 * Holds the screen started last; it is null until the first startActivity.
	 */
	private Activity mCurrent;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		// Reads the manager's mParent field by reflection to find the group activity. It passes
		// false because the group shows the child's window in its own view.
		mCurrent = AppHost.sCurrent.child((Activity) ReflectionHelpers.getField(mReal, "mParent"), intent, false);
		return mCurrent.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return mCurrent;
	}
}
