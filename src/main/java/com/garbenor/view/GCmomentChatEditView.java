package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garbenor.gocom.zx.R;

/**
 * The comment bar of the work circle: a text field and a send button.
 */
public class GCmomentChatEditView extends LinearLayout implements View.OnClickListener {

	public interface OnEditListener {
		boolean onSendCheck();

		void onSendVoice(String strPathName);

		void onSendPlugin(int viewId);

		void onSendComment(CharSequence s);

		void onRecordFail(boolean bFailByNet);
	}

	private EditText mEditText;
	private OnEditListener mOnEditListener;

	public GCmomentChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View v = LayoutInflater.from(context).inflate(R.layout.chatedit_formoment, null);
		mEditText = (EditText) v.findViewById(R.id.etTalk);
		v.findViewById(R.id.btnSend).setOnClickListener(this);
		addView(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setOnEditListener(OnEditListener listener) {
		mOnEditListener = listener;
	}

	public void setInputEditHint(String hint) {
		mEditText.setHint(hint);
	}

	public void showInputMethod() {
		mEditText.requestFocus();
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mEditText, 0);
	}

	public void hideInputMethod() {
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/**
	 * The bar has no panels below it to hide.
	 */
	public void hideAllPullUpView(boolean bAnim) {
	}

	@Override
	public void onClick(View v) {
		String text = mEditText.getText().toString();
		if (text.trim().length() > 0 && mOnEditListener != null && mOnEditListener.onSendCheck()) {
			mEditText.setText("");
			mOnEditListener.onSendComment(text);
		}
	}
}
