package com.garbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of section labels beside a list: touching or sliding over a label tells the listener
 * its section.
 */
public class SectionIndexerView extends View {

	public interface OnSectionListener {
		public void onSectionSelected(SectionIndexerView view, int section);
	}

	private String[] mSections = new String[0];
	private OnSectionListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SectionIndexerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setColor(0xFF888888);
	}

	public void setSections(String[] sections) {
		mSections = sections;
		invalidate();
	}

	public void setOnSectionListener(OnSectionListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() / (float) Math.max(1, mSections.length);
		for (int i = 0; i < mSections.length; i++) {
			canvas.drawText(mSections[i], getWidth() / 2f, h * i + (h + mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (mSections.length > 0 && mListener != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
			int section = (int) (event.getY() * mSections.length / getHeight());
			mListener.onSectionSelected(this, Math.max(0, Math.min(mSections.length - 1, section)));
		}
		return true;
	}
}
