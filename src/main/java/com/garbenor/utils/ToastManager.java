package com.garbenor.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new text replaces the one still showing.
 */
public class ToastManager {

	private static ToastManager sInstance;

	private final Context mContext;
	private Toast mToast;

	private ToastManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ToastManager getInstance(Context context) {
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new ToastManager(context);
		}
		return sInstance;
	}

	public void show(int stringId) {
		show(mContext.getString(stringId));
	}

	public void show(String text) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		mToast.show();
	}
}
