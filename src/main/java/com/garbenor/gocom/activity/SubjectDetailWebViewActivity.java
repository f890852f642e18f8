/*
 * Opens a topic's page through WebViewActivity's shared launch, naming this class as the screen to
 * start.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;

/**
 * A portal topic's page (its activities, materials or discussions tab).
 */
public class SubjectDetailWebViewActivity extends WebViewActivity {

	public static void launch(Activity activity, String strTitle, String strUrl) {
		launch(activity, SubjectDetailWebViewActivity.class, strTitle, strUrl);
	}
}
