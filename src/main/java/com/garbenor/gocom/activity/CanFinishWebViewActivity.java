package com.garbenor.gocom.activity;

import android.app.Activity;

/**
 * A portal page that may close itself (a gocom_cmd link), such as the user's collection.
 */
public class CanFinishWebViewActivity extends WebViewActivity {

	public static void launch(Activity activity, String strTitle, String strUrl) {
		launch(activity, CanFinishWebViewActivity.class, strTitle, strUrl);
	}
}
