/*
 * Shows a user's avatar full screen: the locally stored avatar appears first, then a larger image
 * downloaded from the server replaces it while a percentage counts the progress. The extra "mId"
 * selects the local avatar and the extra "user" builds the download URL. The drag view gets the
 * usable screen size once the first layout pass reveals the status bar height.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 *<p>
 * 查看头像大图的activity，网络缓存
 * </p>
 * 
 */
public class DetailUserBigActivity extends Activity {
	private static final String TAG = "DetailUserBigActivity";
	private DragImageView dragImageView;
	/**
	 * 动态获取屏幕的宽高
	 */
	private int window_width, window_height;
	/**
	 * 状态栏的高度
	 */
	private int state_height;
	private ViewTreeObserver viewTreeObserver;
	private ProgressBar pBar;// 加载进度条
	GoComVCard vcard = null;
	private ImageView avatarImageView = null;
	private String mId = null;
	private GoComConnection mConnection;
	private TextView mTextPercent;
	/**
	 * Shared singleton of the image-loading library; it is reconfigured in onCreate before use.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("mId");
	    Log.i(TAG, "mId="+mId);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detailuserbig);
		pBar = (ProgressBar) findViewById(R.id.bigAvatar_progressbars);
		mTextPercent = (TextView) findViewById(R.id.txt_bigAvartar_percent);
		avatarImageView = (ImageView) findViewById(R.id.detaildepartmember_avatar);
		avatarImageView.setImageBitmap(GCUserBaseInfoProvider.getInstance()
				.loadAvatar(mId,true));

		WindowManager manager = getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();

		// Same view id as avatarImageView, so both fields refer to one view, and the downloaded
		// image is drawn into it as well.
		dragImageView = (DragImageView) findViewById(R.id.detaildepartmember_avatar);
		dragImageView.setImageBitmap(GCUserBaseInfoProvider.getInstance()
				.loadAvatar(mId,true));
		dragImageView.setmActivity(this);

		viewTreeObserver = dragImageView.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Zero means not yet measured, so the work runs only once although the
						// listener stays registered; for example, a 1920-pixel display with a
						// 72-pixel top inset gives the view a height of 1848.
						if (state_height == 0) {
							// 获取状况栏高度
							Rect frame = new Rect();
							getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							state_height = frame.top;
							dragImageView.setScreen_H(window_height
									- state_height);
							dragImageView.setScreen_W(window_width);
						}
					}
				});
		    DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(false)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		    boolean bUseIp = true;
		    // 设置xmpp链接
			GoComIMConfig config = GCApplication.getGoComIMConfig();
			// DirectSocketFactory.mapIp may hold another address for the configured host; with no
			// entry, the configured IP is used.
			String ip = DirectSocketFactory.mapIp.get(config
					.getIP());
			if (!bUseIp) {
				ip = null;
			}
			if (TextUtils.isEmpty(ip)) {
			}
			if (TextUtils.isEmpty(ip)) {
				ip = config.getIP();
			}
			ConnectionConfiguration cc = new ConnectionConfiguration(ip,
					config.getPort());
			mConnection = new GoComConnection(cc);
			// 获取用户的id
			String user = getIntent().getStringExtra("user");
			// Built as prefix + "/userbigpic/" + user + ".head".
			final String url =GCApplication.getUrlPrefix()+ "/userbigpic/" + user
					+ ".head";
			// BaseImageDownloader takes a 5000 ms connect timeout and a 3000 ms read timeout.
			mImageLoader.init(new ImageLoaderConfiguration.Builder(this)
	        .imageDownloader(new BaseImageDownloader(this, 5000, 3000))
	        .build());
			// Both caches are emptied first, so the large image is fetched again on each visit
			// even though the display options enable caching.
			mImageLoader.clearDiskCache();
			mImageLoader.clearMemoryCache();
			mImageLoader.displayImage(url, avatarImageView, mOptions,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							
							pBar.setVisibility(View.GONE);
							mTextPercent.setVisibility(View.GONE);
							avatarImageView.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// On failure the local avatar stays in place and only the progress
							// widgets are hidden.
							Toast.makeText(DetailUserBigActivity.this,
									"获取头像大图失败！", Toast.LENGTH_LONG).show();
							pBar.setVisibility(View.GONE);
							mTextPercent.setVisibility(View.GONE);
						}

					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							// The guard skips updates when the size is unknown; for example, 300
							// of 1200 bytes shows "25%".
							if (total > 0){
								mTextPercent.setText(current*100/total + "%");
							}
						}
					});
	}
}
