/*
 * Checks registration and the links to it from the login screen, and holds the static type and
 * text helpers that the other screen tests import. setUp launches the register screen from a bare
 * Activity. The phone number is typed into the code field, which the app then fills with the code
 * the stub server issued. Registration leads to the success screen and then to the login screen
 * with the number filled in.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.AppTestCase;
import com.garbenor.gocom.zx.R;

import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AppTestCase {

	private RegisterActivity mRegister;

	@Before
	public void setUp() throws Exception {
		RegisterActivity.launch(mHost.start(Activity.class, new Intent()));
		mHost.follow();
		mRegister = mHost.find(RegisterActivity.class);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Reads any TextView, EditText included, as a plain string.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void registerWithCodeThenSignInWithTheNumberAndStartADiscussion() throws Exception {
		type(mRegister, R.id.etValidateCode, "13900000001");
		mRegister.findViewById(R.id.btnGetValidateCode).performClick();
		mHost.waitFor(() -> text(mRegister, R.id.etValidateCode).equals(sServer.getValidateCode("13900000001")));
		// A name with an & in it; it is checked at the end as the start of the discussion's name.
		type(mRegister, R.id.etReisgerUserName, "小明&小红");
		type(mRegister, R.id.etRegisterPwd, "abc123");
		mRegister.findViewById(R.id.btnRegister).performClick();
		mHost.waitFor(() -> mHost.find(RegistersuccessActivity.class) != null && mHost.find(RegisterActivity.class) == null);
		RegistersuccessActivity done = mHost.find(RegistersuccessActivity.class);
		assertEquals("13900000001", text(done, R.id.etRegSuccessAccountNum));
		done.findViewById(R.id.btnRegGoLogin).performClick();
		mHost.follow();
		LoginActivity login = mHost.find(LoginActivity.class);
		assertEquals("13900000001", text(login, R.id.etUserName));
		type(login, R.id.etPwd, "abc123");
		login.findViewById(R.id.btnSignIn).performClick();
		// Both the server session and the main screen must be there before the chat is opened.
		mHost.waitFor(() -> sServer.getSession("13900000001") != null && mHost.find(MainActivity.class) != null);
		// a discussion with lisi from her chat's info: its members go to the server under their names
		Intent intent = new Intent(mHost.app(), SingleChatActivity.class).putExtra("id", "lisi@gocom").putExtra("name", "李四");
		PersonalInformationActivityTest.titleRight(mHost.start(SingleChatActivity.class, intent));
		mHost.follow();
		mHost.find(CreateGroupFromActivity.class).findViewById(R.id.viewAddFromOrg).performClick();
		mHost.follow();
		PersonalInformationActivityTest.titleRight(mHost.find(AddMemberFromOrgActivity.class));
		mHost.waitFor(() -> mHost.find(GroupChatActivity.class) != null);
		// The discussion's name starts with the registered name unchanged, then the separator
		// before the other member.
		assertTrue(mHost.find(GroupChatActivity.class).getName().startsWith("小明&小红、"));
	}

	/** The user leaves the app (to read the text message) and comes back to it, as Android does. */
	static void leaveAndReturn(AppHost host, Activity a) {
		for (ActivityController<? extends Activity> c : host.mActivities) {
			if (c.get() == a) {
				// A full stop and restart, unlike PersonalInformationActivityTest.back, which only
				// pauses and resumes.
				c.pause().stop().restart().resume();
			}
		}
	}

	@Test
	public void numberIsKeptWhileTheTextIsReadAndAfterATakenName() throws Exception {
		type(mRegister, R.id.etValidateCode, "13900000003");
		mRegister.findViewById(R.id.btnGetValidateCode).performClick();
		// The app is left right after the code is requested; the code must still land in the field
		// once the screen is back.
		leaveAndReturn(mHost, mRegister);
		mHost.waitFor(() -> text(mRegister, R.id.etValidateCode).equals(sServer.getValidateCode("13900000003")));
		type(mRegister, R.id.etReisgerUserName, "张三");
		type(mRegister, R.id.etRegisterPwd, "abc123");
		mRegister.findViewById(R.id.btnRegister).performClick();
		// A taken name is refused with a toast and the screen stays, keeping the number for the
		// retry with a new name.
		mHost.waitFor(() -> mRegister.getString(R.string.the_name_is_exist).equals(ShadowToast.getTextOfLatestToast()));
		type(mRegister, R.id.etReisgerUserName, "小刚");
		mRegister.findViewById(R.id.btnRegister).performClick();
		mHost.waitFor(() -> mHost.find(RegistersuccessActivity.class) != null);
		assertEquals("13900000003", text(mHost.find(RegistersuccessActivity.class), R.id.etRegSuccessAccountNum));
	}

	@Test
	public void malformedNumberAndPasswordAreRefused() throws Exception {
		type(mRegister, R.id.etValidateCode, "1390000000");
		mRegister.findViewById(R.id.btnGetValidateCode).performClick();
		assertEquals(mRegister.getString(R.string.toast_telehpnenum_bad_format), ShadowToast.getTextOfLatestToast());
		// A ten-digit number is refused on the phone before any code is issued on the server.
		assertNull(sServer.getValidateCode("1390000000"));
		type(mRegister, R.id.etReisgerUserName, "小红");
		type(mRegister, R.id.etRegisterPwd, "abc");
		mRegister.findViewById(R.id.btnRegister).performClick();
		assertEquals(mRegister.getString(R.string.password_bad_format_hit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginPagesLeadToRegisterAndReset() throws Exception {
		LoginActivity login = mHost.start(LoginActivity.class, new Intent(mHost.app(), LoginActivity.class));
		int[] buttons = { R.id.btnStartRegister, R.id.btnResetPwd };
		List<Class<? extends GCBaseActivity>> screens = List.of(RegisterActivity.class, PwdresetActivity.class);
		for (int i = 0; i < 2; i++) {
			login.findViewById(buttons[i]).performClick();
			mHost.follow();
			WebView web = mHost.find(NetAppWebViewActivity.class).findViewById(R.id.webView);
			// The web screen's loaded page is fetched again through its URL to read its link.
			String page = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
			// The leading .* is greedy, so the regex keeps the last href in the page. That link is
			// handed to the screen's WebViewClient, and the native screen must then be open.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1"));
			mHost.follow();
			assertNotNull(mHost.find(screens.get(i)));
		}
	}
}
