/*
 * Shows a text message from others (type 1) as a single text view, whose content passes through
 * ExpressionCoding.spanMessage before display.
 */
package com.garbenor.im.messageviewprovider;

import android.content.Context;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;

// 左边文字显示  【对方】

public class TextViewLeftProvider extends CommonViewProvider {

	public TextViewLeftProvider(IMMessageViewProvider.OnViewClickListener l) {
		super(l);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.getType() == 1 && !message.isFromSelf();
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new TextViewHolder();
	}

	/**
	 * The text view is the content's only child, in the size that the "fontsizes" setting holds.
	 */
	@Override
	public void onSetViewHolder(View convertView, CommonViewHolder viewHolder) {
		// The base method does nothing, but the call keeps the chain intact if it ever does.
		super.onSetViewHolder(convertView, viewHolder);
		Context ctx = convertView.getContext();
		TextViewHolder textViewHolder = (TextViewHolder) viewHolder;
		// Inflated with no parent and added by hand after the container is cleared, so it is the
		// content's only child.
		textViewHolder.mTextView = (TextView) LayoutInflater.from(ctx).inflate(R.layout.message_content_text, null);
		// The font size is read once per inflated row, defaulting to 16 (in sp, since
		// setTextSize(float) is used); recycled rows keep the size they were built with.
		textViewHolder.mTextView.setTextSize(SharedPreferenceManager.getSharedPreferences(ctx).getInt(SharedPreferenceManager.FONTSIZES, 16));
		textViewHolder.mContentView.removeAllViews();
		textViewHolder.mContentView.addView(textViewHolder.mTextView);
	}

	@Override
	protected void onUpdateView(CommonViewHolder viewHolder, XMessage message) {
		TextView tv = ((TextViewHolder) viewHolder).mTextView;
		// Spans are made at scale 1.0 and aligned to the bottom of the line.
		tv.setText(ExpressionCoding.spanMessage(tv.getContext(), message.getContent(), 1.0f, ImageSpan.ALIGN_BOTTOM));
	}

	protected static class TextViewHolder extends CommonViewHolder {
		public TextView mTextView;
	}
}
