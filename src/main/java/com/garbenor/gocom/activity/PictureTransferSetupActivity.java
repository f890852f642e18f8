/*
 * Lets the user choose whether pictures are sent compressed or in their original form, and saves
 * that choice only when the title-bar save button is pressed. initControl seeds
 * isCompressedSelected from ConfigManager and paints the two image views as a radio pair. onClick
 * changes only the local flag and swaps the blue and grey backgrounds. onTitleRightButtonClicked
 * writes the flag back and closes the screen, so leaving with the back button discards any change.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.ConfigManager;

public class PictureTransferSetupActivity extends GCBaseActivity implements View.OnClickListener {

	private ImageView radioCompressedBtn;//压缩
	private ImageView radioRawBtn;//原始
	/**
	 * Pending choice: it starts from the stored setting and reaches ConfigManager only through
	 * onTitleRightButtonClicked.
	 */
	private boolean isCompressedSelected;//当前是否选择压缩
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        initControl();
    }
    
    /**
     * 初始化控件方法
     */
    private void initControl(){
    	radioCompressedBtn=(ImageView) findViewById(R.id.picCompressedBtn);
    	radioRawBtn=(ImageView) findViewById(R.id.picRawBtn);
    	
    	isCompressedSelected = ConfigManager.getInstance().isPictureTransferCompressed();
    	// Blue marks the selected option and grey the other, so the views match the flag before
    	// any click.
    	if(ConfigManager.getInstance().isPictureTransferCompressed()){
    		radioCompressedBtn.setBackgroundResource(R.drawable.newset_blue_choose);
    		radioRawBtn.setBackgroundResource(R.drawable.newset_grat_choose);
    	}else{
    		radioCompressedBtn.setBackgroundResource(R.drawable.newset_grat_choose);
    		radioRawBtn.setBackgroundResource(R.drawable.newset_blue_choose);
    	}
    	//点击事件
    	radioCompressedBtn.setOnClickListener(this);
    	radioRawBtn.setOnClickListener(this);
    	// The save button added here triggers onTitleRightButtonClicked.
    	addButtonInTitleRight(R.string.name_save);
    }
    
    
    @Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setup_picture_transfer;
		ba.mAddBackButton = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Both branches store the pending flag as it stands; nothing is persisted until this
		// point.
		if(isCompressedSelected){
			ConfigManager.getInstance().setPictureTransferCompressed(true);
		}else{
			ConfigManager.getInstance().setPictureTransferCompressed(false);
		}
		finish();
	}
	
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, PictureTransferSetupActivity.class);
		// If an instance already sits in the task, the activities above it are closed instead of
		// another copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picCompressedBtn://压缩按钮
			// Always updates both views together, so exactly one option shows blue.
			isCompressedSelected = true;
			radioRawBtn.setBackgroundResource(R.drawable.newset_grat_choose);
			radioCompressedBtn.setBackgroundResource(R.drawable.newset_blue_choose);
			break;
		case R.id.picRawBtn://原始按钮
			isCompressedSelected = false;
			radioRawBtn.setBackgroundResource(R.drawable.newset_blue_choose);
			radioCompressedBtn.setBackgroundResource(R.drawable.newset_grat_choose);
			break;
	
		default:
			break;
		}
	}

}
