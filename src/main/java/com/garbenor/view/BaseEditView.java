package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An input bar with panels that pull up below it (expressions, plugins) in turn with the
 * keyboard: one shows at a time.
 */
public abstract class BaseEditView extends LinearLayout {

	protected InputMethodManager mInputMethodManager;
	protected boolean mInputMethodVisible;
	protected List<PullUpViewWrapper> mListPullUpViewWrapper = new ArrayList<PullUpViewWrapper>();

	public BaseEditView(Context context) {
		super(context);
		mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public BaseEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public abstract void showInputMethod();

	public abstract void hideInputMethod();

	public abstract void showPullUpview(View view);

	protected void addPullUpView(View view) {
		mListPullUpViewWrapper.add(new PullUpViewWrapper(view));
	}

	protected void hidePullUpView(View view, boolean bAnim) {
		PullUpViewWrapper wrapper = findWrapper(view);
		if (wrapper != null) {
			wrapper.hide(bAnim);
		}
	}

	protected boolean isPullUpViewVisible(View view) {
		PullUpViewWrapper wrapper = findWrapper(view);
		return wrapper != null && wrapper.mVisible;
	}

	protected PullUpViewWrapper findWrapper(View view) {
		for (PullUpViewWrapper wrapper : mListPullUpViewWrapper) {
			if (wrapper.mView == view) {
				return wrapper;
			}
		}
		return null;
	}

	/**
	 * A panel; shown with a delay it waits for the keyboard or another panel to go.
	 */
	protected class PullUpViewWrapper {
		public View mView;
		public boolean mVisible;

		public PullUpViewWrapper(View view) {
			mView = view;
		}

		public void show(boolean bDelay) {
			mVisible = true;
			if (bDelay) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						mView.setVisibility(mVisible ? View.VISIBLE : View.GONE);
					}
				}, 200);
			} else {
				mView.setVisibility(View.VISIBLE);
			}
		}

		public void hide(boolean bAnim) {
			mVisible = false;
			mView.setVisibility(View.GONE);
		}
	}
}
