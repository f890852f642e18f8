/*
 * Shows a user's avatar full screen. It first shows the locally stored avatar for the id in the
 * "mId" extra, then downloads a larger picture from the app URL prefix plus
 * "/userbigpic/<id>.head" and replaces the image when it arrives. While downloading it shows a
 * percentage, and it hides the progress bar and text on both success and failure. A global layout
 * listener measures the status bar and passes the usable screen size to the DragImageView. The
 * activity also builds a GoComConnection from the IM config, preferring a mapped IP.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.GoComIMConfig;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.zx.R;
import com.garbenor.view.DragImageView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.proxy.DirectSocketFactory;

public class BigAvatarActivity extends Activity {

	private DragImageView dragImageView;
	private int window_width, window_height;// 控件宽度
	private int state_height;// 状态栏的高度
	private ViewTreeObserver viewTreeObserver;

	GoComVCard vcard =null;
	private ImageView avatarImageView = null;
	private String mId = null;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ProgressBar pBar;
	private TextView mTextPercent;
	private GoComConnection mConnection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("mId");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bigavatar);
		
		pBar = (ProgressBar)findViewById(R.id.bigAvatar_progressbars);
		mTextPercent = (TextView)findViewById(R.id.txt_bigAvartar_percent);
		// avatarImageView and dragImageView are looked up by the same id, so both fields point to
		// one view and the local avatar is set on it twice.
		avatarImageView = (ImageView) findViewById(R.id.detaildepartmember_avatar);
		avatarImageView.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(mId,true));
		WindowManager manager = getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();// 控件宽度
		window_height = manager.getDefaultDisplay().getHeight();// 控件高度
		dragImageView = (DragImageView) findViewById(R.id.detaildepartmember_avatar);
		dragImageView.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(mId,true));
		dragImageView.setmActivity(this);
		// 获取视图树
		viewTreeObserver = dragImageView.getViewTreeObserver();
		// 设置监听目的是获取状态栏高度
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// 获取状态栏高度
				if (state_height == 0) {
					Rect frame = new Rect();
					getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(frame);
					state_height = frame.top;
					// The drag area excludes the status bar. For example, a 1920-pixel display
					// with a 75-pixel status bar gives 1845.
					dragImageView.setScreen_H(window_height - state_height);
					dragImageView.setScreen_W(window_width);
				}

			}
		});
		
		DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// bUseIp is fixed at true, so the mapped IP from DirectSocketFactory.mapIp is kept
		// whenever one exists. When none exists, the empty check below falls back to the
		// configured IP.
		boolean bUseIp = true;//是否使用映射后的IP
		GoComIMConfig mGoComIMConfig = GCApplication.getGoComIMConfig();	
		String ip = DirectSocketFactory.mapIp.get(mGoComIMConfig.getIP());
		if(!bUseIp){
			ip = null;
		}
		
		if(TextUtils.isEmpty(ip)){
			ip= mGoComIMConfig.getIP();
		}
		
		ConnectionConfiguration cc = new ConnectionConfiguration(ip, mGoComIMConfig.getPort());
		mConnection = new GoComConnection(cc);
		
		String url = GCApplication.getUrlPrefix()+"/userbigpic/"+mId+".head";
		
		// Re-initialises the shared ImageLoader singleton with a 5-second connect timeout and a
		// 3-second read timeout for the downloader.
		mImageLoader.init(new ImageLoaderConfiguration.Builder(this)
		.imageDownloader(new BaseImageDownloader(this, 5 * 1000, 3 * 1000))
		.build());
		// Clearing both caches forces a fresh download instead of an earlier copy. This empties
		// the whole shared cache, not just this URL. The options above cache the new image again.
		mImageLoader.clearDiskCache();
		mImageLoader.clearMemoryCache();
		mImageLoader.displayImage(url, avatarImageView,mOptions,new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				pBar.setVisibility(View.GONE);
				mTextPercent.setVisibility(View.GONE);
				avatarImageView.setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				pBar.setVisibility(View.GONE);
				mTextPercent.setVisibility(View.GONE);
			}
		},new ImageLoadingProgressListener(){

			@Override
			public void onProgressUpdate(String imageUri, View view, int current,
					int total) {
				// Skips the update when the total size is unknown (0 or less), which avoids
				// dividing by zero. Integer math truncates, so 512 of 2048 bytes shows "25%".
				if(total>0){
					mTextPercent.setText(current*100/total + "%");
				}
			}
			
		});
	}
	
	/**
	 * The id is passed as the "mId" extra, which onCreate reads back to pick both the local avatar
	 * and the download URL.
	 */
	public static void launch(Activity activity,String id){
		Intent intent = new Intent(activity,BigAvatarActivity.class);
		intent.putExtra("mId", id);
		activity.startActivity(intent);
	}
	
}
