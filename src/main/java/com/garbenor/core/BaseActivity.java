/*
 * Provides a base activity that subclasses configure by filling a BaseAttribute in
 * onInitAttribute. onCreate then picks a layout from the class name, and setContentView builds a
 * title bar with an optional back button and title text. It also starts camera, picture and video
 * pickers under lazily assigned request codes, routes their results through onActivityResult to
 * overridable hooks, and opens files with intents chosen by extension. Progress is shown either as
 * a ProgressDialog or as a window-overlay spinner, whose visibility follows onResume and onPause
 * and which onDestroy removes.
 */
package com.garbenor.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.activity.AddressBooksNewActivity;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.OpenFileUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;

import java.io.File;
import java.util.Locale;

public abstract class BaseActivity extends Activity {
	
	/**
	 * Counters behind generateRequestCode and generateDialogId, pre-incremented so the first code
	 * handed out is 1, which leaves 0 to mean "not yet assigned" in the request-code fields.
	 */
	private int mRequestCodeInc = 0;
	private int mDialogIdInc = 0;

	private Object mTag;
	
	/**
	 * Options that subclasses set in onInitAttribute before any layout is applied. The defaults
	 * load a layout and add title text but no back button. setContentView looks up mTitleLayoutId
	 * and inflates mTitleTextLayoutId, so with mHasTitle left true these ids need real resource
	 * values, since they start at 0.
	 */
	public static class BaseAttribute{
		protected BaseAttribute(){}
		public boolean mSetContentView = true;
		public boolean mHasTitle = true;
		public boolean mAddTitleText = true;
		public boolean mAddBackButton = false;
		
		public int mBackButtonResId;
		public int mTitleLayoutId;
		public int mTitleTextLayoutId;
		
		/**
		 * Used for the title only when mTitleText is null.
		 */
		public int mTitleTextStringId;
		public String mTitleText;
		
