package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.improtocol.Root;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 文件名：CommentWebViewActivity.java<br/>
 * 描述：话题详情页<br/>
 */
public class CommentWebViewActivity extends GCBaseActivity implements View.OnClickListener{

	/**
	 * Result of splitting the decoded forward link on "&url=": element 0 runs up to the summary,
	 * element 1 is the link being forwarded.
	 */
	private String[] summaryAndUrls;
	
		WebView webView;
		ProgressBar viewLoad;
		EditText editview;
		Button btnSend;
		String url,subject_id;
		LinearLayout failview;
		private String appId,title,summary,Url2;
		/**
		 * canClick is false while a page is loading, so onClick ignores the send button until
		 * onPageFinished runs.
		 */
		boolean isComment = false,canClick = true;
		/**
		 * True only between opening the picker for a forward and consuming the first matching
		 * recipient event or a non-OK picker result.
		 */
		public boolean SHOWDIALOG = false;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			url = this.getIntent().getStringExtra("url");
			failview = (LinearLayout)findViewById(R.id.fail_view);
			webView = (WebView)findViewById(R.id.webView);
			webView.getSettings().setJavaScriptEnabled(true);
			// Must run before setWebViewClient, because mWebViewClient is null until creatClient
			// assigns it.
			creatClient();
			webView.setWebViewClient(mWebViewClient);
			addAndManageEventListener(EventCode.INTRANSIT_FROMSINGLE);
			addAndManageEventListener(EventCode.INTRANSIT_FROMGROUP);
			addAndManageEventListener(EventCode.LARGE_INTRANSIT_FROMSINGLE);
			addAndManageEventListener(EventCode.LARGE_INTRANSIT_FROMGROUP);
			webView.getSettings().setLoadWithOverviewMode(true); 
			webView.getSettings().setUseWideViewPort(true); 
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setSupportZoom(true); 
			// The subject id is the value of the first query parameter: "...?id=42" gives "id=42",
			// then "42". With no '?' or '=', the [1] index throws ArrayIndexOutOfBoundsException.
			subject_id = url.split("\\?")[1];
			subject_id = subject_id.split("=")[1];
			webView.loadUrl(url);
			WebChromeClient mWebChromeClient = new WebChromeClient() {
			    @Override
			    public void onReceivedTitle(WebView view, String title) {
			        super.onReceivedTitle(view, title);
			        // mTextViewTitle comes from the base activity, so the loaded page's title
			        // replaces the action bar title.
			        mTextViewTitle.setText(title);
			    }
			};
			webView.setWebChromeClient(mWebChromeClient);
			viewLoad = (ProgressBar) findViewById(R.id.viewLoad);
			editview = (EditText) findViewById(R.id.etTalk);
			btnSend = (Button) findViewById(R.id.btnSend);
			btnSend.setOnClickListener(this);
			editview.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Any typed text resets the label to publish, which moves the button out of
					// its comment and raw_text modes. An empty box greys it out and makes it
					// unclickable.
					int sum = editview.length();
					if (sum > 0) {
						btnSend.setText(getString(R.string.publish));
						btnSend.setBackgroundResource(R.drawable.msg_btn_green);
						btnSend.setClickable(true);
					} else {
						btnSend.setText(getString(R.string.publish));
						btnSend.setBackgroundResource(R.drawable.msg_btn_gray);
						btnSend.setClickable(false);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}
		
