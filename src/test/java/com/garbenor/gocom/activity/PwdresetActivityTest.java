/*
 * Checks the password reset screen, launched from a bare Activity. The number is typed into the
 * code field, and once the code is requested the app replaces the number with the code the stub
 * server issued. submit then fills both password fields and presses submit. Success is checked on
 * the login screen and in the server's stored password.
 */
package com.garbenor.gocom.activity;

import static com.garbenor.gocom.activity.RegisterActivityTest.leaveAndReturn;
import static com.garbenor.gocom.activity.RegisterActivityTest.text;
import static com.garbenor.gocom.activity.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.garbenor.gocom.AppTestCase;
import com.garbenor.gocom.zx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PwdresetActivityTest extends AppTestCase {

	private PwdresetActivity mReset;

	@Before
	public void setUp() throws Exception {
		// A plain Activity serves only as the launcher that PwdresetActivity.launch starts from.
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
		// The login screen opens with the number as the user name, and signing in reaches the
		// account that number belongs to on the stub server.
		assertEquals("13800000002", text(login, R.id.etUserName));
		type(login, R.id.etPwd, "newpw1");
		login.findViewById(R.id.btnSignIn).performClick();
		mHost.waitFor(() -> sServer.getSession("lisi") != null && mHost.find(MainActivity.class) != null);
	}

	@Test
	public void resetAfterReadingTheTextElsewhere() throws Exception {
		type(mReset, R.id.etRestPwdValidateCode, "13800000004");
		mReset.findViewById(R.id.btnRestPwdGetValidateCode).performClick();
		mHost.waitFor(() -> text(mReset, R.id.etRestPwdValidateCode).equals(sServer.getValidateCode("13800000004")));
		// Leaving and coming back between the code and the submit must lose neither the code nor
		// the number.
		leaveAndReturn(mHost, mReset);
		submit("newpw2", "newpw2");
		mHost.waitFor(() -> mHost.find(LoginActivity.class) != null && mHost.find(PwdresetActivity.class) == null);
		assertEquals("newpw2", sServer.getPassword("zhaoliu"));
	}

	@Test
	public void malformedNumberBadPasswordAndDifferentPasswordsAreRefused() {
		type(mReset, R.id.etRestPwdValidateCode, "12345");
		mReset.findViewById(R.id.btnRestPwdGetValidateCode).performClick();
		assertEquals(mReset.getString(R.string.toast_telehpnenum_bad_format), ShadowToast.getTextOfLatestToast());
		// These submits come with no code fetched. The format check and the match check each
		// answer with their own toast.
		submit("abc", "abc");
		assertEquals(mReset.getString(R.string.password_bad_format_hit), ShadowToast.getTextOfLatestToast());
		submit("abc123", "abc124");
		assertEquals(mReset.getString(R.string.toast_twice_pwd_inconsistent), ShadowToast.getTextOfLatestToast());
	}
}
