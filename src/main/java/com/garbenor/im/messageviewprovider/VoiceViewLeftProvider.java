/*
 * Shows a voice message from others (type 2): its length in seconds and an icon that reflects
 * whether VoicePlayProcessor is playing this message. The icon is set only when the row is bound,
 * so it changes only when the list binds the row again.
 */
package com.garbenor.im.messageviewprovider;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.gocom.zx.R;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;

/**
 * A received voice message: its length, and whether it is playing now. A tap plays it.
 */
public class VoiceViewLeftProvider extends CommonViewProvider {

	public VoiceViewLeftProvider(IMMessageViewProvider.OnViewClickListener l) {
		super(l);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.getType() == 2 && !message.isFromSelf();
	}

	/**
	 * VoiceViewRightProvider overrides this for its own content layout; the rest of the holder and
	 * binding is shared.
	 */
	protected int getContentLayoutId() {
		return R.layout.message_content_voice_left;
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new VoiceViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView, CommonViewHolder viewHolder) {
		VoiceViewHolder vHolder = (VoiceViewHolder) viewHolder;
		// With the content view as root, the layout is attached there, and the lookups search
		// inside it.
		View v = LayoutInflater.from(convertView.getContext()).inflate(getContentLayoutId(), vHolder.mContentView);
		vHolder.mImageViewVoice = (ImageView) v.findViewById(R.id.ivVoice);
		vHolder.mTextViewVoice = (TextView) v.findViewById(R.id.tvVoice);
	}

	@Override
	protected void onUpdateView(CommonViewHolder viewHolder, XMessage message) {
		VoiceViewHolder vHolder = (VoiceViewHolder) viewHolder;
		// For example, 7 seconds shows as 7".
		vHolder.mTextViewVoice.setText(message.getVoiceSeconds() + "\"");
		// isPlaying compares ids, so a copy of the playing message also shows
		// voice_playing_unplay.
		vHolder.mImageViewVoice.setImageResource(VoicePlayProcessor.getInstance().isPlaying(message) ? R.drawable.voice_playing_unplay : R.drawable.voice_played);
	}

	protected static class VoiceViewHolder extends CommonViewHolder {
		public ImageView mImageViewVoice;
		public TextView mTextViewVoice;
	}
}
