/*
 * Uploads the attachment of voice, photo, video and file chat messages over HTTP, then sends the
 * message. requestUpload stores an UploadInfo per message id and queues an UploadChatFile event.
 * onEventRun, which the singleton's constructor registers for that code, looks up the entry, posts
 * the file to a personal or group upload URL chosen by the message's from type, and removes the
 * entry. Progress reaches the UploadChatFilePerChanged event through onPercentageChanged.
 */
package com.garbenor.im.messageprocessor;

import android.os.Handler;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.im.XMessage;
import com.garbenor.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class FileMessageUploadProcessor extends MessageUploadProcessor
	implements EventManager.OnEventRunner{
	
	static private FileMessageUploadProcessor sInstance;
	
	/**
	 * Creating the instance registers it as the runner for UploadChatFile, so queued uploads are
	 * handled only after the first call.
	 */
	public static FileMessageUploadProcessor getInstance(){
		if(sInstance == null){
			sInstance = new FileMessageUploadProcessor();
		}
		return sInstance;
	}
	
	private FileMessageUploadProcessor(){
		AndroidEventManager.getInstance().registerEventRunner(EventCode.UploadChatFile, this);
	}
	
	@Override
	public void requestUpload(XMessage m){
		// 2 voice, 3 photo, 4 video, 5 file
		if(m.getType() >= 2 && m.getType() <= 5){
			UploadInfo ui = new UploadInfo(m);
			mMapIdToUploadInfo.put(m.getId(), ui);
			AndroidEventManager.getInstance().pushEvent(EventCode.UploadChatFile, m);
		}
	}
	
	@Override
	protected void onPercentageChanged(UploadInfo ui) {
		AndroidEventManager.getInstance().runEvent(EventCode.UploadChatFilePerChanged, ui.mMessage);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		int code = event.getEventCode();
    	if(code == EventCode.UploadChatFile){
    		XMessage xm = (XMessage)event.getParamAtIndex(0);
    		UploadInfo ui = mMapIdToUploadInfo.get(xm.getId());
    		// A missing entry means no upload was requested for this message id, so the event does
    		// nothing.
    		if(ui != null){
    			/*
				 *  <Param Name="filename" Type="string">文件名</Param>
					<Param Name="upfile"  Type="文件">文件流</Param>
    			 */
    			Map<String, String> mapNameValues = new HashMap<String, String>();
				mapNameValues.put("filename", xm.getFileName());
				
				Map<String, String> mapKeyToPath = new HashMap<String, String>();
				mapKeyToPath.put("upfile", xm.getFilePath());
				// from type 1 uploads to the personal file url, 2 and 5 to the group file url
				if(xm.getFromType() == 1){
					upFileUrl(event,xm,ui,mapNameValues,mapKeyToPath,GCApplication.getUploadFileUrl());
				}else if (xm.getFromType() == 2) {
					upFileUrl(event,xm,ui,mapNameValues,mapKeyToPath,GCApplication.getUploadGrpFileUrl());
				}else if (xm.getFromType() == 5) {
					upFileUrl(event,xm,ui,mapNameValues,mapKeyToPath,GCApplication.getUploadGrpFileUrl());
				}
				// The entry is removed whatever the outcome, including for from types other than
				// 1, 2 and 5, which upload nothing.
				mMapIdToUploadInfo.remove(xm.getId());
    		}
    	}
	}
	
	
	private void upFileUrl(Event event, XMessage xm, UploadInfo ui, Map<String, String> mapNameValues, Map<String, String> mapKeyToPath, String upFileUrl){
		String resultString = HttpUtils.doPost(upFileUrl, mapNameValues, mapKeyToPath, ui.mRunnable,new Handler(XApplication.getApplication().getMainLooper()),ui.mCancel);
		// A null response is the only failure signal; the message then stays not uploaded and the
		// event is not marked successful.
		if(resultString != null){
			xm.setUploadSuccess(true);
			xm.updateDB();
			event.setSuccess(true);
			AndroidEventManager.getInstance().pushEvent(EventCode.IM_SendMessage,xm);
		}
	}
}
