/*
 * Receives system broadcasts; it matches the boot-completed action but runs no code for it or any
 * other action.
 */
package com.garbenor.gocom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SystemBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
		}
	}
}
