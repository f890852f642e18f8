/*
 * Builds the home's five tabs, each hosting its screen's activity, and keeps the moment tab's dot
 * in step with new moments and unread comments. The dot starts visible if a per-user preference or
 * the unread comment count says so; onEventRunEnd then updates it from the four DOT_CODES events,
 * listened for from onCreate to onDestroy. sInstance lets other code reach this activity, and
 * HOME_NEW flags the feed to refresh.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.CommentsManager;
import com.garbenor.gocom.zx.R;

/**
 * The signed-in home: a tab host whose tabs are the app's main screens.
 */
public class MainActivity extends TabActivity implements EventManager.OnEventListener {

	/**
	 * The events that touch the dot; they are added and removed here by hand, since this is a
	 * TabActivity and not a GCBaseActivity.
	 */
	private static final int[] DOT_CODES = {EventCode.UnreadNewMonent, EventCode.Comments_Changed,
			EventCode.ClearUnreadNewMonentDot, EventCode.ClearUnreadCommentDot};

	public static MainActivity sInstance;

	/**
	 * How the "me" tab was left: 0 by back, 1 by signing out.
	 */
	public int finishSource;

	/**
	 * The "moment" tab's dot: a new moment or an unread comment.
	 */
	private View mMomentDot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		sInstance = this;
		// The first tab added, messages, is the one shown at start.
		addTab("message", R.string.tab_msg, R.drawable.tab_msg, MessageActivity.class);
		addTab("addressbooks", R.string.tab_bookaddress, R.drawable.tab_adb, AddressBooksNewActivity.class);
		addTab("resumption", R.string.tab_resumption, R.drawable.tab_lvz, ResumptionActivity.class);
		// Only the moment tab keeps its dot view.
		mMomentDot = addTab("moment", R.string.tab_moments, R.drawable.tab_netapp, MomentActivity.class).findViewById(R.id.tv_Dot);
		addTab("setup", R.string.tab_mine, R.drawable.tab_wo, SetupActivity.class);
		// The preference key includes the local user, so one user's dot does not show for another.
		if (Boolean.TRUE.equals(SharedPreferenceManager.getSPValue(GCApplication.getLocalUser() + SharedPreferenceManager.KEY_MOMENT_DOT, false))
				|| CommentsManager.getInstance().getUnreadCommentsTotalCount() > 0) {
			mMomentDot.setVisibility(View.VISIBLE);
		}
		for (int code : DOT_CODES) {
			AndroidEventManager.getInstance().addEventListener(code, this, false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (int code : DOT_CODES) {
			AndroidEventManager.getInstance().removeEventListener(code, this);
		}
	}

	/**
	 * A new moment sets the dot and has the feed refresh when it shows; unread comments set it;
	 * the feed clears it.
	 */
	@Override
	public void onEventRunEnd(Event event) {
		int code = event.getEventCode();
		// The flag is saved as well, so the dot comes back after a restart.
		if (code == EventCode.UnreadNewMonent) {
			SharedPreferenceManager.putSPValue(GCApplication.getLocalUser() + SharedPreferenceManager.KEY_MOMENT_DOT, true);
			HOME_NEW = 1;
			mMomentDot.setVisibility(View.VISIBLE);
		} else if (code == EventCode.Comments_Changed) {
			// A comment change only ever shows the dot, never hides it.
			if (CommentsManager.getInstance().getUnreadCommentsTotalCount() > 0) {
				mMomentDot.setVisibility(View.VISIBLE);
			}
		} else {
			// Either clear code hides the dot.
			mMomentDot.setVisibility(View.GONE);
		}
	}

	/**
	 * A tab whose indicator is main_tab_item: its label over its icon, and a dot.
	 */
	private View addTab(String tag, int labelId, int iconId, Class<?> cls) {
		TabHost tabHost = getTabHost();
		View indicator = getLayoutInflater().inflate(R.layout.main_tab_item, null);
		TextView label = (TextView) indicator.findViewById(R.id.main_tab_tv);
		label.setText(labelId);
		// Puts the icon above the label.
		label.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, cls)));
		return indicator;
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
