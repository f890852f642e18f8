/*
 * Renders the recent-conversation list. Each row shows an avatar, a display name, the time of the
 * last message, the message text with expressions expanded, and an unread-count badge. getView
 * reuses the row's ViewHolder, then fills it from the RecentChat at that position. It picks the
 * avatar source by the chat's kind and formats the timestamp through getSendTimeShow. Remote
 * avatars and fallback names come from the GCUserBaseInfoProvider singleton.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.LocalAvatar;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecentChatAdapter extends SetBaseAdapter<RecentChat> {
	
	/**
	 * These three formats are shared by all rows: time of day for today, month and day for earlier
	 * this year, and the full date for anything older.
	 */
	private final static SimpleDateFormat DATEFORMAT_HM = new SimpleDateFormat("H:mm",Locale.getDefault());
	private final static SimpleDateFormat DATEFORMAT_MD = new SimpleDateFormat("M月d日",Locale.getDefault());
	private final static SimpleDateFormat DATEFORMAT_YMD = new SimpleDateFormat("y年M月d日",Locale.getDefault());
	
	private Context mContext;
	
	public RecentChatAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_recentchat, null);
			vh = new ViewHolder();
			vh.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
			vh.mTextViewName = (TextView) convertView.findViewById(R.id.tvName);
			vh.mTextViewTime = (TextView) convertView.findViewById(R.id.tvTime);
			vh.mTextViewMessage = (TextView) convertView.findViewById(R.id.tvMessage);
			vh.mTextViewUnreadMessageCount = (TextView) convertView.findViewById(R.id.tvNumber);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		RecentChat mRecentChat = getItem(position);
		// The count starts at 0, so the badge is hidden both for a zero count and when no item is
		// returned.
		int mUnreadCount = 0;
		if(mRecentChat != null)
		   mUnreadCount = mRecentChat.getUnreadMessageCount();
		if(mUnreadCount > 0){
			vh.mTextViewUnreadMessageCount.setVisibility(View.VISIBLE);
			vh.mTextViewUnreadMessageCount.setText(String.valueOf(mUnreadCount));
		}else{
			vh.mTextViewUnreadMessageCount.setVisibility(View.GONE);
		}
		
		// activity type 8: business subscription, 10: channel
		if(mRecentChat.isLocalAvatar()){
			// A bundled local avatar takes priority over every remote lookup. Its stored key is
			// mapped to a drawable resource.
			vh.mImageViewAvatar.setImageResource(LocalAvatar.getLocalAvatarResId(mRecentChat.getLocalAvatar()));
		}else if(mRecentChat.getActivityType() == 8 || mRecentChat.getActivityType() == 10){
			if(mRecentChat.getActivityType() == 10){
				vh.mImageViewAvatar.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadChannelAvatar(mRecentChat.getId()));
			}else{
				// Business items with one of these fixed ids show a bundled drawable. Any other id
				// falls through to the business avatar lookup.
				String id = mRecentChat.getId();
				if ("dynamic".equals(id)) {
					vh.mImageViewAvatar.setImageBitmap(
							BitmapFactory.decodeResource(
							GCApplication.getApplication()
							.getResources(), R.drawable.avatar_news));
				} else if ("notification".equals(id)) {
					vh.mImageViewAvatar.setImageBitmap(
							BitmapFactory.decodeResource(
							GCApplication.getApplication()
							.getResources(), R.drawable.avatar_notice));
				} else if ("schedule".equals(id)) {
					vh.mImageViewAvatar.setImageBitmap(
							BitmapFactory.decodeResource(
							GCApplication.getApplication()
							.getResources(), R.drawable.msg_schedule));
				} else if ("warmtip".equals(id)) {
					vh.mImageViewAvatar.setImageBitmap(
							BitmapFactory.decodeResource(
							GCApplication.getApplication()
							.getResources(), R.drawable.msg_wxts));
				}else if("new_notification".equals(id)){
					vh.mImageViewAvatar.setImageBitmap(BitmapFactory.decodeResource(
							GCApplication.getApplication().getResources(), R.drawable.notify));
				}else {
					vh.mImageViewAvatar.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadBizAvatar(mRecentChat.getId()));
				}
			}
		}else{
			// Every chat that is neither local nor activity type 8 or 10 uses the user avatar for
			// its id.
			vh.mImageViewAvatar.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(mRecentChat.getId()));
		}
		
		String name = mRecentChat.getName();
		// When the stored name is just the id, the name is resolved through the provider instead.
		// For example, id and name both "u123" show the loaded user name.
		if(mRecentChat.getId().equals(name)){
			name = GCUserBaseInfoProvider.getInstance().loadUserName(mRecentChat.getId());
		}
		vh.mTextViewName.setText(name);
		
		vh.mTextViewTime.setText(getSendTimeShow(mRecentChat.getTime()));
		
		vh.mTextViewMessage.setText(
						ExpressionCoding.spanMessage(mContext,
								mRecentChat.getContent(),
								0.6f,0));
		
		return convertView;
	}
	
	private String getSendTimeShow(long time) {
		// A zero timestamp shows no time at all.
		if(time == 0){
			return "";
		}
		String sendTime = null;
		try {
			Date date = new Date(time);
			// Today is checked first, so a message from this morning shows something like 9:05
			// rather than a date.
			if(DateUtils.isToday(time)){
				sendTime = DATEFORMAT_HM.format(date);
			} else {
				if (DateUtils.isInCurrentYear(time)) {
					sendTime = DATEFORMAT_MD.format(date);
				} else {
					sendTime = DATEFORMAT_YMD.format(date);
				}
			}
		} catch (Exception e) {
			// On a formatting error the stack trace is printed and null is returned, which leaves
			// the time label empty.
			e.printStackTrace();
		}
		return sendTime;
	}
	
	
	private static class ViewHolder{
		
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public TextView mTextViewTime;
		public TextView mTextViewMessage;
		public TextView mTextViewUnreadMessageCount;
		
	}

}
