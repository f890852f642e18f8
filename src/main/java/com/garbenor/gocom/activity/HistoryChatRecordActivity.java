/*
 * Opens the server's chat-history page for a conversation in the inherited WebView. onCreate reads
 * the peer id, chat type and optional message id from the intent. It maps the chat type to a
 * peertype value, builds the query string on the application's URL prefix and loads it.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.zx.R;

import java.net.URLEncoder;

public class HistoryChatRecordActivity extends WebViewActivity{

	private String mId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		// Defaults to 1 when the extra is missing, which maps to peertype 0.
		int fromType = getIntent().getIntExtra("fromtype", 1);
		String msgId = getIntent().getStringExtra("msgid");
		// map the chat type to the server's peer type
		String peerType = "0";
		// Types 1, 3 and 2 map to "0", "1" and "2"; any other value keeps "0". For example,
		// fromType 3 gives peertype=1.
		if(fromType == 1){
			peerType = "0";
		}else if(fromType == 3){
			peerType = "1";
		}else if(fromType == 2){
			peerType = "2";
		}
		
		// The user id and peer id are URL-encoded before they are put in the query.
		mUrl = new StringBuilder(GCApplication.getAsUrlPrefix()).append("message_history.jsp?userid=")
				.append(URLEncoder.encode(GCApplication.getLocalUser()))
				.append("&peertype=").append(peerType)
				.append("&peerid=").append(URLEncoder.encode(mId)).toString();
		
		// The msgid parameter is added only when a message id was passed, and it is appended
		// without encoding.
		if(!TextUtils.isEmpty(msgId)){
			mUrl = new StringBuilder(mUrl).append("&msgid=").append(msgId).toString();
		}
		
		mWebView.loadUrl(mUrl);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		ba.mTitleTextStringId = R.string.history_chat_record;
		
	}
	
	
	public static void launch(Activity activity,String id,int fromType,String msgId){
		Intent intent = new Intent(activity,HistoryChatRecordActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("fromtype", fromType);
		// A null msgId is allowed; onCreate then leaves the msgid parameter out.
		intent.putExtra("msgid", msgId);
		// the page's address is built in onCreate; WebViewActivity reads this extra first
		intent.putExtra(EXTRA_URL, "");
		activity.startActivity(intent);
	}
}
