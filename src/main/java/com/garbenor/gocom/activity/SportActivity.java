/*
 * Shows sport pages in an embedded WebView, with three tab buttons that each load a page for the
 * local user. onCreate binds the views through initData. It then loads the URL passed by launch,
 * after urlToMyUrl fills the account placeholders from shared preferences. mUrl is shared state:
 * each tab click overwrites it and the title-bar refresh reloads it, so refresh returns to the
 * last tab or launch URL rather than to a page reached through links. The WebViewClient keeps
 * every link inside this WebView and toggles the loading and failure views.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.SystemUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 运动页面webView封装activity
 */
public class SportActivity extends GCBaseActivity implements View.OnClickListener  {
	/**
	 * 参数：标题,url
	 */
	protected static final String EXTRA_TITLE = "title";
	protected static final String EXTRA_URL = "url";
	private Button mySport,personalSport,groupSport;
	private LinearLayout ll_button;
	protected Boolean ifBack = false;
	String userId = GCApplication.getLocalUser();
	protected WebView mWebView;
	protected View mViewLoad;
	/**
	 * Address that refresh reloads. It starts as the launch extra, is replaced by its
	 * placeholder-filled form and is overwritten by each tab click.
	 */
	protected String mUrl;
	 /**
	  * Failure view, which onPageFinished shows when no network is available as a load ends.
	  */
	 LinearLayout failview;
	String currentUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport);
		mUrl = getIntent().getStringExtra(EXTRA_URL);
		// initData must run first because it assigns mWebView and mViewLoad, which the lines below
		// dereference.
		initData();
		addButtonInTitleRight(R.string.refresh);
		mWebView.setBackgroundColor(0);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//取消滚动条白边效果
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setBuiltInZoomControls(true); // 出现缩放工具
		mWebView.getSettings().setSupportZoom(true);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(new WebChromeClient());
		mViewLoad.setVisibility(View.GONE);
		
		// An empty or missing URL extra leaves the WebView blank; launch already refuses to start
		// this screen without one.
		if(!TextUtils.isEmpty(mUrl)){
			try {
				// If MD5 is unavailable the assignment is skipped, so the raw URL, placeholders
				// included, is still loaded below.
				mUrl = urlToMyUrl(mUrl);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			mWebView.loadUrl(mUrl);
		}
	}
	
	//初始化数据
	private void initData() {
		mySport = (Button) findViewById(R.id.mySport);
		personalSport = (Button) findViewById(R.id.personSport);
		groupSport = (Button) findViewById(R.id.groupSport);
		failview=(LinearLayout)findViewById(R.id.fail_view);
		mWebView = (WebView) findViewById(R.id.webView);
		ll_button = (LinearLayout) findViewById(R.id.ll_button);
		mWebView.setBackgroundColor(0);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//取消滚动条白边效果
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setBuiltInZoomControls(true); // 出现缩放工具
		mWebView.getSettings().setSupportZoom(true);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(new WebChromeClient());
		mViewLoad = findViewById(R.id.viewLoad);
		mViewLoad.setVisibility(View.GONE);
		mySport.setOnClickListener(this);
		personalSport.setOnClickListener(this);
		groupSport.setOnClickListener(this);
	}

	
	protected WebViewClient mWebViewClient = new WebViewClient(){
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}

		// Loads every clicked link in this same WebView and returns true, so no link is handed to
		// an external browser. mUrl is left unchanged, so refresh still goes back to the tab or
		// launch page.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			mWebView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mViewLoad.setVisibility(View.GONE);
			// Connectivity is checked only when a page finishes, so the failure view reflects the
			// network at that moment.
			if(SystemUtils.isNetworkAvailable(SportActivity.this)){
				failview.setVisibility(View.GONE);
			}else{
				failview.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mViewLoad.setVisibility(View.VISIBLE);
		}
		
	};
	@Override
	protected void onTitleRightButtonClicked(View v) {
		/**刷新本页**/
		if(SystemUtils.isNetworkAvailable(this)){
			// With no stored URL the WebView reloads whatever page it shows; otherwise it goes
			// back to mUrl.
			if(TextUtils.isEmpty(mUrl)){
				mWebView.reload();
			}else{
				try {
					// Running the substitution again is harmless: after the first pass no
					// placeholders remain, so the same URL comes back.
					mUrl = urlToMyUrl(mUrl);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				mWebView.loadUrl(mUrl);
			}
		}else{
			mToastManager.show(R.string.toast_network_disconnect);
		}
	}
	
	// 替换url中的用户名、密码、md5密码和base64密码占位符
	private String urlToMyUrl(String url) throws NoSuchAlgorithmException {
		// Both values default to an empty string when nothing is stored, and String.replace fills
		// every occurrence of each placeholder.
		String strPassWord = SharedPreferenceManager.getSharedPreferences(this).getString(SharedPreferenceManager.KEY_PWD, "");
		String strUser = SharedPreferenceManager.getSharedPreferences(this).getString(SharedPreferenceManager.KEY_USER, "");
		String url1 = url;
		url1 = url1.replace("%gcusername%", strUser);
		// the passwords go into the query encoded, so that a +, & or = in them reaches the server as it is
		url1 = url1.replace("%gcpassword%", Uri.encode(strPassWord));
	    // Produces the MD5 of the password's bytes in the platform default charset as 32 lowercase
	    // hex characters.
	    MessageDigest  ms =MessageDigest.getInstance("MD5");
	    byte[] buffs=strPassWord.getBytes();
	    ms.update(buffs);
	    
	    byte[] digest=ms.digest();
	    StringBuffer buf = new StringBuffer("");  
	    for (int offset = 0; offset < digest.length; offset++) { 
	            // Java bytes are signed, so adding 256 maps them to 0..255, and values under 16
	            // get a leading zero to keep two digits. For example, byte -1 becomes 255 and
	            // prints ff, and byte 10 prints 0a.
	            int i = digest[offset];  
	            if (i < 0)  
	                i += 256;  
	            if (i < 16)  
	                buf.append("0");  
	            buf.append(Integer.toHexString(i));  
	    }
	    url1 = url1.replace("%gcmd5password%", buf.toString());
	    // NO_WRAP keeps the Base64 text on one line, and Uri.encode escapes its +, / and = so they
	    // reach the server unchanged.
	    url1 = url1.replace("%gcbase64pwd%", Uri.encode(Base64.encodeToString(strPassWord.getBytes(), Base64.NO_WRAP)));
		return url1;
	}
	
	public static void launch(Activity activity, String strTitle, String strUrl){
		if(!TextUtils.isEmpty(strUrl)){
			Intent it = new Intent(activity, SportActivity.class);
			it.putExtra(EXTRA_TITLE, strTitle);
			it.putExtra(EXTRA_URL, strUrl);
			activity.startActivity(it);
		}
	}
	
	/**
	 * Takes the title from the launch extra and adds a back button; onCreate sets the layout
	 * itself through setContentView.
	 */
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mTitleText = getIntent().getStringExtra(EXTRA_TITLE);
		attribute.mSetContentView = false;
	}

	@Override
	public void onClick(View v) {
		// Each tab highlights its own button with nav_bgg and resets the other two. It then loads
		// its page with the Base64 of the local user id as the token and stores that URL in mUrl,
		// so refresh reloads the chosen tab. These URLs contain no placeholders, so urlToMyUrl
		// leaves them as they are.
		switch (v.getId()) {
		case R.id.mySport:// 我的运动
				mySport.setBackgroundResource(R.drawable.nav_bgg);
				personalSport.setBackgroundResource(R.drawable.commemt_msg_bar_bg);
				groupSport.setBackgroundResource(R.drawable.commemt_msg_bar_bg);
				String mySportUrl =GCApplication.getAsUrlPrefix()+"WebApp/sportsPunchAction_userPunchPage.do?token="+ Base64.encodeToString(GCApplication.getLocalUser().getBytes(),Base64.DEFAULT);
				mWebView.loadUrl(mySportUrl);
		        mUrl = mySportUrl;
				break;

		case R.id.personSport:// 个人运动
				personalSport.setBackgroundResource(R.drawable.nav_bgg);
				groupSport.setBackgroundResource(R.drawable.commemt_msg_bar_bg);
				mySport.setBackgroundResource(R.drawable.commemt_msg_bar_bg);
				String personSportUrl = GCApplication.getAsUrlPrefix()+"WebApp/sportsPunchAction_getPersonRank.do?token="+Base64.encodeToString(GCApplication.getLocalUser().getBytes(),Base64.DEFAULT);
				mWebView.loadUrl(personSportUrl);
		        mUrl = personSportUrl;
				
				break;

		case R.id.groupSport:// 群运动
				groupSport.setBackgroundResource(R.drawable.nav_bgg);
				personalSport.setBackgroundResource(R.drawable.commemt_msg_bar_bg);
				mySport.setBackgroundResource(R.drawable.commemt_msg_bar_bg);
				String groupSportUrl =GCApplication.getAsUrlPrefix()+"WebApp/sportsPunchAction_getGroupRank.do?token="+ Base64.encodeToString(GCApplication.getLocalUser().getBytes(),Base64.DEFAULT);
				mWebView.loadUrl(groupSportUrl);
		        mUrl = groupSportUrl;
				
				break;
		default:
			break;
		}

	}
}
