/*
 * Builds chat-row views for four message types: HTML cards, image cards, text cards and multi-item
 * composite cards. getView picks a layout from the message type, fills it from the message's
 * extended strings, and tags the clickable areas with the message so that onClick and long clicks
 * can hand it on. HTML images are fetched in the background and cached as soft references in the
 * ChatActivity's urlToDrawable map. Image thumbnails come from MessageThumbnailProvider, through
 * onUpdateView for single images and through loadImage for composite items.
 */
package com.garbenor.im.messageviewprovider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.ChatActivity;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.CompositeMsgItem;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.MessageThumbnailProvider;
import com.garbenor.im.XMessage;
import com.garbenor.utils.StringUitls;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * The provider is its own click listener, so every tagged view reports its message through the
 * shared OnViewClickListener.
 */
public class BizViewProvider extends CommonViewProvider implements View.OnClickListener{
	/**
	 * One holder is shared by every call to getView, so its mImageView always points at the most
	 * recently built image row.
	 */
	BizViewHolder viewHolder = new BizViewHolder();
	/**
	 * The constructor casts the given Context to ChatActivity, so the provider can only be built
	 * from that activity; the cast activity supplies the image cache and the preferences.
	 */
	ChatActivity ca;
	public BizViewProvider(IMMessageViewProvider.OnViewClickListener listener,Context context) {
		super(listener);
		this.ca = (ChatActivity) context;
	}

