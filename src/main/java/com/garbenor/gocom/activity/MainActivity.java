package com.garbenor.gocom.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.garbenor.gocom.zx.R;

/**
 * The signed-in home: a tab host whose tabs are the app's main screens.
 */
public class MainActivity extends TabActivity {

	public static MainActivity sInstance;

	/**
	 * How the "me" tab was left: 0 by back, 1 by signing out.
	 */
	public int finishSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		sInstance = this;
		addTab("message", R.string.tab_msg, R.drawable.tab_msg, MessageActivity.class);
		addTab("addressbooks", R.string.tab_bookaddress, R.drawable.tab_adb, AddressBooksNewActivity.class);
		addTab("resumption", R.string.tab_resumption, R.drawable.tab_lvz, ResumptionActivity.class);
		addTab("moment", R.string.tab_moments, R.drawable.tab_netapp, MomentActivity.class);
		addTab("setup", R.string.tab_mine, R.drawable.tab_wo, SetupActivity.class);
	}

	private void addTab(String tag, int labelId, int iconId, Class<?> cls) {
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(labelId), getResources().getDrawable(iconId))
				.setContent(new Intent(this, cls)));
	}

	/**
	 * Set to 1 when the work circle should refresh the next time it shows.
	 */
	public static int HOME_NEW;

	/**
	 * 0 shows the tab bar, any other state hides it.
	 */
	public void setViewState(int state) {
		getTabWidget().setVisibility(state == 0 ? View.VISIBLE : View.GONE);
	}

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, MainActivity.class));
	}
}
