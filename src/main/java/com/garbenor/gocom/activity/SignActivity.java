/*
 * Edits the user's signature with a live count of the characters left out of 50. The current text
 * arrives in the "msg" extra. The title's save button shows a progress dialog and pushes
 * GC_SetSign with the edited text. onEventRunEnd then closes the screen on success, or shows a
 * failure toast and stays open.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.zx.R;

public class SignActivity extends GCBaseActivity {
	private EditText signEditText = null;
	private TextView countTextView = null;
	/**
	 * The limit the counter counts down from. For example, a 12-character text shows 38. Text
	 * longer than 50 shows a negative number, since nothing here caps the length.
	 */
	int num = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initControl();
		addButtonInTitleRight(R.string.save);
		String signMessage=getIntent().getStringExtra("msg");
		signEditText.setText(signMessage);
		// Subtraction runs before the string concatenation (left to right), so the int difference
		// becomes text. For example, 50 - 5 + "" gives "45".
		countTextView.setText(num-signMessage.length()+"");
		
		addAndManageEventListener(EventCode.GC_SetSign,true);

		signEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The count is recomputed from the whole text after every edit, so pasted or
				// deleted runs of text update it correctly.
				int number = num - s.length();
				countTextView.setText(number + "");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setup_autograph;
		ba.mAddBackButton = true;
	}

	public static void launch(Activity activity,String message) {
		Intent intent = new Intent(activity, SignActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("msg", message);
		activity.startActivity(intent);
	}

	private void initControl() {
		signEditText = (EditText) findViewById(R.id.signEdit);
		countTextView = (TextView) findViewById(R.id.count_tv);
	}

	private void setSign() {
		AndroidEventManager.getInstance().pushEvent(EventCode.GC_SetSign,
				signEditText.getText().toString());
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		showProgressDialog();
		setSign();
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.GC_SetSign) {
			if (event.isSuccess()) {
				mToastManager.show(R.string.sign_signSuccess);
				finish();
			} else {
				mToastManager.show(R.string.sign_signFail);
			}
		}

	}

}
