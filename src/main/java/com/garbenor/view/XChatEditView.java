package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garbenor.gocom.zx.R;

/**
 * The chat's input bar: a text field and a send button. Text that is empty or only blanks is not
 * sent.
 */
public class XChatEditView extends LinearLayout implements View.OnClickListener {

	public interface OnEditListener {
		void onSendText(String text);
	}

	/**
	 * The bar's layout, made by setView.
	 */
	protected View v;
	protected EditText mEditText;
	protected View mButtonSend;
	private OnEditListener mOnEditListener;

	public XChatEditView(Context context) {
		super(context);
		init();
	}

	public XChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setView();
		mEditText = (EditText) v.findViewById(R.id.etTalk);
		mButtonSend = v.findViewById(R.id.btnSend);
		mButtonSend.setOnClickListener(this);
		addView(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setView() {
		v = LayoutInflater.from(getContext()).inflate(R.layout.chatedit, null);
	}

	public void setOnEditListener(OnEditListener listener) {
		mOnEditListener = listener;
	}

	@Override
	public void onClick(View view) {
		if (view == mButtonSend) {
			String text = mEditText.getText().toString();
			if (text.trim().length() > 0 && mOnEditListener != null) {
				mOnEditListener.onSendText(text);
				mEditText.setText("");
			}
		}
	}
}
