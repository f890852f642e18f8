/*
 * Renders type-10 messages as a single text line from the message_time layout, sized from the
 * user's font preference. One resource string is drawn with part of it highlighted. Tapping the
 * text forwards the message and the view id to the registered click listener.
 */
package com.garbenor.im.messageviewprovider;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;

public class PromptViewProvider extends IMMessageViewProvider implements
		View.OnClickListener {
	
	public PromptViewProvider(IMMessageViewProvider.OnViewClickListener l) {
		super();
		setOnViewClickListener(l);
	}
	
	@Override
	public boolean acceptHandle(XMessage message) {
		return message.getType() == 10;
	}
	
	@Override
	public View getView(XMessage message, View convertView, ViewGroup parent) {
		// A fresh view is inflated only when no recycled view is given; every field of the text
		// view is rewritten below, so a reused view carries nothing over.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.message_time, null);
		}

		TextView textView = (TextView) convertView
				.findViewById(R.id.tvGroupTime);
		textView.setOnClickListener(this);
		// onClick reads this tag back to report which message was tapped.
		textView.setTag(message);
		int fontSize = 12;
		int fs = SharedPreferenceManager.getSharedPreferences(
				convertView.getContext()).getInt(SharedPreferenceManager.FONTSIZES, 16);
		// The stored preference, which defaults to 16, maps to a smaller prompt size: 16 gives 12,
		// 18 gives 13, 19 gives 15, and any other value gives 12.
		switch (fs) {
		case 16:
			fontSize = 12;
			break;
		case 18:
			fontSize = 13;
			break;
		case 19:
			fontSize = 15;
			break;

		default:
			fontSize = 12;
			break;
		}

		textView.setTextSize(fontSize);
		if (message.getContent().equals(GCApplication.getApp().getResources().getString(R.string.please_add_friend))) {
			String contentString = message.getContent();
			String contentString2 = GCApplication.getApp().getResources()
					.getString(R.string.please_add_friend_behind);
			// The highlight covers the last occurrence of the please_add_friend_behind text in the
			// content, from its start index up to that index plus the text's length.
			int from = contentString.lastIndexOf(contentString2);
			int to = from + contentString2.length();
			SpannableStringBuilder style = new SpannableStringBuilder(
					contentString);
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffde00")),
					from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(style);
		} else {
			textView.setText(message.getContent());
		}

		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		// When no listener has been set, taps are ignored.
		if(mOnViewClickListener != null){
			mOnViewClickListener.onViewClicked((XMessage) v.getTag(),
					v.getId());
		}
	}
}
