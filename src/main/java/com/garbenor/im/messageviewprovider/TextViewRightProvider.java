/*
 * Shows the current user's own text messages (type 1). It keeps TextViewLeftProvider's binding and
 * overrides only the holder setup. That setup puts a white, non-clickable text view, sized from
 * the font preference and capped in width, into the content view.
 */
package com.garbenor.im.messageviewprovider;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.utils.SystemUtils;

// 右边文字显示  【自己】

public class TextViewRightProvider extends TextViewLeftProvider {
	private int tvSize =16;

	public TextViewRightProvider(IMMessageViewProvider.OnViewClickListener l) {
		super(l);
	}

	@Override
	public boolean acceptHandle(XMessage message){
		boolean b = false;
		if(message.getType() == 1){
			
			// Only type 1 messages that the current user sent are accepted.
			b = message.isFromSelf();
			
		}
		return b;
	}
	
	@Override
	public void onSetViewHolder(View convertView, CommonViewHolder preViewHolder) {
		super.onSetViewHolder(convertView, preViewHolder);

		Context ctx = convertView.getContext();
		TextViewHolder textViewHolder = (TextViewHolder) preViewHolder;
		
		textViewHolder.mTextView = (TextView) LayoutInflater.from(ctx)
				.inflate(R.layout.message_content_text, null);
		textViewHolder.mTextView.setTextColor(Color.WHITE);
		textViewHolder.mTextView.setClickable(false);
		
		// The font preference, which defaults to 16, is applied directly as the text size. The
		// field is overwritten every time a holder is set up.
		tvSize=SharedPreferenceManager.getSharedPreferences(ctx).getInt(SharedPreferenceManager.FONTSIZES, 16);
		
		// The maximum width is the screen width minus 110 dip converted by SystemUtils.dipToPixel.
		// For example, if that conversion returns 330, a 1080-pixel screen gives 750.
		textViewHolder.mTextView.setMaxWidth(XApplication.getScreenWidth()
				- SystemUtils.dipToPixel(ctx, 110));
		// Whatever the superclass put into the content view is cleared, so the new text view
		// becomes its only child.
		textViewHolder.mContentView.removeAllViews();
		textViewHolder.mContentView.removeAllViewsInLayout();
		textViewHolder.mContentView.addView(textViewHolder.mTextView);
		textViewHolder.mTextView.setTextSize(tvSize);

	}
}
