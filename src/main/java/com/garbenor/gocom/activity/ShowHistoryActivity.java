package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * A history page of the portal (check-ins, news, activities), shown like the web services' pages.
 */
public class ShowHistoryActivity extends NetAppWebViewActivity {

	public static void launch(Activity activity, String title, String url) {
		Intent intent = new Intent(activity, ShowHistoryActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}
}
