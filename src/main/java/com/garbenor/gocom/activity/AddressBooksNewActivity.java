package com.garbenor.gocom.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.garbenor.gocom.zx.R;

/**
 * The address-book tab: an activity group whose screens open inside it.
 */
public class AddressBooksNewActivity extends ActivityGroup {

	/**
	 * The running tab, for screens that open dialogs and progress inside it.
	 */
	public static ActivityGroup group;
	/**
	 * The view that shows the tab's current screen.
	 */
	public static ViewGroup container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addressbooksnew);
		group = this;
		container = (ViewGroup) findViewById(R.id.container);
		Window w = getLocalActivityManager().startActivity("AddressBooksActivity",
				new Intent(this, AddressBooksActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		container.addView(w.getDecorView());
	}
}