		protected WebViewClient mWebViewClient;
		public void creatClient(){
			mWebViewClient = new WebViewClient(){
				
				@Override
				public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
					return super.shouldOverrideKeyEvent(view, event);
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					
				}

				// Returning true for every URL keeps all navigation inside this WebView. Ordinary
				// links are reloaded here instead of opening a browser.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// forward:// 链接：解析转发参数后打开转发对象选择页
					if(url.contains("forward://appId")){
						String str = null;
						try {
							// Decoding first lets the split markers below match when the link is
							// percent-encoded. UTF-8 is always supported, so the catch is not
							// reached.
							str = URLDecoder.decode(url, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						appId = str.split("&title")[0].split("appId=")[1];
						title = str.split("&summary")[0].split("&title=")[1];
						summaryAndUrls = str.split("&url=");
						Url2 = summaryAndUrls[1];
						summary = summaryAndUrls[0].split("&summary=")[1];
						SHOWDIALOG = true;
						SharedPreferenceManager.getSharedPreferences(CommentWebViewActivity.this).edit().putString("intransit", "intransit").commit();
						Intent in = new Intent(CommentWebViewActivity.this, RecentUserActivity.class);
						in.putExtra("isintransit", SHOWDIALOG);
						// Request code 0; onActivityResult checks only the result code, to cancel
						// a forward the user backed out of.
						startActivityForResult(in,0);
					}else{
						webView.loadUrl(url);
					}
					return true;
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					viewLoad.setVisibility(View.GONE);
					canClick = true;
					// The fail view reflects network availability when loading ends;
					// onReceivedError does nothing, so server errors leave it hidden.
					if(SystemUtils.isNetworkAvailable(CommentWebViewActivity.this)){
						failview.setVisibility(View.GONE);
					}else{
						failview.setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					viewLoad.setVisibility(View.VISIBLE);
					canClick = false;
				}
			};
		}

		/**
		 * 启动当前页面
		 * @param activity
		 * @param url
		 */
		public static void launch(Activity activity,String url){
			Intent intent = new Intent(activity,CommentWebViewActivity.class);
			intent.putExtra("url", url);
			// Opened for a result with request code 200.
			activity.startActivityForResult(intent,200);
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}

		@Override
		protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
			super.onInitAttribute(ba);
			ba.mAddBackButton = true;
			ba.mTitleTextStringId = R.string.topic;
		}
		@Override
		public void onClick(View v) {
			// The button label acts as a state: comment posts an empty comment and switches to
			// raw_text, raw_text reloads the topic, and publish posts the typed text.
			if(v == btnSend && canClick){
				if(btnSend.getText().toString().equals(getString(R.string.comment)) && !isComment){
					isComment = true;
					String sendcontent = "content="+Root.checkRoot(subject_id, GCApplication.getLocalUser(),"").toXML();
					// The server's response page is loaded into the WebView in place of the topic
					// until raw_text reloads url.
					webView.postUrl("http://"+GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/doSubjectSave", sendcontent.getBytes());
					// Clearing the box fires the TextWatcher, which sets the label to publish. The
					// raw_text label must therefore be set after this line, or it would be
					// overwritten.
					editview.setText("");
					btnSend.setText(R.string.raw_text);
				}else if(btnSend.getText().toString().equals(getString(R.string.raw_text)) && isComment){
					isComment = false;
					webView.loadUrl(url);
					btnSend.setText(R.string.comment);
				}else if(btnSend.getText().toString().equals(getString(R.string.publish))){
					isComment = true;
					String content = editview.getText().toString();
					String sendcontent = "content="+Root.checkRoot(subject_id, GCApplication.getLocalUser(),content).toXML();
					webView.postUrl("http://"+GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/doSubjectSave", sendcontent.getBytes());
					editview.setText("");
				}
			}
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode != RESULT_OK) {
				// a forward's pick backed out of sends nothing later
				SHOWDIALOG = false;
			}
		}

		@Override
		public void onEventRunEnd(Event event) {
			super.onEventRunEnd(event);
			int nCode = event.getEventCode();
			// The two LARGE_ events are registered in onCreate but not handled here.
			if(nCode == EventCode.INTRANSIT_FROMSINGLE && SHOWDIALOG)
			{
				// only the screen whose forward link opened the picker sends
				SHOWDIALOG = false;
				System.out.println("http://"+GCApplication.getGoComIMConfig().getIP()+":9910/biz/"+appId+".png");
				SingleChatActivity.launchIntransit(this, (String)event.getParams()[0], (String)event.getParams()[1], "http://"+GCApplication.getGoComIMConfig().getIP()+":9910/biz/"+appId+".png", 9, false, title, summary, Url2, "http://"+GCApplication.getGoComIMConfig().getIP()+":9910/biz/"+appId+".png", appId,"议事厅", null, "议事厅", appId, true);	
			}
			else if(nCode == EventCode.INTRANSIT_FROMGROUP && SHOWDIALOG)
			{
				SHOWDIALOG = false;
				System.out.println("http://"+GCApplication.getGoComIMConfig().getIP()+":9910/biz/"+appId+".png");
				GroupChatActivity.launchIntransit(this, (String)event.getParams()[0], (String)event.getParams()[1], "http://"+GCApplication.getGoComIMConfig().getIP()+":9910/biz/"+appId+".png", 9, false, title, summary, Url2, "http://"+GCApplication.getGoComIMConfig().getIP()+":9910/biz/"+appId+".png", appId,"议事厅","议事厅", null, appId);
			}
		}
	}
