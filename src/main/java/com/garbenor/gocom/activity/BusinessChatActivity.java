/*
 * Chat screen for business accounts, built on BaseChatActivity. On creation it hides the notify,
 * exercise, post and wish buttons, adds a history button for three fixed ids, and pushes a
 * menu-download event for the business id. When that event ends, the returned XML is parsed for a
 * patulous element whose attributes are kept in the patulous field. Its icon_url triggers a
 * right-image download, and when that ends the saved image becomes a title-bar image button. The
 * right button opens a history page for the fixed ids, or pushes START_WEBVIEW with the patulous
 * url for any other id.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.Patulous;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.XMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BusinessChatActivity extends BaseChatActivity {
	
	Patulous patulous;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		// Only these three ids get a text history button; every other business relies on the image
		// button added after the menu download.
		if ("dynamic".equals(mId) || "notification".equals(mId) || "schedule".equals(mId) ) {
			addButtonInTitleRight(R.string.history);
		}

		updataMeun();
		addAndManageEventListener(EventCode.BIZ_DownloadMeun);
		addAndManageEventListener(EventCode.START_WEBVIEW);
		addAndManageEventListener(EventCode.BIZ_DownloadRightImage);
		// Keeps a static reference to the most recently created instance.
		sInstance = this;
		
		ImageButton imNotify = (ImageButton)findViewById(R.id.btnNotify);
		TextView tv = (TextView)findViewById(R.id.tv_notify);
		tv.setVisibility(View.GONE);
		imNotify.setVisibility(View.GONE);
		
		ImageButton imExercise = (ImageButton)findViewById(R.id.btnExercise);
		TextView tvExercise = (TextView)findViewById(R.id.tvExercise);
		imExercise.setVisibility(View.GONE);
		tvExercise.setVisibility(View.GONE);
		
		
		ImageButton imPost = (ImageButton)findViewById(R.id.btnPost);
		TextView tvPost = (TextView)findViewById(R.id.tvPost);
		imPost.setVisibility(View.GONE);
		tvPost.setVisibility(View.GONE);
		
		
		ImageButton im = (ImageButton)findViewById(R.id.btnWish);
		TextView tvw = (TextView)findViewById(R.id.tv_wish);
		im.setVisibility(View.GONE);
		tvw.setVisibility(View.GONE);
		
		
		
	}
	
	private  void updataMeun(){
		AndroidEventManager.getInstance().pushEvent(EventCode.BIZ_DownloadMeun, mId);
	}
	
	@Override
	protected void onInit() {
		super.onInit();
		addAndManageEventListener(EventCode.BIZ_DownloadImage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onInitMessage(XMessage message) {
		super.onInitMessage(message);
		// Tags each outgoing message with from-type 5 and stores the business id and name in the
		// message's group fields.
		message.setFromType(5);
		message.setGroupId(mId);
		message.setGroupName(mName);
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = mName;
	}
	
	static BusinessChatActivity sInstance;
	public static void launch(Activity activity,String strBizId,String strBizName){
		Intent intent = new Intent(activity, BusinessChatActivity.class);
		intent.putExtra("id", strBizId);
		// A null name becomes an empty string, so the extra is never null.
		intent.putExtra("name", strBizName==null?"":strBizName);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		activity.startActivity(intent);
	}
	
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode()==EventCode.BIZ_DownloadMeun){
			// Return parameter 0 is the menu XML. When it is null or empty, the parser does
			// nothing and patulous keeps its previous value.
			String xml = (String) event.getReturnParamAtIndex(0);
			try {
				getRightButtonMSG(xml);
				
				// patulous is still null when no patulous tag has been parsed, and then no icon
				// download is requested.
				if(patulous!=null){
					AndroidEventManager.getInstance()
						.pushEvent(EventCode.BIZ_DownloadRightImage,
						patulous.mAttris.getAttributeValue("icon_url"), mId);
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			
		} else if(event.getEventCode()==EventCode.BIZ_DownloadRightImage){
			// The file is read from the path the right-image download writes for this id. If the
			// file is missing, no title button is added.
			File file = new File(FilePaths.getBizImageFilePath(mId));
			
			if(file.exists()){
				Bitmap bmp = BitmapFactory.decodeFile(FilePaths.getBizImageFilePath(mId));
				addImageButtonInTitleRight( bmp);
			}
			
		} 
	}
	
	/**
	 * Walks the XML events and creates a new Patulous for each patulous start tag, so the last one
	 * in the document wins. Only attributes with non-empty values are stored, and other tags are
	 * ignored. Parse and I/O errors propagate to onEventRunEnd, which prints them.
	 */
	private void getRightButtonMSG(String  xml) throws XmlPullParserException, IOException{
		if(!TextUtils.isEmpty(xml)){
			XmlPullParser parser = Xml.newPullParser();
			ByteArrayInputStream byteInstream = new ByteArrayInputStream(xml.getBytes());
			
			parser.setInput(byteInstream, "UTF-8");
			int eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("patulous")) {
						patulous = new Patulous();
						if(!TextUtils.isEmpty(parser.getAttributeValue(null, "name"))){
							patulous.mAttris.addAttribute("name", parser.getAttributeValue(null, "name"));
						}
						
						if(!TextUtils.isEmpty(parser.getAttributeValue(null, "zh_value"))){
							patulous.mAttris.addAttribute("zh_value", parser
									.getAttributeValue(null, "zh_value"));
						}
						
						if(!TextUtils.isEmpty(parser.getAttributeValue(null, "en_value"))){
							patulous.mAttris.addAttribute("en_value", parser
									.getAttributeValue(null, "en_value"));
						}
						
						if(!TextUtils.isEmpty(parser.getAttributeValue(null, "ct_value"))){
							patulous.mAttris.addAttribute("ct_value", parser
									.getAttributeValue(null, "ct_value"));
						}
						
						if(!TextUtils.isEmpty(parser.getAttributeValue(null, "icon_url"))){
							patulous.mAttris.addAttribute("icon_url", parser
									.getAttributeValue(null, "icon_url"));
						}
						
						if(!TextUtils.isEmpty(parser.getAttributeValue(null, "url"))){
							patulous.mAttris.addAttribute("url", parser
									.getAttributeValue(null, "url"));
						}
					} 

					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		}
			
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if ("dynamic".equals(mId)) {
			Toast.makeText(this, "新闻动态", Toast.LENGTH_LONG).show();
			// The history URL uses the IM server IP on port 8801 and a token that is the local
			// user string encoded with Base64.DEFAULT.
			ShowHistoryActivity.launch(this,
					getString(R.string.history),
					"http://" + GCApplication.getGoComIMConfig().getIP() + ":8801/wlzx/hdzx/mobile/news-history.jsp?token=" + Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT));
		} else if ("notification".equals(mId)) {
			Toast.makeText(this, "通知公告", Toast.LENGTH_LONG).show();
			ShowHistoryActivity.launch(this,
					getString(R.string.history),
					"http://" + GCApplication.getGoComIMConfig().getIP() + ":8801/wlzx/hdzx/mobile/activity-history.jsp?token=" + Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT));
		} else if ("schedule".equals(mId)) {
			Toast.makeText(this, "工作安排", Toast.LENGTH_LONG).show();
			ShowHistoryActivity.launch(this,
					getString(R.string.history),
					"http://" + GCApplication.getGoComIMConfig().getIP() + ":8801/wlzx/hdzx/mobile/schedule-history.jsp?token=" + Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT));
		} else {
			// For other ids the button opens the url parsed from the patulous element; an empty
			// url does nothing.
			if(!TextUtils.isEmpty(patulous.mAttris.getAttributeValue("url"))){
				AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW,
						"",
						patulous.mAttris.getAttributeValue("url"));
			}
			
		}
	}
	
}
