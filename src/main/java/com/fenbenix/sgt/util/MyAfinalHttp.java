/*
 * Lazily creates one shared FinalHttp client that sends UTF-8 requests, times out after 30 seconds
 * and never retries.
 */
package com.fenbenix.sgt.util;

import android.content.Context;

import net.tsz.afinal.FinalHttp;

public class MyAfinalHttp extends FinalHttp {
	private static MyAfinalHttp myAfinalHttp;

	public static MyAfinalHttp getInstance(Context context) {
		// Configuration runs only on first creation; later calls return that same instance.
		if (myAfinalHttp == null) {
			myAfinalHttp = new MyAfinalHttp();
			myAfinalHttp.addHeader("Accept-Charset", "UTF-8");
			myAfinalHttp.configCharset("UTF-8");
			myAfinalHttp.configTimeout(30000);// 30秒超时
			myAfinalHttp.configRequestExecutionRetryCount(0);// 设置失败尝试次数
		}
		return myAfinalHttp;
	}
}
