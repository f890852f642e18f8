/*
 * Hosts a web page in a screen and bridges it to native features. The page asks for something by
 * navigating to a link of a known shape; the web client intercepts it and opens a native screen:
 * people picker, file chooser, file view or download, user details, forwarding to chat, or
 * scanning. Results come back through onActivityResult or the event bus and are pushed into the
 * page through JavaScript calls such as sendChoosePeople and sendChooseFile. Shared fields carry
 * state from the step that opens a screen to the step that handles its result. The start URL has
 * credential placeholders filled in before it loads, and a search bar is shown only for two list
 * pages.
 */
package com.garbenor.gocom.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.FileMessageUploadProcessor;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends GCBaseActivity
									implements View.OnClickListener, TextWatcher{
	
	/**
	 * Intent extra keys, written by both launch methods and read in onCreate and onInitAttribute.
	 */
	protected static final String EXTRA_URL = "url";
	protected static final String EXTRA_TITLE = "title";
	
	protected String mUrl;
	protected WebView mWebView;
	protected View mViewLoad;
	/**
	 * Set by onBackPressedWeb, so that the next onBackPressed only restores the search bar and
	 * does not navigate; onBackPressed clears it again.
	 */
	protected Boolean ifBack = false;
    /**
     * True from the moment a forward link opens the recent-user picker until the first INTRANSIT
     * event is handled or the picker returns without RESULT_OK; it is also passed to the picker as
     * its isintransit extra.
     */
    public boolean SHOWDIALOG = false;
    
    EditText etSearch;
    ImageView ivClear;
    TextView btnSearch;
    LinearLayout ll_search;
    LinearLayout failview;
    String content = null;
    String stringExtra = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_webview);
		
		// mUrl must be non-null here because contains is called on it; both launch methods start
		// this screen only with a non-empty URL.
		mUrl = getIntent().getStringExtra(EXTRA_URL);
		// Opinion list pages get an image button that also opens the opinion form; every other
		// page gets a refresh button. Both lead to onTitleRightButtonClicked.
		if(mUrl.contains("sqmy/list") ){
			addImageButtonInTitleRight(R.drawable.response_opinion);
		}else{
			addButtonInTitleRight(R.string.refresh);
		}
		
		etSearch = (EditText) findViewById(R.id.etSearch);
		ivClear = (ImageView) findViewById(R.id.ivClear);
		btnSearch = (TextView) findViewById(R.id.btnSearch);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		stringExtra = getIntent().getStringExtra(EXTRA_TITLE);
		//失败显示
		failview = (LinearLayout) findViewById(R.id.fail_view);
		
		mWebView = (WebView)findViewById(R.id.webView);
		mWebView.setBackgroundColor(0); // 设置背景色
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// These forwarding events are acted on in onEventRunEnd only while SHOWDIALOG is set.
		addAndManageEventListener(EventCode.INTRANSIT_FROMSINGLE);
		addAndManageEventListener(EventCode.INTRANSIT_FROMGROUP);
		addAndManageEventListener(EventCode.LARGE_INTRANSIT_FROMSINGLE);
		addAndManageEventListener(EventCode.LARGE_INTRANSIT_FROMGROUP);
		mWebView.getSettings().setLoadWithOverviewMode(true);  
        mWebView.getSettings().setUseWideViewPort(true); 
		// 设置出现缩放工具
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(new WebChromeClient());
		
		mViewLoad = findViewById(R.id.viewLoad);
		mViewLoad.setVisibility(View.GONE);
		
		// The search bar appears only when the raw start URL, before placeholder substitution,
		// exactly equals one of two list addresses built from the server IP and the Base64 of the
		// local user. Base64.DEFAULT ends the encoding with a line break, so the URL has to carry
		// that same form to match.
		if (mUrl.equals("http://" + GCApplication.getGoComIMConfig().getIP() + ":8801/wlzx/service/doMaterialList?loginName=" + Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT))
				|| mUrl.equals("http://" + GCApplication.getGoComIMConfig().getIP() + ":8801/wlzx/service/doSubjectList?loginName=" + Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT))) {
			ll_search.setVisibility(View.VISIBLE);
		} else {
			ll_search.setVisibility(View.GONE);
		}
		
		btnSearch.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		etSearch.addTextChangedListener(this);
		if(!TextUtils.isEmpty(mUrl)){
			try {
				// If MD5 is unavailable, the exception is logged and the unsubstituted URL is
				// loaded.
				mUrl = urlToMyUrl(mUrl);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			mWebView.loadUrl(mUrl);
		}
		// One dialog is reused for every upload batch; onEventRunEnd uses isShowing to decide
		// whether finished uploads are still reported to the page.
		dialog = new ProgressDialog(this);
		addAndManageEventListener(EventCode.UploadChatFile);
		addAndManageEventListener(EventCode.SendEmail_File);
	}

	@Override
	protected void onDestroy() {
		removeEventListener(EventCode.UploadChatFile);
		removeEventListener(EventCode.SendEmail_File);
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		// The layout is set in onCreate, and mSetContentView is turned off alongside it.
		ba.mTitleText = getIntent().getStringExtra(EXTRA_TITLE);
		ba.mSetContentView = false;
	}
	
	public static void launch(Activity activity,String strTitle,String strUrl){
		// An empty or null URL starts nothing, which keeps onCreate's unguarded mUrl calls from
		// seeing null.
		if(!TextUtils.isEmpty(strUrl)){
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra(EXTRA_TITLE, strTitle);
			intent.putExtra(EXTRA_URL, strUrl);
			activity.startActivity(intent);
			
		}
	}

	/** Opens the page in cls, a screen of this kind. */
	protected static void launch(Activity activity, Class<? extends WebViewActivity> cls, String strTitle, String strUrl){
		if(!TextUtils.isEmpty(strUrl)){
			activity.startActivity(new Intent(activity, cls).putExtra(EXTRA_TITLE, strTitle).putExtra(EXTRA_URL, strUrl));
		}
	}
	
	
    
	/**
	 * Fills four placeholders with values from shared preferences: the stored user name, the
	 * URI-encoded password, the lowercase hex MD5 of the password bytes, and the URI-encoded
	 * Base64 of the password without line wrapping. Missing preferences fall back to empty
	 * strings, and a URL without placeholders comes back unchanged.
	 */
	private String urlToMyUrl(String url) throws NoSuchAlgorithmException{
		String pwd = SharedPreferenceManager.getSharedPreferences(this).getString(SharedPreferenceManager.KEY_PWD, "");
		String uid = SharedPreferenceManager.getSharedPreferences(this).getString(SharedPreferenceManager.KEY_USER, "");

		// the passwords go into the query encoded, so that a +, & or = in them reaches the server as it is
		String s = url.replace("%gcusername%", uid).replace("%gcpassword%", Uri.encode(pwd));
		// The digest is computed even when the URL has no %gcmd5password%, so
		// NoSuchAlgorithmException can surface for any URL.
		MessageDigest md = MessageDigest.getInstance("MD5");   
		md.update(pwd.getBytes());
		byte b[]=md.digest();
		  
		int i;
		StringBuffer buf=new StringBuffer("");
		// Turns each signed byte into exactly two hex digits. For byte -6: i = -6 + 256 = 250,
		// giving "fa". For byte 10: i < 16 adds "0", then "a", giving "0a". A 16-byte MD5
		// therefore yields 32 characters.
		for(int offset=0;offset<b.length;offset++){
			i=b[offset];
			if(i<0)i+=256;
		if(i<16)buf.append("0");
			buf.append(Integer.toHexString(i));
		}
		s = s.replace("%gcmd5password%", buf.toString());
		s = s.replace("%gcbase64pwd%", Uri.encode(Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP)));
		return s;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		// On an opinion list page the button opens the opinion form and also reloads the page
		// behind it; on any other page it only reloads.
		if(mUrl.contains("sqmy/list") ){
			ResponseOpinionActivity.launch(this);
		}
		
    	mWebView.reload();
	};
    

	
	@Override
	public void onBackPressed() {
		// On a normal back press, the page goes back in its history if it can, restoring the
		// search bar when the start URL is a list page, and the screen closes only when there is
		// no history. If onBackPressedWeb has already navigated, only the bar's visibility is set
		// from the start URL.
		if (!ifBack) {
			if(mWebView.canGoBack()){
				if (mUrl.equals("http://" + GCApplication.getGoComIMConfig().getIP()  + ":8801/wlzx/service/doMaterialList?loginName=" + Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT))
						|| mUrl.contains("http://" + GCApplication.getGoComIMConfig().getIP()  + ":8801/wlzx/service/doSubjectList?loginName=" + Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT))) {
					
					ll_search.setVisibility(View.VISIBLE);
				}
				mWebView.goBack();
				
			}else{
				super.onBackPressed();
			}
		} else {
			if (mUrl.contains("http://" + GCApplication.getGoComIMConfig().getIP()  + ":8801/wlzx/service/doMaterialList?loginName=" + Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT))
					|| mUrl.contains("http://" + GCApplication.getGoComIMConfig().getIP()   + ":8801/wlzx/service/doSubjectList?loginName=" + Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT))) {
				ll_search.setVisibility(View.VISIBLE);
				
			} else {
				ll_search.setVisibility(View.GONE);
			}
			ifBack = false;
		}
	}
	
	@Override
	protected void onBackPressedWeb() {
		if(mWebView.canGoBack()){
			ll_search.setVisibility(View.VISIBLE);
			mWebView.goBack();
			
		}else{
			finish();
		}
		ifBack = true;
	}
	
	/**
	 * Filled when a forward link is intercepted and read when an INTRANSIT event builds the shared
	 * chat message.
	 */
	private String appId;
	private String summary;
	private String appUrl;
	private String title;
	String sendtype;
	private String[] summaryAndUrls;
	String filetype;
	String sendnames;
	/**
	 * Names and ids chosen per recipient kind. A picker result replaces the pair, and the pair is
	 * handed back to the picker as the preselection next time.
	 */
	ArrayList<String> outboxNames = new ArrayList<String>();
	ArrayList<String> copyNames = new ArrayList<String>();
	ArrayList<String> bccNames = new ArrayList<String>();
	ArrayList<String> outboxids = new ArrayList<String>();
	ArrayList<String> copyids = new ArrayList<String>();
	ArrayList<String> bccids = new ArrayList<String>();
	/**
	 * Last delimited id string sent to the page; shouldOverrideUrlLoading passes it to
	 * choosePeople.
	 */
	String chooseUser = "";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			// a forward's pick backed out of sends nothing later
			SHOWDIALOG = false;
		}
		// Request codes: 0 is the people picker (also used by the forward picker), 1 is the file
		// chooser, 200 is the return from the comment screen, and 1001 is the scan screen.
		if (requestCode == 0) {
			if (data != null) {
				// Ids are wrapped in the #!# delimiter: ids a and b give "#!#a#!#b#!#", and an
				// empty list or an unmatched sendtype gives just "#!#".
				StringBuilder builder = new StringBuilder("#!#");
				if (sendtype.equals("outbox")) {
					outboxNames = data.getStringArrayListExtra("names");
					outboxids = data.getStringArrayListExtra("ids");
					for (String id : outboxids) {
						builder.append(id).append("#!#");
					}
				} else if (sendtype.equals("copy")){
					copyNames = data.getStringArrayListExtra("names");
					copyids = data.getStringArrayListExtra("ids");
					for (String id : copyids) {
						builder.append(id).append("#!#");
					}
				} else if (sendtype.equals("bcc")){
					bccNames = data.getStringArrayListExtra("names");
					bccids = data.getStringArrayListExtra("ids");
					for (String id : bccids) {
						builder.append(id).append("#!#");
					}
				}
				mWebView.loadUrl("javascript:sendChoosePeople('" + builder.toString() + "','" + sendtype +"')");
				chooseUser = builder.toString();
			}
		} else if (requestCode == 1) {
			if (data != null) {
				// The dialog ignores back and outside touches, so only its cancel button closes
				// it. After that, the remaining uploads still finish, but they are no longer
				// reported to the page.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setMessage(getResources().getString(R.string.upload_file));
				dialog.setButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				dialog.show();
				// Cleared so that only this batch's files count toward dismissing the dialog.
				mMapPathtoType.clear();
				ArrayList<FileItem> fileItems = (ArrayList<FileItem>)data.getSerializableExtra("choose_file_items");
				for(FileItem fileItem: fileItems){
					// Each chosen file gets a new GCMessage of type 5 whose file path becomes the
					// key for its category in mMapPathtoType.
					GCMessage m = new GCMessage(XMessage.buildMessageId(), 5);
					m.setUserId("Mail");
					m.setDisplayName(fileItem.getName());
					m.setFileSize(fileItem.getFileSize());
					FileHelper.copyFile(m.getFilePath(), fileItem.getPath());
					uploadFile(fileItem,m);
				}
			}
		} else if (requestCode == 200) {
			// Reloads the page saved when the comment screen was opened, with its last character
			// replaced by 2: a URL ending in "=1" becomes one ending in "=2". This runs for any
			// result code.
			currentUrl=currentUrl.substring(0, currentUrl.length()-1).concat("2");
			mWebView.loadUrl(currentUrl);
		} else if (requestCode == 1001) {
			// The scan screen signals success through result code 1001, and only then is the page
			// reloaded.
			if (resultCode == 1001) {
				mWebView.reload();
			}
		}
		
	}
	
	/**
	 * Maps each uploading file path to its category. Entries are removed as SendEmail_File events
	 * arrive, and the dialog is dismissed once the map is empty.
	 */
	private HashMap<String, String> mMapPathtoType = new HashMap<String, String>();

	/**
	 * When the IM connection is down, nothing is recorded or uploaded. File type codes 1 to 5 map
	 * to office, pdf, pic, media and other; any other code records no entry, so the later
	 * JavaScript call receives the text null for its type.
	 */
	public void uploadFile(FileItem fileItem, XMessage m) {
		if (!GCApplication.isIMConnectionSuccess()) {
			
		} else {
			if(fileItem.getFileType() == 1){
				mMapPathtoType.put(m.getFilePath(),  "office");
			}else if (fileItem.getFileType() == 2){
				mMapPathtoType.put(m.getFilePath(),  "pdf");
			}else if (fileItem.getFileType() == 3){
				mMapPathtoType.put(m.getFilePath(),  "pic");
				
			}else if (fileItem.getFileType() == 4){
				mMapPathtoType.put(m.getFilePath(),  "media");
			}else if (fileItem.getFileType() == 5){
				mMapPathtoType.put(m.getFilePath(),  "other");
			}
			
			// onEventRunEnd turns a finished UploadChatFile event into SendEmail_File, whose first
			// return value is the file URL handed to the page.
			FileMessageUploadProcessor.getInstance().requestUpload(m);
		}
	}
	
	
	@SuppressLint("NewApi")
	public class WebInterface {
		/**
		 * Shows msg as a toast through the application-wide ToastManager.
		 */
		public void showToast(String msg){
			ToastManager.getInstance(getApplication()).show(msg);
		}
	}
	
	String currentUrl;
	
	/**
	 * Every navigation returns true, so the WebView never loads a URL on its own. Links are
	 * matched with contains in a fixed order, and the first match wins: a URL holding both
	 * "subject_id=" and "ln=" opens the comment screen.
	 */
	protected WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view,String  url) {
			if(url.contains("choosePeople")){
				String[] strings = url.split("&");
				String type = strings[0].split("=")[1];
				if (type != null) {
					choosePeople(type,chooseUser);
				}
			} else if(url.contains("choosefile")){
				chooseFile();
			} else if(url.contains("getFile")){
				String[] strings = url.split("&");
				// Name and path are taken from the first two &-separated pairs, each value running
				// from the first '=' up to the next '='.
				String name = strings[0].split("=")[1];
				String path = strings[1].split("=")[1];
				getFile(name, path);
			} else if (url.contains("subject_id=") && !url.contains("forward://appId")) {
				if(url.contains("forward://appId")){
					System.out.println(url);
				}
				else{
					currentUrl=mWebView.getOriginalUrl();
					
					String[] split = url.split("://");
	                String query = split[1];
	                CommentWebViewActivity.launch(WebViewActivity.this, "http://" + GCApplication.getGoComIMConfig().getIP() + ":8801/wlzx/service/doSubjectView?" + query);
				}
            } else if (url.contains("ln=")) {
            	// Everything after the first "ln=" is the user id: "u?ln=abc" gives "abc".
            	String[] split = url.split("ln=");
            	String userId = split[1];
            	launchUserDetails(userId);
            } else if (url.contains("filedown://")) {
            	String[] split = url.split("&realName=");
                String filepath = split[0].split("path=")[1];
                String extension = url.substring(url.lastIndexOf(".") + 1);
                //在外部存储建立一个文件夹ydzxsmartdoer
                File mfilepath = new File(Environment.getExternalStorageDirectory() + File.separator + "ydzxsmartdoer");
                String filename = filepath.substring(filepath.lastIndexOf("/") + 1);
                //判断文件夹是否存在，没有的话就创建
                if (!mfilepath.exists()) {
                    mfilepath.mkdir();
                }
                //判断SD卡是否可用
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                	mToastManager.show("sd卡不可用,请检查是否安装成功");
                } else {
                    //判断本地SD卡中的ydzxsmartdoer文件夹中是否存在该文件
                    File realFile = new File(Environment.getExternalStorageDirectory() + File.separator + "ydzxsmartdoer", filename);
                    if (realFile.exists()) {
                        openFile(realFile.getAbsolutePath(), extension);
                    } else {
                        //使用afinal框架下载
                        FinalHttp finalHttp = new FinalHttp();
                        finalHttp.download(filepath, realFile.getAbsolutePath(), new AjaxCallBack<File>() {
                            @Override
                            public void onFailure(Throwable t, String strMsg) {

                            }

                            @Override
                            public void onSuccess(File t) {
                                mToastManager.show("打开成功");
                                openFile(realFile.getAbsolutePath(), extension);
                            }
                        });
                    }
                }

            }else if (url.contains("subject_id=") && !url.contains("forward://appId")) {
                String[] split = url.split("://");
                String query = split[1];
                CommentWebViewActivity.launch(WebViewActivity.this, "http://"+GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/doSubjectView?" + query);
            } else if (url.contains("gocom_cmd")) {
            	// The page closes this screen through a gocom_cmd link.
            	WebViewActivity.this.finish();
            } else if (url.contains("forward://appId")) {
            	String narrate = null;
				try {
					narrate = URLDecoder.decode(url,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				appId = narrate.split("&title")[0].split("appId=")[1];
            	title = narrate.split("&summary")[0].split("&title=")[1];
            	summaryAndUrls = narrate.split("&url=");
            	appUrl = summaryAndUrls[1];
            	summary = summaryAndUrls[0].split("&summary=")[1];
            	
            	// Marks the forward as pending, both in memory and in preferences, before the
            	// picker opens under request code 0.
            	SHOWDIALOG = true;
            	SharedPreferenceManager
				.getSharedPreferences(WebViewActivity.this)
				.edit()
				.putString(SharedPreferenceManager.IS_INTRANSIT,"intransit")
				.commit();
            	Intent in  = new Intent(WebViewActivity.this,RecentUserActivity.class);
            	
            	in.putExtra("isintransit", SHOWDIALOG);
            	
            	WebViewActivity.this.startActivityForResult(in, 0);
            } else if (url.contains("join/activity_id")) {
            	// For "join/activity_id=9&num=3&state=1", personNumber is "3", joinStater is
            	// "state=1" and joinMembers is "9".
            	final String[] urlNumber = url.split("&num=");
                final String personNumber = urlNumber[1].split("&state=")[0];
                final String joinStater = urlNumber[1].split("&")[1];
                final String joinMembers = urlNumber[0].split("activity_id=")[1];
            	DetailGroupActivity.launch(WebViewActivity.this, joinMembers, personNumber, joinStater);
            } else if (url.contains("material://read_detail")) {
                final String[] readUrl = url.split("&num=");
                final String ReadId = readUrl[1];
                final String ReadNumber = readUrl[0].split("id=")[1];
                DetailGroupReadActivity.launch(WebViewActivity.this, ReadNumber, ReadId);
            } else if (url.contains("sqmy/detail")) {
            	SocialOpinionWebViewActivity.launch(WebViewActivity.this, getString(R.string.opinion_content), url);
            } else if (url.contains("activity://sign?bizId")) {
            	String priOwn = url.substring(url.indexOf("bizId="));
            	priOwn = priOwn.trim();
            	CaptureActivity.launch(WebViewActivity.this, 1001, priOwn);
            } else { 
                // Any other link loads in this same WebView, which keeps navigation inside the
                // screen.
                mWebView.loadUrl(url); 
            }
            return true;
		};
		@Override
		public void onPageFinished(WebView view, String url) {
            // The loading view, shown in onPageStarted, is hidden here. When offline, the failure
            // view replaces the content and the search bar is hidden; when online, the bar is
            // hidden only on material detail pages.
            mViewLoad.setVisibility(View.GONE);

			if(SystemUtils.isNetworkAvailable(WebViewActivity.this)){
				if (url.contains("http://" + GCApplication.getGoComIMConfig().getIP()  + ":8801/wlzx/service/doMaterialView?id=")) {
					ll_search.setVisibility(View.GONE);
				}
				failview.setVisibility(View.GONE);
			}else{
				ll_search.setVisibility(View.GONE);
				failview.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mViewLoad.setVisibility(View.VISIBLE);
		}
		
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		};
		
	};
	ProgressDialog dialog;
	
	@Override
	public void onEventRunEnd(Event event) {
		
		
		
		super.onEventRunEnd(event);
		int ncode = event.getEventCode();
		// A finished upload is re-fired as SendEmail_File with the same message, so its URL
		// reaches the branch below.
		if (ncode == EventCode.UploadChatFile) {
			AndroidEventManager.getInstance().runEvent(EventCode.SendEmail_File, (XMessage) event.getParams()[0]);
		} else if (ncode == EventCode.INTRANSIT_FROMSINGLE && SHOWDIALOG) {
			// only the screen whose forward link opened the picker sends
			SHOWDIALOG = false;
			SingleChatActivity.launchIntransit(WebViewActivity.this, (String) event.getParams()[0],
					(String) event.getParams()[1],
					"http://" + GCApplication.getGoComIMConfig().getIP() + ":9910/biz/" + appId + ".png", 9, false,
					title, summary, appUrl,
					"http://" + GCApplication.getGoComIMConfig().getIP() + ":9910/biz/" + appId + ".png",
					appId, "资料中心", null, "资料中心", appId,true);
			
		}else if (ncode == EventCode.INTRANSIT_FROMGROUP && SHOWDIALOG) {
			// Cleared first so that a second INTRANSIT event cannot open another chat for the same
			// forward.
			SHOWDIALOG = false;
			GroupChatActivity.launchIntransit(WebViewActivity.this, (String) event.getParams()[0],
					(String) event.getParams()[1],
					"http://"+GCApplication.getGoComIMConfig().getIP()+":9910/biz/" + appId + ".png", 9, false,
					title, summary, appUrl,
					"http://"+GCApplication.getGoComIMConfig().getIP()+":9910/biz/" + appId + ".png",
					appId, "资料中心", "资料中心", null, appId);
		}  else if (ncode == EventCode.SendEmail_File) {
			XMessage m = (XMessage)event.getParams()[0];
			String url = (String) event.getReturnParamAtIndex(0);
			// Files are reported only while the dialog is open, but each entry is always removed.
			// With two files, the first event leaves one entry and the second empties the map and
			// dismisses the dialog.
			if(dialog.isShowing()){
				mWebView.loadUrl("javascript:sendChooseFile('"+ m.getDisplayName() +"','"+ getFileSizeShow(m.getFileSize()) + "','"+mMapPathtoType.get(m.getFilePath())+"','"+url +"')");
			}
			mMapPathtoType.remove(m.getFilePath());
			if(mMapPathtoType.size() == 0){
				dialog.dismiss();
			}
		}
	}


	/**
	 * Stores sendtype for onActivityResult and opens the organisation picker preselected with that
	 * kind's previous names and ids under request code 0. A type other than outbox, copy or bcc
	 * opens nothing.
	 */
	public void choosePeople(String type, String names) {
		sendtype = type;
		ArrayList<String> namelist = new ArrayList<String>();
		String[] mynames = names.split("#!#");
		for (int i = 0; i < mynames.length; i++) {
			if (!TextUtils.isEmpty(mynames[i])) {
				namelist.add(mynames[i]);
			}
		}
		
		if (sendtype.equals("outbox")) {
			AddMemberFromOrgActivity.launchForResult(WebViewActivity.this, true, outboxNames, outboxids, 0);
		} else if (sendtype.equals("copy")) {
			AddMemberFromOrgActivity.launchForResult(WebViewActivity.this, true, copyNames, copyids, 0);
		} else if (sendtype.equals("bcc")) {
			AddMemberFromOrgActivity.launchForResult(WebViewActivity.this, true, bccNames, bccids, 0);
		}
		
	}
	
	public void getFile(String name, String path) {
		FileDetailActivity.launch(WebViewActivity.this, name, path);
	}
	
	public void chooseFile() {
		ChooseFileActivity.launchForResult(WebViewActivity.this, 1);
	}

	/**
	 * Sizes under 1024 show as bytes and larger ones as whole kilobytes rounded down: 1023 gives
	 * "1023B", 1536 gives "1KB", and 5 MB gives "5120KB".
	 */
	protected String getFileSizeShow(long size){
    	String strSize = "";
    	long b = 1024;
    	if(size < b){
    		strSize += size + "B";
    	}else{
    		long k = size/b;
    		strSize += k + "KB";
    	}
    	return strSize;
    }


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivClear) {
			// setText triggers onTextChanged, which shows ivClear, so ivClear has to be hidden
			// after this call.
			etSearch.setText(null);
            ivClear.setVisibility(View.GONE);
		} else if (id == R.id.btnSearch) {
			content = etSearch.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "请输入要搜索的内容", Toast.LENGTH_SHORT).show();
			} else {
				// escape so the keyword stays inside the JavaScript string literal
				String escaped = content.replace("\\", "\\\\").replace("'", "\\'");
				// Backslashes are escaped before quotes so that the quote's added backslash is not
				// doubled: it's becomes doSearch('it\'s').
				String url = "javascript:doSearch('"+escaped+"')";
                ivClear.setVisibility(View.GONE);
                mWebView.loadUrl(url);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The trimmed text is never null, so any change, even to empty text, shows the clear
		// button.
		String key = etSearch.getText().toString().trim();
        if (key != null) {
            ivClear.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
}