	/**
	 * Types 7, 8, 9 and 11 map in turn to the text, image, HTML and composite branches of getView.
	 */
	@Override
	public boolean acceptHandle(XMessage message) {
		return message.getType() == 9 || message.getType() == 8 || message.getType() == 7
				|| message.getType() == 11;
	}
	String nextUrl;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView(XMessage message, View convertView, ViewGroup parent) {
		// Every message reaching this provider is cast to GCMessage. A fresh layout is inflated on
		// every call, so convertView is never reused.
		final GCMessage gc = (GCMessage) message;
		if(gc.getType()==9){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_html, null);
			
			LinearLayout litext = (LinearLayout) convertView.findViewById(R.id.html_linearlayout);
			litext.setTag(gc);
			litext.setOnLongClickListener(this);
			
			final TextView title = (TextView) convertView.findViewById(R.id.title_textview);
			final TextView body = (TextView) convertView.findViewById(R.id.boby_textview);
			title.setTextSize(15);
			// Html.fromHtml calls this getter once for each image tag in the title markup, and the
			// returned drawable is what it draws.
			title.setText(Html.fromHtml(gc.getExtString(0), new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String url) {
					Drawable t = null;
					// On a cache hit the softly held drawable is used. If the reference has
					// already been cleared, null is returned and no download starts.
					if (ca.urlToDrawable.get(url) != null) {
						t = ca.urlToDrawable.get(url).get();
					} else {
						final ArrayList<Drawable> tmp = new ArrayList<Drawable>();
						// The stream is fetched off the main thread. On a malformed URL or an I/O
						// error the task yields null and the title keeps its first rendering.
						final AsyncTask<String, Void, Drawable> task = new AsyncTask<String, Void, Drawable>() {
							Drawable mdrawable;

							@Override
							protected Drawable doInBackground(String... params) {
								try {
									URL myurl = new URL(params[0]);
									mdrawable = Drawable.createFromStream(myurl.openStream(), "image.jpg");
									return mdrawable;
								} catch (MalformedURLException e) {
									e.printStackTrace();
									return null;
								} catch (IOException e) {
									e.printStackTrace();
									return null;
								}
							}

							@Override
							protected void onPostExecute(Drawable result) {
								super.onPostExecute(result);
								// The whole title is parsed again with a getter that hands back
								// the one downloaded drawable, sized to its intrinsic bounds, for
								// every image tag.
								if (result != null) {
									title.setText(Html.fromHtml(gc.getExtString(0), new Html.ImageGetter() {
										@Override
										public Drawable getDrawable(String url) {
											result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
											return result;
										}
									}, null));
									// Later rows asking for the same URL take the cache path
									// instead of downloading again.
									ca.urlToDrawable.put(url, new SoftReference<Drawable>(result));
								}
							}

						};
						// execute returns at once, so on a cache miss this getter returns null and
						// the image appears only after onPostExecute redraws the text.
						task.execute(url);
						if (tmp.size() != 0) {
							tmp.get(0).setBounds(0, 0, tmp.get(0).getIntrinsicWidth(), tmp.get(0).getIntrinsicHeight());
							t = tmp.get(0);
						}
					}
					return t;
				}

			}, null));
			
			body.setTextSize(10);
			// The body text repeats the title's fetch, cache and redraw sequence on the second
			// extended string.
			body.setText(Html.fromHtml(gc.getExtString(1), new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String url) {
					Drawable t = null;
					if (ca.urlToDrawable.get(url) != null) {
						t = ca.urlToDrawable.get(url).get();
					} else {
						final ArrayList<Drawable> tmp = new ArrayList<Drawable>();
						final AsyncTask<String, Void, Drawable> task = new AsyncTask<String, Void, Drawable>() {
							Drawable mdrawable;

							@Override
							protected Drawable doInBackground(String... params) {
								try {
									URL myurl = new URL(params[0]);
									mdrawable = Drawable.createFromStream(myurl.openStream(), "image.jpg");
									return mdrawable;
								} catch (MalformedURLException e) {
									e.printStackTrace();
									return null;
								} catch (IOException e) {
									e.printStackTrace();
									return null;
								}
							}

							@Override
							protected void onPostExecute(Drawable result) {
								super.onPostExecute(result);
								if (result != null) {
									body.setText(Html.fromHtml(gc.getExtString(1), new Html.ImageGetter() {
										@Override
										public Drawable getDrawable(String url) {
											result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
											return result;
										}
									}, null));
									ca.urlToDrawable.put(url, new SoftReference<Drawable>(result));
								}
							}

						};
						task.execute(url);
						if (tmp.size() != 0) {
							tmp.get(0).setBounds(0, 0, tmp.get(0).getIntrinsicWidth(), tmp.get(0).getIntrinsicHeight());
							t = tmp.get(0);
						}
					}
					return t;
				}
				
			}, null));
			
			
			ImageView title_imageview = (ImageView) convertView.findViewById(R.id.title_imageview);
			ImageButton goUrl_imageButton = (ImageButton) convertView.findViewById(R.id.goUrl_imageButton);
			goUrl_imageButton.setTag(gc);
			goUrl_imageButton.setOnClickListener(this);
			// The card body is clickable only when the first secondary extended string is
			// non-empty; the go-URL button is always clickable.
			if(!TextUtils.isEmpty(gc.getExtString2(0))){
				litext.setOnClickListener(this);
			}
		}else if(gc.getType()==8){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_image, null);
			// mImageView must be set before onUpdateView, because that method fills only the
			// holder's image view.
			viewHolder.mImageView = (ImageView)convertView.findViewById(R.id.imageview);
			LinearLayout lItem = (LinearLayout) convertView.findViewById(R.id.image_linearlayout);
			lItem.setTag(gc);
			lItem.setOnLongClickListener(this);
			TextView title = (TextView) convertView.findViewById(R.id.title_textview);
			TextView body = (TextView) convertView.findViewById(R.id.boby_textview);
			title.setText(gc.getExtString(0));
			body.setText(gc.getExtString(1));
			body.setLines(2);
			
			
			ImageView title_imageview = (ImageView) convertView.findViewById(R.id.title_imageview);
			if(!TextUtils.isEmpty(gc.getExtString2(0))){
				lItem.setOnClickListener(this);
			}

			// The thumbnail is either loaded now or left on the default picture while its download
			// is still running.
			onUpdateView(viewHolder, message);
		}else if(gc.getType()==7){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_text, null);
			LinearLayout lItem = (LinearLayout) convertView.findViewById(R.id.text_linearlayout);
			// The tip branch hides the normal card and shows only the first extended string in the
			// tip view, with no click handling.
			if("warmtip".endsWith(gc.getUserId())){
				lItem.setVisibility(View.GONE);
				TextView boby_warmtip= (TextView) convertView.findViewById(R.id.boby_warmtip);
				boby_warmtip.setVisibility(View.VISIBLE);
				boby_warmtip.setText(gc.getExtString(0));
			}else{
				lItem.setTag(gc);
				lItem.setOnLongClickListener(this);
				TextView title = (TextView) convertView.findViewById(R.id.title_textview);
				TextView body = (TextView) convertView.findViewById(R.id.boby_textview);
				title.setText(gc.getExtString(0));
				// Literal <br/> tags become newlines, and the body is then held to three lines
				// with an ellipsis at the end.
				body.setText(gc.getExtString(1).replace("<br/>", "\n"));
				body.setLines(3);
				body.setEllipsize(TextUtils.TruncateAt.END);
				if(!TextUtils.isEmpty(gc.getExtString2(0))){
					lItem.setOnClickListener(this);
				}
			}
		}else if(gc.getType()==11){
			// The first extended string is turned into a CompositeMsgItem. Its item list must hold
			// at least one entry, because entry 0 is read as the head without a check.
			final CompositeMsgItem compositeMsgItem=(CompositeMsgItem)StringUitls.getObjectFromString(gc.getExtString(0));
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_composite, null);
			LinearLayout llContainer = (LinearLayout) convertView.findViewById(R.id.ll_container);
			LinearLayout llHead = (LinearLayout) convertView.findViewById(R.id.ll_head);
			llHead.setTag(gc);
			llHead.setOnLongClickListener(this);
			TextView tv = (TextView) convertView.findViewById(R.id.title_textview);
			tv.setText(compositeMsgItem.getCompositeMsgItems().get(0).getTitle());
			ImageView headImage = (ImageView) convertView.findViewById(R.id.imageview);
			final CompositeMsgItem cmiHead = compositeMsgItem.getCompositeMsgItems().get(0);
			// Head clicks go through onClick to the shared listener, while the per-item rows below
			// open their own URLs directly.
			llHead.setOnClickListener(this);
			loadImage(headImage, cmiHead);
			
			View contentViewTemp;
			RelativeLayout reItem;
			TextView tvItemTitle,tvItemContent;
			ImageView ivItem;
			
			// The loop starts at 1 because entry 0 is the head. With a single entry, no item rows
			// are added.
			for(int i=1;i<compositeMsgItem.getCompositeMsgItems().size();i++){
				contentViewTemp= LayoutInflater.from(convertView.getContext()).inflate(R.layout.message_bizitems,null);
				reItem = (RelativeLayout) contentViewTemp.findViewById(R.id.itemrelativelayout);
				tvItemTitle = (TextView) contentViewTemp.findViewById(R.id.tvitemtitle);
				tvItemTitle.setText(compositeMsgItem.getCompositeMsgItems().get(i).getTitle());
				tvItemContent = (TextView) contentViewTemp.findViewById(R.id.tvitemcontent);
				tvItemContent.setText(compositeMsgItem.getCompositeMsgItems().get(i).getBody());
				ivItem = (ImageView)contentViewTemp.findViewById(R.id.ivitem);
				final CompositeMsgItem cmi = compositeMsgItem.getCompositeMsgItems().get(i);
				reItem.setTag(gc);
				reItem.setOnLongClickListener(this);
				// These rows skip the shared listener and push a START_WEBVIEW event carrying the
				// item's URL.
				reItem.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW, "", cmi.getUrl());
					}
				});
				loadImage(ivItem, cmi);
				llContainer.addView(contentViewTemp);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Shows a composite item's picture by building a temporary type-11 GCMessage whose secondary
	 * strings are the item's image URL, so the thumbnail lookups can find the cached file.
	 */
	private void loadImage(ImageView imageView,CompositeMsgItem cmi){
		final GCMessage msgTemp =new GCMessage(cmi.getMsgId(),11);
		msgTemp.setFromSelf(false);
		msgTemp.setUserName(cmi.getMsgUserName());
		msgTemp.setUserId(cmi.getMsgUserId());
		msgTemp.setContent(cmi.getTitle());
		msgTemp.setExtString2(cmi.getImageurl());
		msgTemp.setExtString2Next(cmi.getImageurl());
		// When the image is neither downloading nor on disk, the ImageView is left as inflated.
		if (msgTemp.isThumbPhotoDownloading()) {
			imageView.setBackgroundResource(R.drawable.msg_pic_default);
			imageView.setImageBitmap(null);
		} else if (msgTemp.isImageFileExists()) {
			Bitmap bmp;
			// Items typed "head" use the standard thumbnail loader; every other item uses the
			// composite-item loader.
			if(cmi.getType().equals("head")){
				bmp = MessageThumbnailProvider.loadThumbPhoto(msgTemp);
			}else{
				bmp = MessageThumbnailProvider.loadThumbCompositeItemPhoto(msgTemp);	
			}
			
			if (bmp == null) {
				imageView.setImageResource(R.drawable.chat_img_wrong);
			} else {
				imageView.setImageBitmap(bmp);
			}
		}
	}
	/**
	 * The view's tag must be the message; every view given this listener has the GCMessage as its
	 * tag.
	 */
	@Override
	public void onClick(View v) {
		if(mOnViewClickListener != null){
			mOnViewClickListener.onViewClicked((XMessage)v.getTag(), v.getId());
		}
	}
	/**
	 * 是否读过存在返回true;
	 * @param message
	 * @return
	 */
	private boolean isRead(final XMessage message){
		return SharedPreferenceManager.getSharedPreferences(ca).getBoolean(message.getId(), false);
	}

	/**
	 * Holds the views a bizarre-type row exposes to onUpdateView; getView fills only mImageView.
	 */
	protected static class BizViewHolder extends CommonViewHolder{
		public FrameLayout mContentView;
		/** 昵称 **/
		public TextView mTextViewNickname;
		/** 图片 **/
		public ImageView mImageView;
		public TextView mButton;
		/** icon_sending **/
		public View mViewSending;
		/** warning **/
		public ImageView mViewWarning;
		/**info**/
		public View mViewInfo;
		public TextView tvItemtitle,tvItemContent;
		public ImageView ivItem;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onUpdateView(CommonViewHolder viewHolder, XMessage m) {
		BizViewHolder bizviewHolder = (BizViewHolder)viewHolder;
		// If no image row has been built yet, mImageView is null and nothing happens.
		if (bizviewHolder.mImageView != null) {
			final GCMessage gc = (GCMessage) m;
			// A download still in progress shows the default background. A thumbnail that exists
			// but fails to decode shows the error picture.
			if (gc.isThumbPhotoDownloading()) {
				bizviewHolder.mImageView.setBackgroundResource(R.drawable.msg_pic_default);
			} else if (gc.isImageFileExists()) {
				Bitmap bmp = MessageThumbnailProvider.loadThumbPhoto(m);
				if (bmp == null) {
					bizviewHolder.mImageView.setImageResource(R.drawable.chat_img_wrong);
				} else {
					bizviewHolder.mImageView.setImageBitmap(bmp);
				}
			}
		}
	}

}
