/*
 * Reuses the web page screen to show a channel's earlier articles, taking the same "title" and
 * "url" extras through its own launch.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.zx.R;

/**
 * The page of a business channel's earlier articles, shown as the web page screen shows a page.
 */
public class ShowHistoryActivity extends NetAppWebViewActivity {

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// no layout of its own: the web page screen's
		setContentView(R.layout.activity_netappwebview);
	}

	public static void launch(Activity activity, String title, String url) {
		// These keys match the ones NetAppWebViewActivity reads for its title and its page.
		Intent intent = new Intent(activity, ShowHistoryActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}
}
