/*
 * Drives the network settings screen opened from the login screen and checks what its save does.
 * setUp starts the login screen through the shared AppHost, clicks its settings button and picks
 * up the settings screen. save fills the three fields and presses the title bar's last view. The
 * tests check the toast, the port in the app config, and what a later sign-in or a new login
 * screen reads back.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.zx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworksettingsActivityTest {

	private AppHost mHost;
	private LoginActivity mLogin;
	private NetworksettingsActivity mSettings;

	@After
	public void tearDown() {
		mHost.close();
	}

	@Before
	public void setUp() throws Exception {
		mHost = new AppHost();
		mLogin = mHost.start(LoginActivity.class, new Intent(mHost.app(), LoginActivity.class));
		mLogin.findViewById(R.id.btnLoginNetworkSettings).performClick();
		// follow hands the activity that the click started to the host, so find can return it.
		mHost.follow();
		mSettings = mHost.find(NetworksettingsActivity.class);
	}

	private void save(String address, String port, String domain) {
		((EditText) mSettings.findViewById(R.id.etNetworkServerAddress)).setText(address);
		((EditText) mSettings.findViewById(R.id.etNetworkServerPort)).setText(port);
		((EditText) mSettings.findViewById(R.id.etNetworkLoginDomain)).setText(domain);
		ViewGroup title = (ViewGroup) mSettings.findViewById(R.id.viewTitle);
		// The save button is taken as the title bar's last child, not looked up by id.
		View save = title.getChildAt(title.getChildCount() - 1);
		save.performClick();
	}

	@Test
	public void savedServerIsUsedByTheNextSignIn() throws Exception {
		// A second stub server listens on the port about to be saved, so the sign-in can only
		// reach it if the new setting is used. It is stopped in finally so the port is free for
		// later tests.
		StubServer other = AppHost.startServer(9912);
		try {
			assertEquals("127.0.0.1", ((EditText) mSettings.findViewById(R.id.etNetworkServerAddress)).getText().toString());
			save("127.0.0.1", "9912", "gocom");
			assertEquals(mSettings.getString(R.string.toast_server_network_save_ok), ShadowToast.getTextOfLatestToast());
			assertEquals(9912, GCApplication.getGoComIMConfig().getPort());
			// Saving closes the settings screen; wait for that before touching the login screen.
			mHost.waitFor(() -> mHost.find(NetworksettingsActivity.class) == null);
			// The first controller is the login screen from setUp. Pausing and resuming it makes
			// it read the server again, shown as host:port.
			mHost.mActivities.get(0).pause().resume();
			assertEquals("127.0.0.1:9912", ((EditText) mLogin.findViewById(R.id.etServer)).getText().toString());
			((EditText) mLogin.findViewById(R.id.etUserName)).setText("wangwu");
			((EditText) mLogin.findViewById(R.id.etPwd)).setText("123456");
			mLogin.findViewById(R.id.btnSignIn).performClick();
			mHost.waitFor(() -> other.getSession("wangwu") != null);
		} finally {
			other.stop();
		}
	}

	@Test
	public void savedServerIsKeptWhenTheLoginScreenIsCreatedAgain() throws Exception {
		save("127.0.0.1", "9912", "gocom");
		mHost.waitFor(() -> mHost.find(NetworksettingsActivity.class) == null);
		mLogin.finish();
		mHost.follow();
		LoginActivity again = mHost.start(LoginActivity.class, new Intent(mHost.app(), LoginActivity.class));
		assertEquals("127.0.0.1:9912", ((EditText) again.findViewById(R.id.etServer)).getText().toString());
		assertEquals(9912, GCApplication.getGoComIMConfig().getPort());
	}

	@Test
	public void badInputIsRefusedAndNotSaved() {
		save("", "9902", "gocom");
		assertEquals(mSettings.getString(R.string.toast_please_fill_full), ShadowToast.getTextOfLatestToast());
		save("127.0.0.1", "70000", "gocom");
		assertEquals(mSettings.getString(R.string.toast_server_port_error), ShadowToast.getTextOfLatestToast());
		save("127.0.0.1", "x1", "gocom");
		assertEquals(mSettings.getString(R.string.toast_server_port_error), ShadowToast.getTextOfLatestToast());
		save("!!!", "9902", "gocom");
		assertEquals(mSettings.getString(R.string.toast_server_ip_error), ShadowToast.getTextOfLatestToast());
		save("服务器 127.0.0.1", "9902", "gocom");
		assertEquals(mSettings.getString(R.string.toast_server_ip_error), ShadowToast.getTextOfLatestToast());
		// The port still reads 9902 and the screen is still open, so none of the refused saves
		// reached the config or closed the screen.
		assertEquals(9902, GCApplication.getGoComIMConfig().getPort());
		assertFalse(mSettings.isFinishing());
		assertNotNull(mHost.find(NetworksettingsActivity.class));
	}
}
