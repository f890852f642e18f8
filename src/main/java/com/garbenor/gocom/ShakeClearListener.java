package com.garbenor.gocom;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.garbenor.gocom.im.RecentChatManager;

/**
 * Shake to clear: while a screen of the app is in front, a shake of the phone clears the unread
 * counts of the recent chats, if the settings' "shakeclear" switch (SystemSetActivity) is on.
 */
public class ShakeClearListener implements Application.ActivityLifecycleCallbacks, SensorEventListener {

	/**
	 * An acceleration past this on an axis, in m/s², is a shake; gravity alone is 9.8.
	 */
	private static final float SHAKE_ACCELERATION = 15f;

	private final Context mContext;
	private int mResumedCount;

	public ShakeClearListener(Context context) {
		mContext = context;
	}

	private SensorManager getSensorManager() {
		return (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (mResumedCount++ == 0) {
			getSensorManager().registerListener(this, getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (--mResumedCount == 0) {
			getSensorManager().unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		for (float v : event.values) {
			if (Math.abs(v) > SHAKE_ACCELERATION
					&& SharedPreferenceManager.getSharedPreferences(mContext).getBoolean(SharedPreferenceManager.SHAKECLEAR, true)) {
				RecentChatManager.getInstance().clearAllUnreadCount();
				return;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
