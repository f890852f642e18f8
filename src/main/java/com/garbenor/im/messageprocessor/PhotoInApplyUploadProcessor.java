/*
 * Uploads photo messages to the web view activity's post URL and hands the server response back as
 * the event's return parameter. requestUpload keeps one UploadInfo per message id and queues
 * UploadChatPhoto, which the singleton handles after registering for it in its constructor.
 * Progress goes out as UploadChatPhotoPercentChanged.
 */
package com.garbenor.im.messageprocessor;

import android.os.Handler;
import android.os.Looper;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.NetAppWebViewActivity;
import com.garbenor.im.XMessage;
import com.garbenor.utils.HttpUtils;

public class PhotoInApplyUploadProcessor extends MessageUploadProcessor
    implements EventManager.OnEventRunner {
	private static PhotoInApplyUploadProcessor sInstance;
	/**
	 * Main-looper handler that is passed to the upload call along with the progress runnable.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	public static PhotoInApplyUploadProcessor getInstance() {
		if (sInstance == null) {
			sInstance = new PhotoInApplyUploadProcessor();
		}
		return sInstance;
	}

	private PhotoInApplyUploadProcessor() {
		AndroidEventManager.getInstance().registerEventRunner(
		        EventCode.UploadChatPhoto, this);
	}

	@Override
	public void requestUpload(XMessage m) {
		// 如果类型为photo(3),说明为普通拍照摄像.
		if (m.getType() == 3) {
			// 防止该照片已经做过上传任务,未完成前又来第二次上传而重叠
			if (!mMapIdToUploadInfo.containsKey(m.getId())) {
				UploadInfo ui = new UploadInfo(m);
				mMapIdToUploadInfo.put(m.getId(), ui);
				AndroidEventManager.getInstance().pushEvent(
				        EventCode.UploadChatPhoto, m);
			}
		}
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		XMessage xm = (XMessage) event.getParamAtIndex(0);
		UploadInfo ui = mMapIdToUploadInfo.get(xm.getId());
		// The entry is removed once the upload has ended, whether or not it succeeded.
		if (ui != null) {
			// 截屏使用原生方式上传用的接口
			String resultString = HttpUtils.doUploadCapture(NetAppWebViewActivity.postUrl,
			        xm.getPhotoFilePath()+".png", ui.mRunnable,
			        mHandler, null);
			mMapIdToUploadInfo.remove(xm.getId());
			// A null result adds no return parameter, so callers see a failure only through its
			// absence.
			if (resultString != null) {
				event.addReturnParam(resultString);
			}
		}
	}

	@Override
	protected void onPercentageChanged(UploadInfo ui) {
		AndroidEventManager.getInstance().runEvent(
		        EventCode.UploadChatPhotoPercentChanged, ui.mMessage);
	}

}
