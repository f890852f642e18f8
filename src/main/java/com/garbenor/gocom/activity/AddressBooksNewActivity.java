package com.garbenor.gocom.activity;

import android.app.ActivityGroup;

/**
 * The address-book tab: an activity group whose screens open inside it.
 */
public class AddressBooksNewActivity extends ActivityGroup {

	/**
	 * The running tab, for screens that open dialogs and progress inside it.
	 */
	public static ActivityGroup group;
}
