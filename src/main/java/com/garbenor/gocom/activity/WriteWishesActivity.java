/*
 * Shows a dialog-sized screen where the user edits a wish, prefilled with the "presentname" extra
 * plus a fixed phrase, and returns it to the caller. onCreate must bind the widgets before it
 * fills in the default text and the remaining-character count. It then sizes the window to the
 * screen and reads the saved province and coordinates from the "setting" preferences. A
 * TextWatcher keeps the count current and trims input beyond num characters. Pressing send hands
 * the text back through setResult, and pressing back sets the static BACK flag instead.
 */
package com.garbenor.gocom.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.gocom.zx.R;

public class WriteWishesActivity extends Activity implements View.OnClickListener {

	Button sendBtn;
	TextView showLoctionTv, showRemainingWordsTv;
	EditText sendWishesEt;
	String presentName, myProvince;
	/**
	 * Maximum wish length in characters, used by both the counter and the trimming in the
	 * TextWatcher.
	 */
	int num = 50;
	/**
	 * Set to 1 by onBackPressed; it is static, so the value outlives this instance and is never
	 * reset to 0 here.
	 */
	public static int BACK = 0;
	public static int SENDWISH = 0;
	SharedPreferences myShare;
	double longitude, latitude;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		// The launching intent must carry extras, because getExtras() is dereferenced directly.
		presentName = in.getExtras().getString("presentname");
		// 设置点击屏幕外不消失
		setFinishOnTouchOutside(false);
		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_write_wishes);
		initWidget();// 初始化控件
		// 设置默认的祝福内容
		sendWishesEt.setText(presentName + "为示例公司送上祝福");
		// For a 12-character default text this shows "剩余:38".
		showRemainingWordsTv.setText("剩余:" + (num - sendWishesEt.getText().toString().length()));
		sendWishesEt.requestFocus();// EditText获取焦点
		sendWishesEt.setSelection(sendWishesEt.getText().toString().length());// 设置输入焦点在文字的最后
		addListener();// 添加监听

		/** 根据当前手机屏幕大小设置dialog的宽和高 */
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Sizes the window to half the screen height and 90% of the width, so a 1080x1920 display
		// gives 972x960.
		lp.height = (int) (display.getHeight() * 0.5);
		lp.width = (int) (display.getWidth() * 0.9);
		getWindow().setAttributes(lp);

		myShare = getSharedPreferences("setting", Activity.MODE_PRIVATE);
		longitude = Double.parseDouble(myShare.getString("longitude", "40.049297"));// 经度
		latitude = Double.parseDouble(myShare.getString("latitude", "116.364677"));// 纬度
		myProvince = myShare.getString("currentProvince", "");
		showLoctionTv.setText(myProvince);// 当前位置

		sendWishesEt.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The count can go negative for a moment, because the trimming below runs only
				// after it is shown.
				int number = num - s.length();
				showRemainingWordsTv.setText("剩余:" + number);
				selectionStart = sendWishesEt.getSelectionStart();
				selectionEnd = sendWishesEt.getSelectionEnd();
				// On overflow, the text from one before the cursor to the selection end is
				// deleted; typing a 51st character at position 51 removes range 50..51. Calling
				// setText fires this watcher again, and with length 50 that second pass changes
				// nothing.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					sendWishesEt.setText(s);
					sendWishesEt.setSelection(tempSelection);// 设置光标在原来的位置
				}
			}
		});

		// 弹出软键盘并调整窗口大小
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	public void initWidget() {//初始化控件
		sendBtn = (Button) findViewById(R.id.send_btn);
		showLoctionTv = (TextView) findViewById(R.id.show_loction_tv);
		showRemainingWordsTv = (TextView) findViewById(R.id.remaining_words_tv);
		sendWishesEt = (EditText) findViewById(R.id.send_wishes_et);
	}

	public void addListener() {//添加控件监听
		sendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			// Newlines become spaces in the returned text, but the emptiness check below tests the
			// raw text, so a wish of only newlines is accepted.
			String strWish = sendWishesEt.getText().toString().replaceAll("\n", " ");
			if (sendWishesEt.getText().toString() == null || sendWishesEt.getText().toString().equals("")) {
				Toast.makeText(WriteWishesActivity.this, "祝福内容不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				Intent data = new Intent();
				data.putExtra("wishcontent", strWish);
				// The caller receives result code 1 rather than RESULT_OK, with the text under
				// "wishcontent".
				setResult(1, data);
				finish();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BACK = 1;
	}
}
