package com.garbenor.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image that the finger drags around inside the screen area it is told; a tap without a drag
 * closes its screen.
 */
public class DragImageView extends ImageView {

	private Activity mActivity;
	private int mScreenH, mScreenW;
	private float mLastX, mLastY;
	private boolean mMoved;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_H(int h) {
		mScreenH = h;
	}

	public void setScreen_W(int w) {
		mScreenW = w;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mMoved = false;
		} else if (event.getAction() == MotionEvent.ACTION_UP && !mMoved) {
			mActivity.finish();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			mMoved = true;
			float x = getTranslationX() + event.getRawX() - mLastX;
			float y = getTranslationY() + event.getRawY() - mLastY;
			setTranslationX(Math.max(-mScreenW / 2f, Math.min(mScreenW / 2f, x)));
			setTranslationY(Math.max(-mScreenH / 2f, Math.min(mScreenH / 2f, y)));
		}
		mLastX = event.getRawX();
		mLastY = event.getRawY();
		return true;
	}
}
