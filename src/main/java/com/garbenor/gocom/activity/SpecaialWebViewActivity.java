/*
 * Opens the topic list through WebViewActivity's shared launch, naming this class as the screen to
 * start.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;

/**
 * The portal's list of all topics.
 */
public class SpecaialWebViewActivity extends WebViewActivity {

	public static void launch(Activity activity, String strTitle, String strUrl) {
		launch(activity, SpecaialWebViewActivity.class, strTitle, strUrl);
	}
}
