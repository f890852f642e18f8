/*
 * Settings screen where each row opens a sub-screen, a switch stores a preference, one row clears
 * all chat history and another checks for and downloads updates. The update flow is event driven:
 * a click pushes APP_Updata, and onEventRunEnd receives APP_Updata_Handle while the screen is in
 * front. UpdataActivity then asks the user, and onActivityResult starts APP_Download, whose
 * progress messages reach handler and update a notification. onResume registers the listener and
 * onPause removes it; the static inSetup flag marks the same visible span.
 */
package com.garbenor.gocom.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.VersionManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.improtocol.Sys;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;
import com.garbenor.view.SlideSwitchView;

/**
 *  系统设置页，包括删除聊天记录，当前版本信息，接受新消息，程序更新等
 */
public class SystemSetActivity extends GCBaseActivity
		implements View.OnClickListener, DialogInterface.OnClickListener ,
		SlideSwitchView.OnSwitchChangedListener{
	
	/**
	 * True only between onResume and onPause, so update results are acted on only while this
	 * screen is showing.
	 */
	public static boolean inSetup = false;
	/**
	 * Set to 1 on the first update-row press, which blocks further checks until onResume resets it
	 * to 0. It is static, so every instance shares it.
	 */
	private static int have_click_updata_button = 0;
	//设置列表项
	private RelativeLayout newMsgRelativelayout = null;// 新消息
	private RelativeLayout backgroundLayout = null;// 聊天背景
	private RelativeLayout clearLayout = null;// 删除所有聊天记录
	private RelativeLayout privacyLayout = null;// 隐私
	private RelativeLayout aboutLayout = null;// 关于
	private RelativeLayout updataLayout = null;// 检查更新
	private RelativeLayout fontSizeLayout = null;// 字体大小
	//设置列表项上面的文字
	private TextView fontSizeTextView = null;
	private TextView newnotify = null;
	
	private SlideSwitchView mSlideSwitchViewClearAllMsg;
	
	/**
	 * Both are created in onActivityResult just before the download is pushed, and the handler's
	 * progress branch uses them.
	 */
	private Notification notif;
	private NotificationManager manager;

	
    /**
     * Zero until first use; after that, a generated id reused for every show of the delete dialog
     * so onCreateDialog recognises it.
     */
    private int mDialogIdDeleteMsg;
	private int mRequestCodeUpdata;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// A what of 0 signals a finished download; any other value is a percentage. For
			// example, what 42 shows "42%", fills the bar to 42 of 100 and reposts the
			// notification under id 0.
			switch(msg.what){
			case 0:
				ToastManager.getInstance(SystemSetActivity.this).show(R.string.download_ok);
				break;
			default:
				notif.contentView.setTextViewText(R.id.content_view_text1, msg.what+"%");
				notif.contentView.setProgressBar(R.id.content_view_progress, 100, msg.what, false);
				manager.notify(0, notif);
			break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemset);
		
		initControl();
		// When the version manager reports the app is not current, a red "new" marker replaces the
		// version text set in initControl.
		if(!VersionManager.getVersionManager().isNew()){
			newnotify.setText("new");
			newnotify.setTextColor(Color.argb(100, 255, 0, 0));
		} 
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.syssetup;
		ba.mAddBackButton = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		have_click_updata_button = 0;
		inSetup = true;
		AndroidEventManager.getInstance().addEventListener(EventCode.APP_Updata_Handle, this,false);
		
		MobclickAgent.onResume(this);
		
		// Maps the stored size to a label, using 16 when unset: 16 is standard, 18 big, 19
		// oversized, and any other value also shows big.
		int fontSize = SharedPreferenceManager.getSharedPreferences(this).getInt(
				SharedPreferenceManager.FONTSIZES, 16);
		String fontsize = getString(R.string.setup_fontStandard);
		switch (fontSize) {
		case 16:
			fontsize = getString(R.string.setup_fontStandard);
			break;
		case 18:
			fontsize = getString(R.string.setup_fontBig);
			break;
		case 19:
			fontsize = getString(R.string.setup_fontOversized);
			break;
		default:
			fontsize = getString(R.string.setup_fontBig);
			break;
		}
		fontSizeTextView.setText(fontsize);
	}
	
	public static void launch(Activity activity){
		Intent it = new Intent(activity, SystemSetActivity.class);
		// CLEAR_TOP removes the activities above an existing instance of this screen in the task.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(it);
	}

	private void initControl() {
		newMsgRelativelayout = (RelativeLayout) findViewById(R.id.new_msg_relativelayout);
		backgroundLayout = (RelativeLayout) findViewById(R.id.setup_chatBackground);
		clearLayout = (RelativeLayout) findViewById(R.id.setup_clearRecentChat);
		privacyLayout = (RelativeLayout) findViewById(R.id.setup_privacy);
		aboutLayout = (RelativeLayout) findViewById(R.id.setup_about);
		updataLayout = (RelativeLayout) findViewById(R.id.setup_update);
		newnotify = (TextView) findViewById(R.id.tv_version);
		newnotify.setText(getString(R.string.cuttent_version)+" "+SystemUtils.getVersionName(this));
		mSlideSwitchViewClearAllMsg = (SlideSwitchView) findViewById(R.id.mSlideSwitchViewClearAllMsg);
		// The SHAKECLEAR switch is on by default when the preference was never saved.
		mSlideSwitchViewClearAllMsg.setChecked(SharedPreferenceManager.getSharedPreferences(this).getBoolean(SharedPreferenceManager.SHAKECLEAR, true));
		fontSizeLayout = (RelativeLayout) findViewById(R.id.setup_fontsize_relativelayout);
		fontSizeTextView = (TextView) findViewById(R.id.tv_textsize);
		newMsgRelativelayout.setOnClickListener(this);
		backgroundLayout.setOnClickListener(this);
		clearLayout.setOnClickListener(this);
		privacyLayout.setOnClickListener(this);
		fontSizeLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		updataLayout.setOnClickListener(this);
		mSlideSwitchViewClearAllMsg.setOnChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_msg_relativelayout://新消息
			MessageNotificationActivity.launch(this);
			break;
			
		case R.id.setup_chatBackground:// 聊天背景
			BackgroundActivity.launch(this);
			break;
		case R.id.setup_fontsize_relativelayout:// 字体大小
			FontSizeActivity.launch(this);
			break;
			
		case R.id.setup_clearRecentChat:// 删除最近聊天记录
			// showDialog keeps one dialog per id, so the id is generated once and then reused.
			if(mDialogIdDeleteMsg == 0){
				mDialogIdDeleteMsg = generateDialogId();
			}
			showDialog(mDialogIdDeleteMsg);
			break;
		case R.id.setup_update:// 检查更新
			// A first press while nothing is downloading starts the check. During a download, a
			// press instead offers to cancel or continue. Any other press does nothing.
			if(!VersionManager.getVersionManager().isIsdownloading()&&have_click_updata_button == 0){
				mEventManager.pushEvent(EventCode.APP_Updata);
				 have_click_updata_button = 1;
			}else if(VersionManager.getVersionManager().isIsdownloading()){
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.isdownloading)
				.setMessage(
						getResources().getString(R.string.download_cancel_question))
				.setNegativeButton(
						getResources().getString(R.string.download_cancel),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling stops the transfer and clears the downloading flag,
								// so a later confirmation in onActivityResult may start a new
								// download.
								HttpUtils.downloadcancel();
								VersionManager.getVersionManager().setIsdownloading(false);
								VersionManager.getVersionManager().setIssuccess(false);
								VersionManager.getVersionManager().setDownloadcancel(true);
							}
						})
				.setPositiveButton(
						getResources().getString(R.string.continue_download),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								builder.create().cancel();	
							}
						});
				builder.create().show();
			}
			break;
		case R.id.setup_about:// 关于
			AboutGoComActivity.launch(this);
			break;
			
		case R.id.setup_privacy:// 账号与安全
			SetUpPrivacyActivity.launch(this);
			break;
		}
	}
	
	@Override
	public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
		if(switchView.getId() == R.id.mSlideSwitchViewClearAllMsg){
			// commit writes the preference synchronously on the UI thread.
			SharedPreferenceManager.getSharedPreferences(this).edit().putBoolean(SharedPreferenceManager.SHAKECLEAR, isChecked).commit();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		// Only the delete dialog is built here. This activity receives both of its buttons, and
		// its dialog onClick acts only on the positive one.
		if(id == mDialogIdDeleteMsg){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.setup_clean)
					.setMessage(R.string.setup_prompt_delete)
					.setPositiveButton(R.string.ok, this)
					.setNegativeButton(
							R.string.cancel,this);
			dialog = builder.create();
		}else{
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			showProgressDialog();
			// Deletion runs off the UI thread behind a progress dialog. onPostExecute dismisses
			// that dialog once the database event and the recent-chat clearing have both finished.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					mEventManager.runEvent(EventCode.DB_DeleteMessage, this);
					RecentChatManager.getInstance().clearRecentChat();
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					dismissProgressDialog();
				}
			}.execute();
		}
	}
	

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == EventCode.APP_Updata_Handle){
			Sys packet = (Sys) event.getParams()[0];
			// Acts only while this screen is showing and a current version is known. A result
			// other than "no" marks the app as up to date. A result of "no" opens UpdataActivity
			// with the description under key "0" and the new version under key "1".
			if(!TextUtils.isEmpty(VersionManager.getVersionManager().getNow_version()) && inSetup){//在系统设置里面点击的是否升级
				if(!packet.mAttris.getAttributeValue("result").equals("no")){//当前版本是最新版本，给出提示
					VersionManager.getVersionManager().setNew(true);
					ToastManager.getInstance(this).show(R.string.alreay_updata);
				}else{
					// 弹出是否要更新的对话框
					Bundle bundle = new Bundle();
					bundle.putString("0", packet.mAttris.getAttributeValue("description"));
					bundle.putString("1", packet.mAttris.getAttributeValue("newversion"));
					Intent intent = new Intent(this, UpdataActivity.class);
					intent.putExtras(bundle);
					// The request code is stored so onActivityResult can match the reply.
					mRequestCodeUpdata = generateRequestCode();
					startActivityForResult(intent, mRequestCodeUpdata);
				}
			}
		}
	}
	
	
	/**
	 * 确定 on the update screen: the new version downloads, its progress in a notification.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The isdownloading check keeps a second confirmation from starting a parallel download.
		// Extra "1" of the returned intent goes to the download event, with the handler that
		// receives progress.
		if (requestCode == mRequestCodeUpdata && resultCode == RESULT_OK && !VersionManager.getVersionManager().isIsdownloading()) {
			manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notif = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
					.setContent(new RemoteViews(getPackageName(), R.layout.notification_downloadapp)).build();
			VersionManager.getVersionManager().setIsdownloading(true);
			VersionManager.getVersionManager().setIssuccess(false);
			VersionManager.getVersionManager().setDownloadcancel(false);
			mEventManager.pushEvent(EventCode.APP_Download, data.getStringExtra("1"), handler);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing inSetup and removing the listener mirrors onResume, so update results that
		// arrive while another screen is in front are ignored.
		inSetup = false;
		AndroidEventManager.getInstance().removeEventListener(EventCode.APP_Updata_Handle, this);
		MobclickAgent.onPause(this);
	}
}
