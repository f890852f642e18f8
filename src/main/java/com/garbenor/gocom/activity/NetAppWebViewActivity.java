/*
 * Opens the URL given in the "url" extra in a WebView with JavaScript on, under the title from the
 * "title" extra; launch sets both extras. Links to the app scheme's register and password-reset
 * addresses start native screens instead of loading. Every other link loads in this same WebView.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.zx.R;

/**
 * Shows a page of the organisation's web services, with the title it was given.
 */
public class NetAppWebViewActivity extends GCBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The security pages' app:// links open the app's own register and reset screens.
				if (url.equals("app://register")) {
					RegisterActivity.launch(NetAppWebViewActivity.this);
				} else if (url.equals("app://pwdreset")) {
					PwdresetActivity.launch(NetAppWebViewActivity.this);
				} else {
					// Returning false lets the WebView load the link itself, so the pages navigate
					// inside this screen.
					return false;
				}
				return true;
			}
		});
		// The address comes from the extra that launch, and the subclass's launch, always set.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = getIntent().getStringExtra("title");
		ba.mAddBackButton = true;
	}

	public static void launch(Activity activity, String title, String url) {
		Intent intent = new Intent(activity, NetAppWebViewActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}
}
