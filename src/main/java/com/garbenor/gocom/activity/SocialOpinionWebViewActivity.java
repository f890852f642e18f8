/*
 * Opens the public-opinion pages through WebViewActivity's shared launch, naming this class as the
 * screen to start.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;

/**
 * The public-opinion pages: the list of opinions and one opinion.
 */
public class SocialOpinionWebViewActivity extends WebViewActivity {

	public static void launch(Activity activity, String strTitle, String strUrl) {
		launch(activity, SocialOpinionWebViewActivity.class, strTitle, strUrl);
	}
}
