/*
 * Shows a single editable name field, pre-filled from the "msg" intent extra, with a clear button
 * beside it and a save button in the title bar.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.zx.R;

public class NameActivity extends GCBaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener {
	private EditText nameEditText = null;
	private ImageView nameclearImageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addButtonInTitleRight(R.string.name_save);
		initControl();
		Intent data = getIntent();
		// Reads the same "msg" key that launch writes.
		String name = data.getStringExtra("msg");
		nameEditText.setText(name);
		nameEditText.setOnEditorActionListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.name;
		attribute.mAddBackButton = true;
	}

	public static void launch(Activity activity, String name) {
		Intent intent = new Intent(activity, NameActivity.class);
		// With CLEAR_TOP, if this activity is already in the task, the activities above it are
		// closed and that instance is reused.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("msg", name);
		activity.startActivity(intent);
	}

	private void initControl() {
		nameEditText = (EditText) findViewById(R.id.nameEdit);
		nameclearImageView = (ImageView) findViewById(R.id.nameClear);
		nameclearImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Matches by view id. Clicks on any other view are ignored.
		if (viewId == nameclearImageView.getId()) {
			nameEditText.setText("");
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// event is null for soft keyboard actions
		if (event != null) {
			event.getKeyCode();
		}

		// Returning false leaves the editor action to the default handling.
		return false;
	}
}
