/*
 * Lets the user crop the bitmap that the caller left in SysApplication. It writes the crop as two
 * files, a small avatar scaled down toward 150 px and a big one toward 800 px, and pushes upload
 * events for both. The "from" extra chooses user uploads (0) or group uploads for "id" (1). A
 * successful small upload triggers UPDATE_TIMESTAMP, while the end of the big upload closes the
 * progress dialog and either finishes the screen or shows a failure toast.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.SysApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.FileHelper;
import com.garbenor.view.ClipImageLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureBigClipActivity  extends GCBaseActivity implements View.OnClickListener{
	private ClipImageLayout clipimagelayout;
	private Button btn;
	private Button cancelBtn;
	private ImageView BigImageView = null;
	private int fromFlag;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picturebigclip);
		clipimagelayout=(ClipImageLayout) findViewById(R.id.clipimagelayout);
		// The caller must set SysApplication's bitmap before starting this activity.
		clipimagelayout.setBitmap(SysApplication.getBitmap());
		BigImageView = (ImageView) findViewById(R.id.img);
	    btn=(Button) findViewById(R.id.ok);
	    btn.setOnClickListener(this);
	    cancelBtn=(Button) findViewById(R.id.cancel);
	    cancelBtn.setOnClickListener(this);
	    addAndManageEventListener(EventCode.GC_UploadAvatar,true);
		addAndManageEventListener(EventCode.GC_UploadBigAvatar);
		addAndManageEventListener(EventCode.GC_UploadGroupAvatar,true);
		addAndManageEventListener(EventCode.GC_UploadGroupBigAvatar);
		// 0 means user avatar and 1 means group avatar; any other value still saves both files but
		// uploads nothing.
		fromFlag = getIntent().getIntExtra("from", 0);
		id = getIntent().getStringExtra("id");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			showProgressDialog();
			// The progress dialog stays up until a big-avatar event ends in onEventRunEnd.
			Bitmap bmp = clipimagelayout.clip();
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			BigImageView.setDrawingCacheEnabled( false );
			loadHead(bmp);
			break;
		case R.id.cancel:
			// Starts a fresh profile screen, because the profile screen finished itself after
			// launching this one.
			Intent intent = new Intent(this,
					PersonalInformationActivity.class);
			startActivity(intent);
			this.finish();
			break;
		default:
			break;
	}
	}
	/**
	 * Both files start as the full crop. Each is then reread and resaved as PNG at a reduced size.
	 * A null bitmap does nothing.
	 */
	protected void loadHead(Bitmap bmp) {
		if(bmp != null){
			final String filePath = FilePaths.getAvatarTempFilePath();
			final String fileBigPath = FilePaths.getAvatarBigFilePath();
			FileHelper.saveBitmapToFile(filePath, bmp);
			FileHelper.saveBitmapToFile(fileBigPath, bmp);
			
			try {
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, op);
				// When both integer ratios to 150 are at least 1, the larger one becomes
				// inSampleSize; otherwise the full size is kept. For example, a 600x450 crop gives
				// ratios 4 and 3, so it decodes at 1/4. The decoder rounds sample sizes down to a
				// power of two, so a ratio of 3 acts as 2.
				int wRatio = op.outWidth / 150; // 计算宽度比例
				int hRatio = op.outHeight / 150; // 计算高度比例
				if (wRatio >= 1 && hRatio >= 1) {
					if (wRatio <= hRatio) {  
						wRatio = hRatio;
					}  
					op.inSampleSize = wRatio;
				} else {
					op.inSampleSize = 1;
				}
				op.inJustDecodeBounds = false;
				Bitmap bt = BitmapFactory.decodeFile(filePath, op);
				File file = new File(filePath);
				try {
					FileOutputStream fOut = new FileOutputStream(file);
					bt.compress(Bitmap.CompressFormat.PNG, 100,fOut);
					fOut.flush();
					fOut.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {

				BitmapFactory.Options bigop = new BitmapFactory.Options();
				bigop.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(fileBigPath, bigop);
				// Same rule against 800. A 1700x1000 crop gives ratios 2 and 1, so it decodes at
				// half size, while a 700-wide crop has ratio 0 and keeps its full size.
				int wRatio = bigop.outWidth / 800; // 计算宽度比例
				int hRatio = bigop.outHeight / 800; // 计算高度比例
				if (wRatio >= 1 && hRatio >= 1) {
					if (wRatio <= hRatio) {  
						wRatio = hRatio;
					}  
					bigop.inSampleSize = wRatio;
				} else {
					bigop.inSampleSize = 1;
				}
				bigop.inJustDecodeBounds = false;
				Bitmap bt = BitmapFactory.decodeFile(fileBigPath, bigop);
				File file = new File(fileBigPath);
				try {
					FileOutputStream fOut = new FileOutputStream(file);
					bt.compress(Bitmap.CompressFormat.PNG, 100,fOut);
					fOut.flush();
					fOut.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The two uploads run on separate threads in parallel, each event carrying the path of
			// the file written above.
			new Thread(){
				public void run() {
					if(fromFlag == 0){
						mEventManager.pushEvent(EventCode.GC_UploadAvatar, filePath);
					}else if(fromFlag == 1){
						mEventManager.pushEvent(EventCode.GC_UploadGroupAvatar, id, filePath);
					}
				};
			}.start();
			
			new Thread(){
				public void run() {
					if(fromFlag == 0){
						mEventManager.pushEvent(EventCode.GC_UploadBigAvatar, fileBigPath);
					}else if(fromFlag == 1){
						mEventManager.pushEvent(EventCode.GC_UploadGroupBigAvatar, id, fileBigPath);
					}
				};
			}.start();
		}
	}
	
	public static void launch(Activity activity , int from ,String id) {
		Intent intent = new Intent(activity, PictureBigClipActivity.class);
		intent.putExtra("from", from);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventcode = event.getEventCode();
		if (eventcode == EventCode.GC_UploadAvatar) {
			if (event.isSuccess()) {
				// The user's timestamp update carries an empty id, while the group's carries the
				// group id.
				AndroidEventManager.getInstance().pushEvent(EventCode.UPDATE_TIMESTAMP, "");
			}
		}else if (eventcode == EventCode.GC_UploadGroupAvatar) {
			if (event.isSuccess()) {
				AndroidEventManager.getInstance().pushEvent(EventCode.UPDATE_TIMESTAMP, id);
			}
		}else if(eventcode == EventCode.GC_UploadBigAvatar || eventcode == EventCode.GC_UploadGroupBigAvatar){
			if(event.isSuccess()){
				dismissProgressDialog();
				this.finish();
			}else{
				dismissProgressDialog();
				mToastManager.show(R.string.toast_upload_avatar_fail);
			}
		}
	}
}
