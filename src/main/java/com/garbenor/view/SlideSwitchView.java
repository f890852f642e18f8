package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * An on/off switch: a tap turns it over and tells the listener; setChecked only shows a state.
 */
public class SlideSwitchView extends TextView implements View.OnClickListener {

	public interface OnSwitchChangedListener {
		void onSwitchChange(SlideSwitchView switchView, boolean isChecked);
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
		setText(checked ? "ON" : "OFF");
		setBackgroundColor(checked ? 0xff3a8ee6 : 0xffcccccc);
	}

	public boolean getChecked() {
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
