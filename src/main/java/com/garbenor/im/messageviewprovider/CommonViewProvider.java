/*
 * Builds one chat row for any kind of message. It inflates a left or right frame for each new
 * view, caches the frame's parts in a holder stored as the view's tag, and on every call refreshes
 * the avatar, name, time and send state before handing the holder to onUpdateView. Subclasses
 * extend the holder through onCreateViewHolder, inflate their content in onSetViewHolder and fill
 * it in onUpdateView. Clicks and long clicks on the avatar, the warning icon and the content are
 * passed to the listener, with the message taken from the view's tag.
 */
package com.garbenor.im.messageviewprovider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A chat row: the sender's avatar, name and time around the message's content, on the right for
 * one's own messages and on the left for others', with the sending state of one's own. Subclasses
 * fill the content.
 */
public abstract class CommonViewProvider extends IMMessageViewProvider implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * One instance is shared by all rows, and the locale is read once when the class loads; the
	 * pattern gives, for example, 3月5日 9:07 with no year.
	 */
	private static final SimpleDateFormat TIMEFORMAT = new SimpleDateFormat("M月d日 H:mm", Locale.getDefault());

	public CommonViewProvider(IMMessageViewProvider.OnViewClickListener l) {
		setOnViewClickListener(l);
	}

	@Override
	public View getView(XMessage message, View convertView, ViewGroup parent) {
		CommonViewHolder vh;
		if (convertView == null) {
			// The side is chosen only when the view is first inflated; a recycled convertView
			// keeps the layout it was built with.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					message.isFromSelf() ? R.layout.message_common_right : R.layout.message_common_left, null);
			vh = onCreateViewHolder();
			vh.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
			vh.mTextViewNickname = (TextView) convertView.findViewById(R.id.tvNickname);
			vh.mTextViewTime = (TextView) convertView.findViewById(R.id.tvTime);
			vh.mContentView = (ViewGroup) convertView.findViewById(R.id.viewContent);
			vh.mViewSending = convertView.findViewById(R.id.pbSending);
			vh.mViewWarning = convertView.findViewById(R.id.ivWarning);
			// Runs after the common parts are found, so a subclass can inflate its content into
			// vh.mContentView.
			onSetViewHolder(convertView, vh);
			convertView.setTag(vh);
		} else {
			// The tag must be the holder built by this provider's onCreateViewHolder, or the
			// subclass casts in onUpdateView fail.
			vh = (CommonViewHolder) convertView.getTag();
		}
		vh.mImageViewAvatar.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(message.getUserId()));
		vh.mTextViewNickname.setText(message.getUserName());
		vh.mTextViewTime.setText(TIMEFORMAT.format(new Date(message.getSendTime())));
		// The spinner shows only while sending; the warning icon shows only after a failed send,
		// through the overridable setShowWarningView.
		vh.mViewSending.setVisibility(message.getSendState() == XMessage.SENDSTATE_SENDING ? View.VISIBLE : View.GONE);
		setShowWarningView(vh.mViewWarning, message.getSendState() == XMessage.SENDSTATE_FAIL);
		for (View v : new View[]{vh.mImageViewAvatar, vh.mViewWarning, vh.mContentView}) {
			// Tags are reset on every bind, so a recycled row reports the message it shows now,
			// not the one it was built for.
			v.setTag(message);
			v.setOnClickListener(this);
			v.setOnLongClickListener(this);
		}
		// Runs last, so a subclass can override anything set above.
		onUpdateView(vh, message);
		return convertView;
	}

	protected CommonViewHolder onCreateViewHolder() {
		return new CommonViewHolder();
	}

	protected void onSetViewHolder(View convertView, CommonViewHolder viewHolder) {
	}

	protected abstract void onUpdateView(CommonViewHolder viewHolder, XMessage message);

	protected void setShowWarningView(View v, boolean bShow) {
		v.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (mOnViewClickListener != null) {
			// v.getId() tells the listener which part was tapped, for example R.id.ivAvatar, or
			// R.id.btn for a subclass's button.
			mOnViewClickListener.onViewClicked((XMessage) v.getTag(), v.getId());
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Without a listener, the long click is not consumed.
		return mOnViewClickListener != null && mOnViewClickListener.onViewLongClicked((XMessage) v.getTag(), v.getId());
	}

	protected static class CommonViewHolder {
		public ImageView mImageViewAvatar;
		public TextView mTextViewNickname;
		public TextView mTextViewTime;
		public ViewGroup mContentView;
		public View mViewSending;
		public View mViewWarning;
	}
}
