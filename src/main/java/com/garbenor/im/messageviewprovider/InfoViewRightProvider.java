/*
 * Renders type-15 messages sent by the current user, using the same info card and the same title,
 * body, label and icon rules as the received-side provider. onSetViewHolder inflates
 * message_information once per holder and caches its views. onUpdateView fills those views on each
 * bind. Unlike the received side, when no thumbnail file exists and the message is not marked
 * downloaded, the bind also asks PhotoMessageDownloadProcessor to fetch it while a placeholder is
 * shown.
 */
package com.garbenor.im.messageviewprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.gocom.activity.ChatActivity;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.MessageThumbnailProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.PhotoMessageDownloadProcessor;
import com.garbenor.utils.StringUitls;

public class InfoViewRightProvider extends CommonViewProvider implements
		View.OnClickListener {

	BizViewProvider.BizViewHolder viewHolder = new BizViewProvider.BizViewHolder();
	String nextUrl;
	ChatActivity ca;

	public InfoViewRightProvider(IMMessageViewProvider.OnViewClickListener l, Context c) {
		super(l);
		// The cast makes construction throw ClassCastException unless the context passed in is a
		// ChatActivity.
		ca=(ChatActivity)c;
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		boolean b = false;
		// Only the user's own type 15 messages are accepted, which complements
		// InfoViewLeftProvider.
		if (message.getType() == 15) {
			b = message.isFromSelf();
		}

		return b;
	}

	@Override
	protected void onUpdateView(CommonViewHolder viewHolder, XMessage message) {
		GCMessage gcmsg = (GCMessage) message;
		InfoViewHolder pHolder = (InfoViewHolder) viewHolder;
		LinearLayout layout = (LinearLayout) pHolder.mContentView
				.findViewById(R.id.infomation_linearlayout);
		
		
		String contentString = gcmsg.getExtString(1);
		String sourceText=gcmsg.getExtString(3);
		String sourceId=gcmsg.getExtString(2);  //"news", "posts", null
		
		// The body is limited to 6 lines by getStringWithLines and then to 60 characters; for
		// example, a 75-character body keeps its first 60.
		contentString = StringUitls.getStringWithLines(contentString, 6);
		if (contentString.length() > 60) {
			contentString = contentString.substring(0, 60);
		}
		
		pHolder.infoTitleTextView.setText(gcmsg.getExtString(0));
		pHolder.infoContextTextView.setText(contentString);
		pHolder.infoContextTextView.setTextColor(Color.GRAY);
		// A null or blank source hides the label; otherwise the source is wrapped in 【】 brackets.
		if(sourceText==null || sourceText.trim().equals("")){
			pHolder.infoSourceTextView.setVisibility(View.GONE);
		}else{
			pHolder.infoSourceTextView.setVisibility(View.VISIBLE);
			pHolder.infoSourceTextView.setText("【" + sourceText + "】");
			pHolder.infoSourceTextView.setTextColor(Color.GRAY);
		}
		
		String thumb=gcmsg.getExtString2(1);
		// "news" and "posts" use fixed icons only when the thumbnail string is empty; otherwise
		// they reach the thumbnail branch. The named ids are checked in a different order than on
		// the received side, but each id matches only one branch, so the chosen icon is the same.
		if(sourceId.equals("news") 
				&& thumb.equals("")){
			pHolder.infoImageView.setImageResource(R.drawable.news);
		}else if(sourceId.equals("posts") 
				&& thumb.equals("")){
			pHolder.infoImageView.setImageResource(R.drawable.posts);
		}else if(sourceId.equals("notification")){
			pHolder.infoImageView.setImageResource(R.drawable.notify);
		}else if(sourceId.equals("subject")){
			// The fixed label replaces the text but not the visibility chosen above, so it shows
			// only when extra string 3 was non-blank.
			pHolder.infoSourceTextView.setText("【议事厅】");
			pHolder.infoSourceTextView.setTextColor(Color.GRAY);
			pHolder.infoImageView.setImageResource(R.drawable.home_page_my);
		}else if(sourceId.equals("material")){
			pHolder.infoSourceTextView.setText("【资料中心】");
			pHolder.infoSourceTextView.setTextColor(Color.GRAY);
			pHolder.infoImageView.setImageResource(R.drawable.home_page_study);
		}else if(sourceId.equals("new_notification")){
			pHolder.infoImageView.setImageResource(R.drawable.notify);
		}else if(sourceId.equals("sport")){//运动的片段logo
			pHolder.infoImageView.setImageResource(R.drawable.yundong1);
		}else if(!thumb.equals("") && !thumb.equals("null")){
			if (message.isThumbPhotoFileExists()) {
				Bitmap bmp = MessageThumbnailProvider.loadThumbPhoto(message);
				// An existing file that cannot be decoded gets the broken-image icon. Unlike the
				// failed-download case below, this path does not show the warning view.
				if (bmp == null) {// 加载不了图片
					pHolder.infoImageView.setImageResource(R.drawable.chat_img_wrong);
				} else {
					pHolder.infoImageView.setImageBitmap(bmp);
				}
			} else {
			
				// The downloaded flag is set but no file exists, so the row shows the broken-image
				// icon and the warning.
				if (message.isDownloaded()) {// 下载标记，已下载，但是未下载成功
					pHolder.infoImageView.setImageResource(R.drawable.chat_img_wrong);
					pHolder.mViewWarning.setVisibility(View.VISIBLE);
				} else {
					pHolder.infoImageView.setImageResource(R.drawable.chat_img);
					
					// Every bind that reaches this branch, with no file and no downloaded flag,
					// sends a request to the shared PhotoMessageDownloadProcessor instance.
					PhotoMessageDownloadProcessor.getInstance().requestDownload(message,true);
				}
			}
		}else{
			//posts
			pHolder.infoImageView.setImageResource(R.drawable.posts);
		}
		
		
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new InfoViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView,
			CommonViewHolder preViewHolder) {
		super.onSetViewHolder(convertView, preViewHolder);

		InfoViewHolder pHolder = (InfoViewHolder) preViewHolder;

		// The card is inflated without a parent, its views are cached in the holder, and then it
		// is added to mContentView.
		View contentview = LayoutInflater.from(convertView.getContext())
				.inflate(R.layout.message_information, null);
		pHolder.infoTitleTextView = (TextView) contentview
				.findViewById(R.id.information_title_textview);
		pHolder.infoContextTextView = (TextView) contentview
				.findViewById(R.id.information_boby_textview);
		pHolder.infoImageView = (ImageView) contentview
				.findViewById(R.id.information_imageview);
		pHolder.infoSourceTextView = (TextView)contentview
				.findViewById(R.id.information_source_textview);
		pHolder.mContentView.addView(contentview);

	}

	/**
	 * Caches the card's views for reuse on every bind.
	 */
	protected static class InfoViewHolder extends CommonViewHolder {
		public TextView infoTitleTextView;
		public TextView infoContextTextView;
		public ImageView infoImageView;
		public TextView infoSourceTextView;
	}

}
