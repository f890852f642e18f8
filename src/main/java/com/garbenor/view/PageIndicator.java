package com.garbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, the current page's in the select colour.
 */
public class PageIndicator extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mSelectColor, mNormalColor, mPageCount, mPageCurrent;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectColor(int color) {
		mSelectColor = color;
	}

	public void setNormalColor(int color) {
		mNormalColor = color;
	}

	public void setPageCount(int count) {
		mPageCount = count;
		invalidate();
	}

	public void setPageCurrent(int page) {
		mPageCurrent = page;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = getHeight() / 2f;
		float x = (getWidth() - (mPageCount * 3 - 1) * r * 2) / 2 + r;
		for (int i = 0; i < mPageCount; i++) {
			mPaint.setColor(i == mPageCurrent ? mSelectColor : mNormalColor);
			canvas.drawCircle(x + i * r * 6, r, r, mPaint);
		}
	}
}