		public int mBackButtonLeftMargin;
	}
	protected BaseAttribute mBaseAttribute;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before any content is set. The attribute object
		// is created before the hook is called, so mBaseAttribute is non-null even if
		// onInitAttribute throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除Title
		try{
			onInitAttribute(mBaseAttribute = new BaseAttribute());
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(mBaseAttribute.mSetContentView){
			// Derives the layout from the simple class name. For OrderListActivity the first
			// "Activity" is removed and the rest lowercased, giving activity_orderlist. If no such
			// layout exists, getIdentifier returns 0 and no content is set, which leaves the
			// subclass to call setContentView itself.
			String strClassName = getClass().getName();
			int nIndex = strClassName.lastIndexOf(".");
			if(nIndex != -1){
				String cName = strClassName.substring(nIndex+1);
				String strResourceName = "activity_"+
						cName.replaceFirst("Activity", "");
				strResourceName = strResourceName.toLowerCase(Locale.getDefault());
				int nLayoutId = getResources().getIdentifier(strResourceName, "layout", getPackageName());
				if(nLayoutId != 0){
					setContentView(nLayoutId);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The overlay spinner belongs to the window manager rather than this activity's views, so
		// it has to be removed explicitly here.
		dismissXProgressDialog();
		mTag = null;
	}



	@Override
	protected void onResume() {
		super.onResume();
		// The overlay is hidden on pause and shown again on resume without being removed, so
		// mIsXProgressDialogShowing stays true across the pause.
		if(mIsXProgressDialogShowing){
			mViewXProgressDialog.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mIsXProgressDialogShowing){
			mViewXProgressDialog.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
    
    
	
	/**
	 * After inflating, builds the title inside the RelativeLayout found by mTitleLayoutId. The
	 * back button comes first, wired to the shared click and long-click listeners, followed by the
	 * title text from mTitleText or, when that is null, from mTitleTextStringId. A failure while
	 * inflating is only printed, and the title step still runs.
	 */
	@Override
	public void setContentView(int layoutResID) {
		try {
			super.setContentView(layoutResID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(mBaseAttribute.mHasTitle){
			mRelativeLayoutTitle = (RelativeLayout) findViewById(mBaseAttribute.mTitleLayoutId);
			if(mBaseAttribute.mAddBackButton){
				mButtonBack = onCreateBackButton();
				mButtonBack.setOnClickListener(mOnClickListener);
				mButtonBack.setOnLongClickListener(mOnLongClickListener);
				mRelativeLayoutTitle.addView(mButtonBack,onCreateBackButtonLayoutParams());
			}
			if(mBaseAttribute.mAddTitleText){
				if(mBaseAttribute.mTitleText == null){
					addTextInTitle(mBaseAttribute.mTitleTextStringId);
				}else{
					addTextInTitle(mBaseAttribute.mTitleText);
				}
			}
		}
	}

	/**
	 * Each code stays 0 until first use and is then assigned once from generateRequestCode, so
	 * each kind of request keeps the same distinct code for the activity's lifetime.
	 */
	protected int mRequestCodeLaunchCamera;
	protected int mRequestCodeLaunchChoosePicture;
	protected int mRequestCodeClipPicture;
	protected int mRequestCodeLaunchChooseVideo;
	/**
	 * Records which kind of capture was started, because photo and video captures both return
	 * under mRequestCodeLaunchCamera.
	 */
	protected boolean mIsCameraVideo;
	
	
	/**
	 * For a photo, the camera writes to getCameraSaveFilePath, whose parent directories are
	 * created first. onCameraResult later reads the image back from that same path rather than
	 * from the returned intent.
	 */
	protected void launchCamera(boolean bVideo) {
		mIsCameraVideo = bVideo;
		if (mRequestCodeLaunchCamera == 0)
			mRequestCodeLaunchCamera = generateRequestCode();
		if (bVideo) {
			onlaunchVideoCapture();
		} else {
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File file = new File(getCameraSaveFilePath());
				if(!file.exists()){
					File parentDir = file.getParentFile();
					parentDir.mkdirs();
				}
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, mRequestCodeLaunchCamera);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the camera request code, so the result reaches onCameraResult, which forwards it to
	 * onVideoChooseResult when launchCamera set mIsCameraVideo. The duration extra asks the
	 * recorder to stop after 30 seconds.
	 */
	protected void onlaunchVideoCapture(){
		try {
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
			startActivityForResult(intent, mRequestCodeLaunchCamera);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void launchPictureChoose(){
		if(mRequestCodeLaunchChoosePicture == 0)
			mRequestCodeLaunchChoosePicture = generateRequestCode();
		try{
				Intent intent = null;
				// Below KitKat a generic image content request is used; from KitKat on, a pick
				// from the external images collection. Both carry the crop extra from
				// onSetCropExtra and share one request code.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
					intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					onSetCropExtra(intent);
					startActivityForResult(intent, mRequestCodeLaunchChoosePicture);
				}else{
					intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					
					onSetCropExtra(intent);
					startActivityForResult(intent, mRequestCodeLaunchChoosePicture);
				}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void launchVideoChoose(){
		if (mRequestCodeLaunchChooseVideo == 0)
			mRequestCodeLaunchChooseVideo = generateRequestCode();
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			startActivityForResult(intent, mRequestCodeLaunchChooseVideo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only successful results are dispatched, and cancelled ones are dropped. The crop started
		// after a camera photo reuses the picture-choose code, so its output also arrives at
		// onPictureChooseResult.
		if(resultCode == RESULT_OK){
			if(requestCode == mRequestCodeLaunchCamera){
				onCameraResult(data);
			}else if(requestCode == mRequestCodeLaunchChoosePicture){
				onPictureChooseResult(data);
			}else if(requestCode == mRequestCodeClipPicture){
				onPictureChooseResult(data);
			}else if(requestCode == mRequestCodeLaunchChooseVideo){
				onVideoChooseResult(data);
			}
		}
	}
	
	/**
	 * A photo is passed to the system crop action using the saved file. The cropped image returns
	 * under the picture-choose code, which is assigned here if no picker has run yet.
	 */
	protected void onCameraResult(Intent data){
		if(mIsCameraVideo){
			onVideoChooseResult(data);
		}else{
			try {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(new File(getCameraSaveFilePath())), "image/*");
				onSetCropExtra(intent);
				if(mRequestCodeLaunchChoosePicture == 0)
					mRequestCodeLaunchChoosePicture = generateRequestCode();
				startActivityForResult(intent, mRequestCodeLaunchChoosePicture);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void onPictureChooseResult(Intent data){
		
	}
	
	
	/**
	 * Resolves the returned uri with a media query and reads the _data path and the duration from
	 * the first row. Nothing is reported when the cursor is null or empty, and any exception is
	 * only printed.
	 */
	protected void onVideoChooseResult(Intent data) {
		try {
			Uri videoUri = data.getData();
			Cursor cursor = this.managedQuery(videoUri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String videoPath = cursor.getString(cursor.getColumnIndex("_data"));
				long duration = cursor.getLong(cursor.getColumnIndex("duration"));
				onVideoChoose(videoPath, duration);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	protected void onVideoChoose(String path, long duration){};
	
	/**
	 * With a null extName, the extension is taken from the path. It is lowercased and given a
	 * leading dot, so "PDF" becomes ".pdf", and then checked against each file-ending array
	 * resource in turn, where the first match picks the viewer intent. An empty extension does
	 * nothing, and an unmatched one shows a toast.
	 */
	protected void openFile(String path,String extName) {
		if(extName == null)
			extName = FileHelper.getFileExt(path, "");
		if(!TextUtils.isEmpty(extName)){
			extName = "." + extName.toLowerCase(Locale.getDefault());
			try {
				File file = new File(path);
				String[] arrays = getResources().getStringArray(R.array.fileEndingAudio);
				if(SystemUtils.isArrayContain(arrays, extName)){
					startActivity(OpenFileUtils.getAudioFileIntent(file));
				}else if(SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingExcel), extName)){
					startActivity(OpenFileUtils.getExcelFileIntent(file));
				}else if(SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingImage), extName)){
					startActivity(OpenFileUtils.getImageFileIntent(file));
				}else if(SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingPackage), extName)){
					startActivity(OpenFileUtils.getApkFileIntent(file));
				}else if(SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingPdf), extName)){
					startActivity(OpenFileUtils.getPdfFileIntent(file));
				}else if(SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingPPT), extName)){
					startActivity(OpenFileUtils.getPPTFileIntent(file));
				}else if(SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingText), extName)){
					startActivity(OpenFileUtils.getTextFileIntent(file));
				}else if(SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingVideo), extName)){
					startActivity(OpenFileUtils.getVideoFileIntent(file));
				}else if(SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingWebText), extName)){
					startActivity(OpenFileUtils.getHtmlFileIntent(file));
				}else if(SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingWord), extName)){
					startActivity(OpenFileUtils.getWordFileIntent(file));
				}else{
					ToastManager.getInstance(this).show(R.string.toast_cannot_open_file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Every picker and crop intent in this class passes through here, so an override changes the
	 * crop options for all of them.
	 */
	protected void onSetCropExtra(Intent intent){
		intent.putExtra("crop", "true");
	}
	
	protected String getCameraSaveFilePath(){
		return FilePaths.getCameraSaveFilePath();
	}
	// -------------功能相关-------------

	protected void setTag(Object object) {
		mTag = object;
	}

	protected Object getTag() {
		return mTag;
	}
	/**
	 * Pre-increment makes the first call return 1, then 2, 3 and so on.
	 */
	protected int generateRequestCode() {
		return ++mRequestCodeInc;
	}

	protected int generateDialogId() {
		return ++mDialogIdInc;
	}

	protected void onInitAttribute(BaseAttribute ba){}
	
	protected ProgressDialog mProgressDialog;
	
	protected void showProgressDialog(){
		showProgressDialog(null, null);
	}
	
	protected void showProgressDialog(String strTitle,int nStringId){
		showProgressDialog(strTitle, getString(nStringId));
	}
	
	/**
	 * Only one ProgressDialog exists at a time. While mProgressDialog is set, further calls are
	 * ignored even if the message differs. The dialog is indeterminate and cannot be cancelled.
	 */
	protected void showProgressDialog(String strTitle,String strMessage){
		if(mProgressDialog == null){
			mProgressDialog = ProgressDialog.show(this, strTitle, strMessage, true, false);
		}
	}
	
	/**
	 * Same as showProgressDialog, but uses AddressBooksNewActivity.group as the dialog's context
	 * instead of this activity.
	 */
	protected void showProgressDialogForActivityGroup(String strTitle,String strMessage){
		if(mProgressDialog == null){
			mProgressDialog = ProgressDialog.show(AddressBooksNewActivity.group, strTitle, strMessage, true, false);
		}
	}
	
	/**
	 * The field is cleared even when dismiss throws, so the next show call creates a new dialog.
	 */
	protected void dismissProgressDialog(){
		try{
			if(mProgressDialog != null){
			    mProgressDialog.dismiss();
			}
		}catch (Exception e) {
		}
		mProgressDialog = null;
	}
	protected boolean mIsXProgressDialogShowing;
	protected View mViewXProgressDialog;
	/**
	 * Builds a translucent dark frame with a centered 50dp spinner and adds it as a centered 60dp
	 * window. The flags keep the window unfocusable and let touches outside it reach the windows
	 * behind.
	 */
	protected void showXProgressDialog(){
		if(!mIsXProgressDialogShowing){
			FrameLayout v = new FrameLayout(this);
			v.setBackgroundColor(0x90000000);
			ProgressBar pb = new ProgressBar(this);
			pb.setIndeterminate(true);
			int pbSize = SystemUtils.dipToPixel(this, 50);
			FrameLayout.LayoutParams lpPb = new FrameLayout.LayoutParams(pbSize, pbSize);
			lpPb.gravity = Gravity.CENTER;
			v.addView(pb,lpPb);
			int size = SystemUtils.dipToPixel(this, 60);
			WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(size, size, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.RGBA_8888);
			lp.gravity = Gravity.CENTER;
			try{
				w.addView(v, lp);
			}catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// The state is recorded only when addView succeeded.
			mViewXProgressDialog = v;
			mIsXProgressDialogShowing = true;
		}
	}
	/**
	 * Builds the same overlay with AddressBooksNewActivity.group as context and window manager. As
	 * in showXProgressDialog, the showing state is set only after addView succeeds.
	 */
	protected void showXProgressDialogForActivityGroup(){
		if(!mIsXProgressDialogShowing){
			try {
				FrameLayout v = new FrameLayout(AddressBooksNewActivity.group);
				v.setBackgroundColor(0x90000000);
				ProgressBar pb = new ProgressBar(AddressBooksNewActivity.group);
				pb.setIndeterminate(true);
				int pbSize = SystemUtils.dipToPixel(AddressBooksNewActivity.group, 50);
				FrameLayout.LayoutParams lpPb = new FrameLayout.LayoutParams(pbSize, pbSize);
				lpPb.gravity = Gravity.CENTER;
				v.addView(pb,lpPb);
				int size = SystemUtils.dipToPixel(AddressBooksNewActivity.group, 60);
				WindowManager w = (WindowManager) AddressBooksNewActivity.group.getSystemService(Context.WINDOW_SERVICE);
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(size, size, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.RGBA_8888);
				lp.gravity = Gravity.CENTER;
				w.addView(v, lp);
				mViewXProgressDialog = v;
				mIsXProgressDialogShowing = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Removes the overlay only while the flag says it is showing, then clears the view and the
	 * flag so a later show builds a fresh one.
	 */
	protected void dismissXProgressDialog(){
		if(mIsXProgressDialogShowing) {
			WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
			w.removeView(mViewXProgressDialog);  
			mViewXProgressDialog = null;  
			mIsXProgressDialogShowing = false;  
		}
	}
	/**
	 * Performs the same removal as dismissXProgressDialog, through this activity's window manager.
	 */
	protected void dismissXProgressDialogForActivityGroup(){
		if(mIsXProgressDialogShowing) {
			WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
			w.removeView(mViewXProgressDialog);  
			mViewXProgressDialog = null;  
			mIsXProgressDialogShowing = false;  
		}
	}
	// title相关
	protected RelativeLayout mRelativeLayoutTitle;
	protected TextView mTextViewTitle;
	protected View mButtonBack;
	
	/**
	 * Aligns v to the right and centres it vertically in the title bar with the given right
	 * margin. Clicks on it go through the shared listener to onTitleRightButtonClicked.
	 */
	protected View addViewInTitleRight(View v,int width,int height,
			int nTopMargin,int nRightMargin){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.rightMargin = nRightMargin;
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		mRelativeLayoutTitle.addView(v, lp);
		v.setOnClickListener(mOnClickListener);
		return v;
	}
	
	protected void addTextInTitle(int nResId){
		mTextViewTitle = onCreateTitleTextView(nResId);
		mRelativeLayoutTitle.addView(mTextViewTitle, onCreateTitleTextViewLayoutParams());
	}
	protected void addTextInTitle(String strText){
		mTextViewTitle = onCreateTitleTextView(strText);
		mRelativeLayoutTitle.addView(mTextViewTitle, onCreateTitleTextViewLayoutParams());
	}
	
	protected View onCreateBackButton(){
		ImageButton btnBack = new ImageButton(this);
		btnBack.setBackgroundResource(mBaseAttribute.mBackButtonResId);
		return btnBack;
	}
	
	/**
	 * Inflates mTitleTextLayoutId without a parent. An invalid string id is ignored, which leaves
	 * whatever text the layout defines.
	 */
	protected TextView onCreateTitleTextView(int nResId){
		TextView textView = (TextView) LayoutInflater.from(this).inflate(mBaseAttribute.mTitleTextLayoutId, null);
		try {
			textView.setText(nResId);
		} catch (Exception e) {
		}
		return textView;
	}
	
	protected TextView onCreateTitleTextView(String strText){
		TextView textView = (TextView) LayoutInflater.from(this).inflate(mBaseAttribute.mTitleTextLayoutId, null);
		textView.setText(strText);
		return textView;
	}
	
	
	/**
	 * By default the title text fills the whole title bar.
	 */
	protected RelativeLayout.LayoutParams onCreateTitleTextViewLayoutParams(){
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * Places the back button at the left edge, centred vertically, with the configured left
	 * margin.
	 */
	protected RelativeLayout.LayoutParams onCreateBackButtonLayoutParams(){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = mBaseAttribute.mBackButtonLeftMargin;
		return lp;
	}
	
	
	/**
	 * Shared by the back button and by views added through addViewInTitleRight. The back button
	 * goes to onBackClick, and any other view goes to onTitleRightButtonClicked.
	 */
	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mButtonBack) {
				onBackClick();
			} else {
				onTitleRightButtonClicked(v);
			}
		}
	};
	
	protected View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

		@Override
			public boolean onLongClick(View v) {
				if (v == mButtonBack) {
					onBackLongClick();
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		};	

	protected void onTitleRightButtonClicked(View v){

	};
	
	protected void onBackLongClick() {
	
	}

	/**
	 * Gives subclasses the onBackPressedWeb hook before the normal back handling runs.
	 */
	protected void onBackClick() {
		onBackPressedWeb();
		onBackPressed();
	}
	
	protected void onBackPressedWeb(){
		
	}
}
