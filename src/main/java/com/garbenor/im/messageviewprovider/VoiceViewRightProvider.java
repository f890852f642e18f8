/*
 * Reuses the left voice row's holder and binding for one's own type 2 messages and changes only
 * the content layout; the common frame already picks the right-hand layout from isFromSelf.
 */
package com.garbenor.im.messageviewprovider;

import com.garbenor.gocom.zx.R;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;

/**
 * One's own voice message.
 */
public class VoiceViewRightProvider extends VoiceViewLeftProvider {

	public VoiceViewRightProvider(IMMessageViewProvider.OnViewClickListener l) {
		super(l);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.getType() == 2 && message.isFromSelf();
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.message_content_voice_right;
	}
}
