package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garbenor.gocom.zx.R;
import com.garbenor.utils.RecordViewHelper;
import com.garbenor.utils.ToastManager;

/**
 * The chat's input bar: a text field and a send button, buttons for a photo, the camera and a
 * file, and a button held down to record voice. Text that is empty or only blanks is not sent.
 */
public class XChatEditView extends LinearLayout implements View.OnClickListener, RecordViewHelper.OnRecordListener {

	public interface OnEditListener {
		void onSendText(String text);

		/**
		 * A tap on one of the bar's plugin buttons: photo, camera or file.
		 */
		void onSendPlugin(int id);

		void onSendVoice(String path, int seconds);
	}

	/**
	 * Hears where the cursor is when the text field is tapped.
	 */
	public interface OnEditFocusListener {
		void onFocusCheck(int start);
	}

	/**
	 * The bar's layout, made by setView.
	 */
	protected View v;
	protected EditText mEditText;
	protected View mButtonSend;
	private OnEditListener mOnEditListener;
	private RecordViewHelper mRecordViewHelper;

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
		for (int id : new int[]{R.id.btnPhoto, R.id.btnCamera, R.id.btnFile}) {
			v.findViewById(id).setOnClickListener(this);
		}
		mRecordViewHelper = new RecordViewHelper(v.findViewById(R.id.btnRecord), this);
		addView(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setView() {
		v = LayoutInflater.from(getContext()).inflate(R.layout.chatedit, null);
	}

	public void setOnEditFocusListener(final OnEditFocusListener listener) {
		mEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onFocusCheck(mEditText.getSelectionStart());
			}
		});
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
		} else if (mOnEditListener != null) {
			mOnEditListener.onSendPlugin(view.getId());
		}
	}

	@Override
	public void onRecordStarted() {
	}

	@Override
	public void onRecordEnded(String strRecordPath) {
		if (mOnEditListener != null) {
			mOnEditListener.onSendVoice(strRecordPath, mRecordViewHelper.getRecordSeconds());
		}
	}

	@Override
	public void onRecordFailed(boolean bFailByNet) {
		ToastManager.getInstance(getContext()).show(R.string.prompt_record_fail);
	}
}
