/*
 * Renders type-15 messages received from other users as an info card with a title, a shortened
 * body, an optional source label and an icon or thumbnail. onSetViewHolder runs when a holder is
 * first built. It inflates message_information into the holder's content view and caches the
 * card's four child views in InfoViewHolder. onUpdateView then fills those cached views from the
 * message's extra strings each time the row is bound. The icon is chosen from the source id in
 * extra string 2, falling back to the thumbnail named by getExtString2(1).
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
import com.garbenor.utils.StringUitls;

public class InfoViewLeftProvider extends CommonViewProvider implements
		View.OnClickListener {
	String nextUrl;
	ChatActivity ca;

	public InfoViewLeftProvider(IMMessageViewProvider.OnViewClickListener l, Context c) {
		super(l);
		// The cast makes construction throw ClassCastException unless the context passed in is a
		// ChatActivity.
		ca=(ChatActivity)c;
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		// Only type 15 messages not sent by the current user are accepted; the user's own messages
		// of that type are taken by InfoViewRightProvider.
		boolean b = false;
		if (message.getType() == 15
				&& !message.isFromSelf()) {
			b = true;
		}
		return b;
	}
	

	@Override
	protected void onUpdateView(CommonViewHolder viewHolder, XMessage message) {
		GCMessage gcmsg = (GCMessage) message;
		InfoViewHolder pHolder = (InfoViewHolder) viewHolder;
		LinearLayout layout = (LinearLayout) pHolder.mContentView
				.findViewById(R.id.infomation_linearlayout);
		// The card layout is tagged with the message so a handler on that view can tell which
		// message it belongs to.
		layout.setTag(gcmsg);
		
		
		String contentString = gcmsg.getExtString(1);
		String sourceText = gcmsg.getExtString(3);
		String sourceId=gcmsg.getExtString(2);  //"news", "posts", null
		
		
		// The body goes through getStringWithLines with a limit of 6 and is then cut to at most 60
		// characters, so a 75-character body keeps indices 0 to 59.
		contentString = StringUitls.getStringWithLines(contentString, 6);
		if (contentString.length() > 60) {
			contentString = contentString.substring(0, 60);
		}
		
		pHolder.infoTitleTextView.setText(gcmsg.getExtString(0));
		pHolder.infoContextTextView.setText(contentString);
		pHolder.infoContextTextView.setTextColor(Color.GRAY);
		// A null or whitespace-only source hides the label; otherwise the source is shown inside
		// 【】 brackets.
		if(sourceText==null || sourceText.trim().equals("")){
			pHolder.infoSourceTextView.setVisibility(View.GONE);
		}else{
			pHolder.infoSourceTextView.setVisibility(View.VISIBLE);
			pHolder.infoSourceTextView.setText("【" + sourceText + "】");
			pHolder.infoSourceTextView.setTextColor(Color.GRAY);
		}
		
		String thumb=gcmsg.getExtString2(1);
		// "news" and "posts" get their fixed icons only when the thumbnail string is empty. With a
		// thumbnail such as "a.jpg", those ids skip every named branch and reach the thumbnail
		// branch below, while the other named ids use their icon whatever the thumbnail is.
		if(sourceId.equals("news") 
				&& thumb.equals("")){
			pHolder.infoImageView.setImageResource(R.drawable.news);
		}else if(sourceId.equals("posts") 
				&& thumb.equals("")){
			pHolder.infoImageView.setImageResource(R.drawable.posts);
		}else if(sourceId.equals("notification")){
			pHolder.infoImageView.setImageResource(R.drawable.notify);
		}else if(sourceId.equals("sport")){
			pHolder.infoImageView.setImageResource(R.drawable.yundong1);
		}else if(sourceId.equals("new_notification")){
			pHolder.infoImageView.setImageResource(R.drawable.notify);
		}else if(sourceId.equals("subject")){
			// This overwrites the label text but keeps the visibility set above, so the fixed
			// label appears only when extra string 3 was non-blank.
			pHolder.infoSourceTextView.setText("【议事厅】");
			pHolder.infoSourceTextView.setTextColor(Color.GRAY);
			pHolder.infoImageView.setImageResource(R.drawable.home_page_my);
		}else if(sourceId.equals("material")){
			pHolder.infoSourceTextView.setText("【资料中心】");
			pHolder.infoSourceTextView.setTextColor(Color.GRAY);
			pHolder.infoImageView.setImageResource(R.drawable.home_page_study);
		}else if(!thumb.equals("") && !thumb.equals("null")){
			// A thumbnail file that exists but cannot be decoded shows the broken-image icon
			// together with the warning view.
			if (message.isThumbPhotoFileExists()) {
				Bitmap bmp = MessageThumbnailProvider.loadThumbPhoto(message);
				if (bmp == null) {// 加载不了图片
					pHolder.infoImageView.setImageResource(R.drawable.chat_img_wrong);
					pHolder.mViewWarning.setVisibility(View.VISIBLE);
				} else {
					pHolder.infoImageView.setImageBitmap(bmp);
				}
			} else {
			
				// This branch only shows the plain image placeholder and does not request a
				// download.
				if (message.isDownloaded()) {// 下载标记，已下载，但是未下载成功
					pHolder.infoImageView.setImageResource(R.drawable.chat_img_wrong);
					pHolder.mViewWarning.setVisibility(View.VISIBLE);
				} else {
					pHolder.infoImageView.setImageResource(R.drawable.chat_img);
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
		
		// The card is inflated without a parent, its four views are cached, and then it is
		// attached as a child of the holder's mContentView.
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
	 * Holds the card's views so that each bind reuses them instead of calling findViewById again.
	 */
	protected static class InfoViewHolder extends CommonViewHolder {
		public TextView infoTitleTextView;
		public TextView infoContextTextView;
		public ImageView infoImageView;
		public TextView infoSourceTextView;
	}
	
}
