// Stand-in for the Umeng analytics SDK, an analytics service that is not rebuilt: it records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
