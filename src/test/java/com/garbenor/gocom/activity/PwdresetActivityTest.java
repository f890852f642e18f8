package com.garbenor.gocom.activity;

import static com.garbenor.gocom.activity.RegisterActivityTest.text;
import static com.garbenor.gocom.activity.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.zx.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PwdresetActivityTest {

	private static StubServer sServer;
	private AppHost mHost;
	private PwdresetActivity mReset;

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = AppHost.startServer(AppHost.IM_PORT);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		sServer.stop();
	}

	@After
	public void tearDown() {
		mHost.close();
	}

	@Before
	public void setUp() throws Exception {
		mHost = new AppHost();
		PwdresetActivity.launch(mHost.start(Activity.class, new Intent()));
		mHost.follow();
		mReset = mHost.find(PwdresetActivity.class);
	}

	private void submit(String once, String twice) {
		type(mReset, R.id.etRestPwdOncePwd, once);
		type(mReset, R.id.etRestPwdTwicePwd, twice);
		mReset.findViewById(R.id.btnRestPwdSubmit).performClick();
	}

	@Test
	public void resetWithCodeThenSignInWithTheNewPassword() throws Exception {
		type(mReset, R.id.etRestPwdValidateCode, "13800000002");
		mReset.findViewById(R.id.btnRestPwdGetValidateCode).performClick();
		mHost.waitFor(() -> text(mReset, R.id.etRestPwdValidateCode).equals(sServer.getValidateCode("13800000002")));
		submit("newpw1", "newpw1");
		mHost.waitFor(() -> mHost.find(LoginActivity.class) != null && mHost.find(PwdresetActivity.class) == null);
		LoginActivity login = mHost.find(LoginActivity.class);
		assertEquals("13800000002", text(login, R.id.etUserName));
		type(login, R.id.etPwd, "newpw1");
		login.findViewById(R.id.btnSignIn).performClick();
		mHost.waitFor(() -> sServer.getSession("lisi") != null && mHost.find(MainActivity.class) != null);
	}

	@Test
	public void malformedNumberBadPasswordAndDifferentPasswordsAreRefused() {
		type(mReset, R.id.etRestPwdValidateCode, "12345");
		mReset.findViewById(R.id.btnRestPwdGetValidateCode).performClick();
		assertEquals(mReset.getString(R.string.toast_telehpnenum_bad_format), ShadowToast.getTextOfLatestToast());
		submit("abc", "abc");
		assertEquals(mReset.getString(R.string.password_bad_format_hit), ShadowToast.getTextOfLatestToast());
		submit("abc123", "abc124");
		assertEquals(mReset.getString(R.string.toast_twice_pwd_inconsistent), ShadowToast.getTextOfLatestToast());
	}
}
