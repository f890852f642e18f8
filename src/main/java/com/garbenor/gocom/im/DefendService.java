/*
 * Watchdog service that restarts the GCIMSystem service when the process named in Process_Name is
 * gone. onCreate registers a receiver for the once-a-minute time tick, and each tick scans the
 * running processes. On a miss it calls its own binder stub, which starts GCIMSystem with the
 * login and reconnect extras. The same stub is returned from onBind, so bound clients can start or
 * stop GCIMSystem too. START_STICKY asks the system to recreate this service after it is killed.
 */
package com.garbenor.gocom.im;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class DefendService extends Service {

	private String TAG = this.getClass().getName();
	private String Process_Name = "com.garbenor.gocom.zx"; // 进程名采用包名

	/**
	 * Used both as the binder for clients and, in the tick receiver, as a plain in-process object
	 * whose methods run directly.
	 */
	private DefendServiceInterface defend_service = new DefendServiceInterface.Stub(){

			@Override
			public void stopService() throws RemoteException {
				Intent intentService = new Intent(DefendService.this, GCIMSystem.class);
				DefendService.this.stopService(intentService);

			}

			@Override
			public void startService() throws RemoteException {
				Intent intentService = new Intent(DefendService.this, GCIMSystem.class);
				intentService.putExtra("login", true);
				intentService.putExtra("reconnect", true);
				DefendService.this.startService(intentService);
			}
	};

	private BroadcastReceiver mTimeChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_TIME_TICK reaches only receivers registered in code, which is why onCreate
			// registers this one instead of the manifest.
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK))// 每分钟
			{
				boolean isRun = isProcessRunning(DefendService.this, Process_Name);
				if (!isRun) {
					// 重新开启主服务
					try {
						Log.i(TAG, "重新启动主服务: " + defend_service);
						defend_service.startService();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	public void onCreate() {

		// Paired with the unregisterReceiver in onDestroy; the receiver exists only while the
		// service lives.
		registerReceiver(mTimeChangeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK)); // 每分钟变化
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(android.content.Intent intent) {
		return (IBinder) defend_service;
	}

	// 判断指定进程是否处于运行状态
	public static boolean isProcessRunning(Context context, String processName) {

		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lists = activityManager.getRunningAppProcesses();
		// Scans every process with no early exit; the result is false unless one name matches
		// exactly.
		for (ActivityManager.RunningAppProcessInfo info : lists) {
			if (info.processName.equals(processName)) {
				isRunning = true;
			}
		}

		return isRunning;
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mTimeChangeReceiver);
	}

}
