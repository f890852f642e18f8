package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;

import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.ToastManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;

/**
 * Scans a meeting's QR code with the camera and checks the user in at the address it holds.
 * Result 1001 tells the caller that the check-in went through.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {

	Camera mCamera;
	private SurfaceView mPreview;
	private boolean mDecoded;
	private Handler mHandler = new Handler();

	public static void launch(Activity activity, int requestCode, String param) {
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.putExtra("param", param);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode);
		mPreview = (SurfaceView) findViewById(R.id.preview_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(mPreview.getHolder());
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.getInstance(this).show("无法打开相机");
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mDecoded) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		final String text;
		try {
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
		} catch (ReaderException e) {
			// no code in this frame: wait for the next one
			return;
		}
		mDecoded = true;
		String userId = getIntent().getStringExtra("userid");
		String param = getIntent().getStringExtra("param");
		final String url = text + (param != null ? "&" + param : "") + "&userid="
				+ (userId != null ? userId : GCApplication.getLocalUser());
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					String body = HttpUtils.doGetString(url);
					ok = body != null && new JSONObject(body).optBoolean("success");
				} catch (Exception e) {
				}
				final boolean success = ok;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						ToastManager.getInstance(CaptureActivity.this).show(success ? "签到成功" : "签到失败");
						if (success) {
							setResult(1001);
						}
						finish();
					}
				});
			}
		}.start();
	}
}
