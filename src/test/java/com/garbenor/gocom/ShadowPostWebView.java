package com.garbenor.gocom;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView loads nothing; this one also keeps the last form that the page posted, so
 * that a test can post it to the server for the WebView.
 */
@Implements(WebView.class)
public class ShadowPostWebView extends ShadowWebView {

	/**
	 * Public so a test can read the posted URL and form bytes from the shadow.
	 */
	public String mPostUrl;
	public byte[] mPostData;

	/**
	 * Only records the arguments and loads nothing; each call overwrites the previous one.
	 */
	@Implementation
	protected void postUrl(String url, byte[] postData) {
		mPostUrl = url;
		mPostData = postData;
	}
}
