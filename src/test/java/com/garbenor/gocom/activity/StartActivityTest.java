package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.AppTestCase;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.zx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends AppTestCase {

	@Test
	public void firstRunShowsSplashThenLogin() throws Exception {
		StartActivity start = mHost.start(StartActivity.class, new Intent(mHost.app(), StartActivity.class));
		assertTrue(AppHost.describe(start).contains(start.getString(R.string.app_name)));
		mHost.waitFor(() -> mHost.find(LoginActivity.class) != null && mHost.find(StartActivity.class) == null);
		assertEquals("127.0.0.1", GCApplication.getGoComIMConfig().getIP());
		assertNull(mHost.find(MainActivity.class));
	}

	@Test
	public void savedAccountOpensMain() throws Exception {
		SharedPreferenceManager.getSharedPreferences(mHost.app()).edit().putString("ifnotfirstlogin", "successlogin").commit();
		GCApplication.getGoComIMConfig().set("zhangsan@gocom", "123456", "127.0.0.1", AppHost.IM_PORT);
		mHost.start(StartActivity.class, new Intent(mHost.app(), StartActivity.class));
		mHost.waitFor(() -> mHost.find(MainActivity.class) != null && mHost.find(StartActivity.class) == null);
		assertNull(mHost.find(LoginActivity.class));
	}

	@Test
	public void handedOverAccountSignsInInTheBackground() throws Exception {
		Intent intent = new Intent(mHost.app(), StartActivity.class).putExtra("userId", "lisi@gocom").putExtra("pwd", "123456");
		mHost.start(StartActivity.class, intent);
		mHost.waitFor(() -> sServer.getSession("lisi") != null && mHost.find(MainActivity.class) != null);
		assertEquals("lisi@gocom", GCApplication.getLocalUser());
	}
}
