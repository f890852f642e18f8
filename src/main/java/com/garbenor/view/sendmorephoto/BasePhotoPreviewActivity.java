/*
 * Base screen that pages through a list of PhotoModel images in a ViewPager under a top bar that
 * holds a back button and a send label. Subclasses fill the protected photos and current fields,
 * then call bindData to attach the adapter and open page current, and initListener to wire the
 * send action. Page selection keeps current and the label in step. Tapping a page slides the top
 * bar up or down, tracked by isUp. Sending pushes one SEND_PHOTO event per photo and then calls
 * SysApplication exit.
 */
package com.garbenor.view.sendmorephoto;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.SysApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.zx.R;

import java.io.File;
import java.util.List;

/***图片预览界面的基类*/
public class BasePhotoPreviewActivity extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	
	private RelativeLayout layoutTop;
	private TextView tvPercent;
	private ImageView btnBack;
	/**
	 * Read from the intent extras in onCreate; when true tvCount shows the position and the send
	 * label is left unchanged.
	 */
	protected boolean showPhotoOfMoments;
	/**
	 * Set by subclasses; the adapter treats null as zero pages, but the page callbacks and the
	 * send handler need it non-null.
	 */
	protected List<PhotoModel> photos;
	/**
	 * Index of the displayed page: bindData opens at it and onPageSelected updates it on each
	 * swipe.
	 */
	protected int current;
	/**
	 * True while the top bar is slid up; each tap on a page flips it.
	 */
	protected boolean isUp;
	
	private ViewPager mViewPager;
	private TextView tvCount;
	AlbumController albumcontroller;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with SysApplication, whose exit is called after sending.
		SysApplication.getInstance().addActivity(BasePhotoPreviewActivity.this);
		// Must precede setContentView, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photopreview);
		layoutTop = (RelativeLayout) findViewById(R.id.layout_top_app);
		btnBack = (ImageView) findViewById(R.id.btn_back_app);
		tvPercent = (TextView) findViewById(R.id.tv_percent_app);
		mViewPager = (ViewPager) findViewById(R.id.vp_base_app);
		albumcontroller=new AlbumController(this);
		btnBack.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		overridePendingTransition(R.anim.activity_alpha_action_in, 0);
		// getExtras() is null when the intent carries no extras, so the launching intent must
		// include a bundle; a missing key reads as false.
		showPhotoOfMoments = getIntent().getExtras().getBoolean("showPhotoOfMoments");
		tvCount = (TextView) findViewById(R.id.tvCount);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_back_app)
			finish();
	}
	
	@Override
	public void onPageSelected(int position) {
		current = position;
		updatePercent();
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Runs on every scroll frame; the text is 1-based, e.g. position 2 of 5 photos shows
		// (3/5).
		if(showPhotoOfMoments){
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText("("+(position+1)+"/"+photos.size()+")");
		}else{
			tvCount.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	private PagerAdapter mPagerAdapter = new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is the PhotoPreview view returned by instantiateItem.
			return arg0 == arg1;
		}
		
		@Override
		public int getCount() {
			return photos == null ? 0 : photos.size();
		}
		
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// A new PhotoPreview is built for each page the pager asks for; destroyItem removes it
			// when the pager drops that page.
			PhotoPreview shv = new PhotoPreview(getApplicationContext());
			((ViewPager) container).addView(shv);
			shv.loadImage(photos.get(position));
			shv.setOnClickListener(photoItemClickListener);
			return shv;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};
	
	private View.OnClickListener photoItemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// fillAfter leaves the bar at the animation's end position, so this flag alone decides
			// which animation plays next.
			if (!isUp) {
				new AnimationUtil(getApplicationContext(), R.anim.translate_up).setInterpolator(new LinearInterpolator())
						.setFillAfter(true).startAnimation(layoutTop);
				isUp = true;
			}
			else {
				new AnimationUtil(getApplicationContext(), R.anim.translate_down_current)
						.setInterpolator(new LinearInterpolator()).setFillAfter(true).startAnimation(layoutTop);
				isUp = false;
			}
		}
	};
	
	/**
	 * photos and current must be set before this, since the adapter reads photos once it is
	 * attached.
	 */
	protected void bindData() {
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(current);
	}
	
	protected void initListener(){
		tvPercent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Sends every photo in the list, not just the one on screen; an empty list only
				// shows a toast.
				if(photos.size()>0){
					// Each send event pairs the photo path with that photo's own file name.
					for (int i = 0; i < photos.size(); i++) {
						String name = new File(photos.get(i).getOriginalPath()).getName();
						AndroidEventManager.getInstance().pushEvent(EventCode.SEND_PHOTO, photos.get(i).getOriginalPath(),name);
					}
					SysApplication.getInstance().exit();
				}else {
					Toast.makeText(BasePhotoPreviewActivity.this, "请至少选择一张图片", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	protected void updatePercent(){
		// In moments mode the label stays as it is; otherwise current 0 of 4 photos gives 发送(1/4).
		if(!showPhotoOfMoments)
			tvPercent.setText("发送"+"("+(current+1)+"/"+photos.size()+")");
	}
}
