/*
 * Opens the study pages through WebViewActivity's shared launch, naming this class as the screen
 * to start.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;

/**
 * The study center and the user's own studies.
 */
public class StudyWebViewActivity extends WebViewActivity {

	public static void launch(Activity activity, String strTitle, String strUrl) {
		launch(activity, StudyWebViewActivity.class, strTitle, strUrl);
	}
}
