package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garbenor.gocom.zx.R;

/**
 * An on/off switch: a tap flips it and tells the listener; setChecked only shows a state.
 */
public class SlideSwitchView extends View implements View.OnClickListener {

	public interface OnSwitchChangedListener {
		public void onSwitchChange(SlideSwitchView switchView, boolean isChecked);
	}

	private boolean mChecked;
	private OnSwitchChangedListener mListener;

	public SlideSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		setChecked(false);
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		setBackgroundResource(checked ? R.drawable.checkswitch_btn_pressed : R.drawable.checkswitch_btn_unpressed);
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setOnChangeListener(OnSwitchChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		setChecked(!mChecked);
		if (mListener != null) {
			mListener.onSwitchChange(this, mChecked);
		}
	}
}
