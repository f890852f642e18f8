/*
 * Previews one local image before it is sent. The picture comes from the "path" extra and is
 * decoded scaled to an 800 by 600 bound. The send button pushes SEND_PHOTO with that path and the
 * display name, then closes. Back pushes RETURN_PHOTO, then closes. No result is set, so the
 * caller of startActivityForResult receives a cancelled result either way.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.ImageResizer;

public class ShowPhotoActivity extends GCBaseActivity implements View.OnClickListener {
	public static void launch(Activity activity, String path, String displayName,int requestCode){
		Intent intent=new Intent(activity,ShowPhotoActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("displayname", displayName);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(intent,requestCode);
	}
	
	private Button showBtn;
	private ImageView showPhotoIv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showphoto);
		
		showBtn=(Button)findViewById(R.id.sendphoto);
		showPhotoIv=(ImageView)findViewById(R.id.imageViewShow);
		
		showBtn.setOnClickListener(this);
		showPhotoIv.setImageBitmap(getPhoto(getIntent().getStringExtra("path")));
	}
	
	/**
	 * 得到一个bitmap
	 */
	public Bitmap getPhoto(String choosePicPath){
		return ImageResizer.decodeScaledBitmapFromFile(choosePicPath, 800, 600, false);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton=true;
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called. The finish call closes the screen only after
		// RETURN_PHOTO has been pushed.
		AndroidEventManager.getInstance().pushEvent(EventCode.RETURN_PHOTO);
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendphoto://发送图片。
			AndroidEventManager.getInstance().pushEvent(EventCode.SEND_PHOTO, getIntent().getStringExtra("path"),getIntent().getStringExtra("displayname"));
			finish();
			break;

		default:
			break;
		}
	}	
}
