/*
 * Checks that signing in from a device other than the last one shows the WARNING toast, and that
 * using the same device twice does not. signInOn writes the device id into the secure settings
 * before starting a new login screen, so each sign-in reports the device set just before it. It
 * then waits until the login screen has closed.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.garbenor.gocom.AppTestCase;
import com.garbenor.gocom.zx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginDeviceInfoTest extends AppTestCase {

	private static final String WARNING = "本次登录与上次登录不在同一设备上，请注意账户安全！";

	private void signInOn(String device) throws Exception {
		Settings.Secure.putString(mHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, device);
		LoginActivity login = mHost.start(LoginActivity.class, new Intent(mHost.app(), LoginActivity.class));
		((EditText) login.findViewById(R.id.etUserName)).setText("wangwu");
		((EditText) login.findViewById(R.id.etPwd)).setText("123456");
		((EditText) login.findViewById(R.id.etServer)).setText("127.0.0.1:9902");
		login.findViewById(R.id.btnSignIn).performClick();
		mHost.waitFor(() -> mHost.find(LoginActivity.class) == null);
	}

	@Test
	public void signingInOnAnotherDeviceWarns() throws Exception {
		signInOn("device-a");
		signInOn("device-a");
		// the same device again: no warning once the report is answered
		final long t = System.currentTimeMillis();
		// One second of wall-clock time passes so that a late warning from the repeat sign-in
		// would already be recorded before assertFalse reads it.
		mHost.waitFor(() -> System.currentTimeMillis() - t > 1000);
		assertFalse(ShadowToast.showedToast(WARNING));
		signInOn("device-b");
		mHost.waitFor(() -> ShadowToast.showedToast(WARNING));
	}
}
