/*
 * Lets the user set the chat background by opening a separate chooser screen, taking a photo or
 * picking a picture from the device. The photo and picture flows go through launchCamera and
 * launchPictureChoose in the base activity, which calls back onSetCropExtra to configure the crop
 * intent and onPictureChooseResult once a picture is ready. The crop writes its output to the chat
 * picture-choose file. The result handler copies that file to a fixed "background" file in the
 * message folder and records that path with ChatBackgroundProvider.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.ChatBackgroundProvider;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.utils.FileHelper;

import java.io.File;

public class BackgroundActivity extends GCBaseActivity implements View.OnClickListener{
	
	private RelativeLayout selectLayout = null;//选择背景
	private RelativeLayout selectfromcellphoneLayout = null;//从手机选择
	private RelativeLayout photographLayout = null;//拍摄照片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run after super.onCreate, because it looks up the layout's views by id and attaches
		// this activity as their click listener.
		initControl();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setup_chatBackground;
		ba.mAddBackButton = true;
	}
	
	public static void launch(Activity activity){
		Intent intent = new Intent(activity,BackgroundActivity.class);
		// CLEAR_TOP brings an existing instance forward and drops the activities above it, so the
		// back stack does not get a second copy of this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		activity.startActivity(intent);
	}
	
	private void initControl(){
		selectLayout = (RelativeLayout)findViewById(R.id.background_select);
		selectfromcellphoneLayout = (RelativeLayout)findViewById(R.id.background_selectfromcellphone);
		photographLayout = (RelativeLayout)findViewById(R.id.background_photograph);
		
		selectLayout.setOnClickListener(this);
		selectfromcellphoneLayout.setOnClickListener(this);
		photographLayout.setOnClickListener(this);
		
	}
	
	@Override 
	public void onClick(View view){
		int id = view.getId();
		if(id == R.id.background_select){
			ChooseChatBackgroundActivity.launch(this);
		}else if(id == R.id.background_photograph){
			launchCamera(false);
		}else if(id == R.id.background_selectfromcellphone){
			launchPictureChoose();
		}
	}
	
	@Override
	protected void onPictureChooseResult(Intent data) {
		super.onPictureChooseResult(data);
		// The destination name is fixed, so each new choice overwrites the previous background
		// file. The copy source is the same path that onSetCropExtra gave the crop as its output.
		String destFilePath = IMFilePathManager.getInstance().getMessageFolderPath() + File.separator + "background";
		FileHelper.copyFile(destFilePath, FilePaths.getChatPictureChooseFilePath());
		ChatBackgroundProvider.saveBackground(destFilePath);
	}
	
	@Override
	protected void onSetCropExtra(Intent intent) {
		super.onSetCropExtra(intent);
		// Writes the crop result straight to the chat picture-choose file, which is the file
		// onPictureChooseResult later copies.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FilePaths.getChatPictureChooseFilePath())));
		intent.putExtra("return-data", false);// 设置为false时将返回uri地址，这样可以避免了用Bundle传递Bitmap(因为Bitmap比较大而引发了异常)
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
	}
}
