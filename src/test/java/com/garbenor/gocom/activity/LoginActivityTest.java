/*
 * Drives the sign-in screen against the stub server shared through AppTestCase. Every test starts
 * a new LoginActivity, fills the user, password and server fields, clicks sign-in and checks what
 * follows. A good sign-in must open MainActivity, close the login screen and leave a server
 * session. A wrong password, an unknown user, a port with no server, an empty field and malformed
 * input must each end in their own toast.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.garbenor.gocom.AppTestCase;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.zx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestCase {

	private LoginActivity mLogin;

	@Before
	public void setUp() throws Exception {
		mLogin = mHost.start(LoginActivity.class, new Intent(mHost.app(), LoginActivity.class));
	}

	private void signIn(String user, String pwd, String server) {
		((EditText) mLogin.findViewById(R.id.etUserName)).setText(user);
		((EditText) mLogin.findViewById(R.id.etPwd)).setText(pwd);
		((EditText) mLogin.findViewById(R.id.etServer)).setText(server);
		mLogin.findViewById(R.id.btnSignIn).performClick();
	}

	private void waitForResult() throws Exception {
		// Stops on either outcome: success brings up MainActivity, and failure enables the sign-in
		// button again. Waiting for only one of them would block on the other case.
		mHost.waitFor(() -> mHost.find(MainActivity.class) != null || mLogin.findViewById(R.id.btnSignIn).isEnabled());
	}

	@Test
	public void signInOpensMainAndClosesLogin() throws Exception {
		signIn("zhangsan", "123456", "127.0.0.1:9902");
		// Checked straight after the click, with no wait, so it shows that the button is disabled
		// while the attempt runs.
		assertTrue(!mLogin.findViewById(R.id.btnSignIn).isEnabled());
		// Both conditions are needed because MainActivity can appear before the login screen has
		// finished.
		mHost.waitFor(() -> mHost.find(MainActivity.class) != null && mHost.find(LoginActivity.class) == null);
		assertNotNull(sServer.getSession("zhangsan"));
		assertEquals("zhangsan@gocom", GCApplication.getGoComIMConfig().getUsername());
	}

	@Test
	public void wrongPasswordToastsClearsPasswordAndEnablesInputs() throws Exception {
		signIn("zhangsan", "bad", "127.0.0.1:9902");
		waitForResult();
		assertNull(mHost.find(MainActivity.class));
		assertEquals(mLogin.getString(R.string.toast_userorpass_error), ShadowToast.getTextOfLatestToast());
		assertEquals("", GCApplication.getGoComIMConfig().getPwd());
		assertTrue(mLogin.findViewById(R.id.etPwd).isEnabled() && mLogin.findViewById(R.id.etUserName).isEnabled());
		assertNull(sServer.getSession("zhangsan"));
	}

	@Test
	public void unknownUserAsksToFillInFull() throws Exception {
		signIn("nobody", "123456", "127.0.0.1:9902");
		waitForResult();
		assertEquals(mLogin.getString(R.string.toast_please_fill_full), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noServerFailsByNet() throws Exception {
		// Same credentials as the good sign-in, but on a port where nothing listens, so the
		// failure comes from the connection and not from the account.
		signIn("zhangsan", "123456", "127.0.0.1:9931");
		waitForResult();
		assertEquals(mLogin.getString(R.string.toast_network_disconnect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldAsksToFillInFullWithoutConnecting() throws Exception {
		signIn("zhangsan", "", "127.0.0.1:9902");
		// No network wait is used here: one follow step lets any started activity or service show
		// up. The empty service list proves no connection was begun.
		mHost.follow();
		assertEquals(mLogin.getString(R.string.toast_please_fill_full), ShadowToast.getTextOfLatestToast());
		assertTrue(mHost.mServices.isEmpty());
		assertNull(sServer.getSession("zhangsan"));
	}

	@Test
	public void malformedUserOrPortIsRefused() throws Exception {
		// Both refusals are read without any wait, so the space in the user name and the
		// non-numeric port "x" are caught inside the click itself.
		signIn("zhang san", "123456", "127.0.0.1:9902");
		assertEquals(mLogin.getString(R.string.toast_userorpass_error), ShadowToast.getTextOfLatestToast());
		signIn("zhangsan", "123456", "127.0.0.1:x");
		assertEquals(mLogin.getString(R.string.toast_server_error), ShadowToast.getTextOfLatestToast());
		mHost.follow();
		assertTrue(mHost.mServices.isEmpty());
	}
}
