package com.garbenor.gocom.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.garbenor.gocom.SystemBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DefendServiceTest {

	@Test
	public void restartsTheIMServiceWhenTheAppProcessIsGone() {
		Context app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(DefendService.class).create();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
		other.processName = "com.garbenor.gocom.zx:defend";
		shadowOf(am).setProcesses(Collections.singletonList(other));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCIMSystem.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("login", false) && started.getBooleanExtra("reconnect", false));
	}

	@Test
	public void manifestHoldsTheWatchdogAndTheBootReceiver() {
		Context app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
		assertEquals(SystemBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);
		GCIMSystem system = Robolectric.buildService(GCIMSystem.class).create().get();
		assertEquals(DefendService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		system.onDestroy();
	}
}
