/*
 * Covers where the start screen goes. With no saved login it shows a splash and then the login
 * screen. With a saved account, or with an account handed over in the userId and pwd extras, it
 * signs in and opens the main screen. With operationId "2" and group extras, it also opens that
 * group's chat. startSaved stores the saved-login flag and the IM config before starting, then
 * waits for the main screen, the start screen gone and a server session. A handover that fails
 * must not reopen its group after a later manual sign-in.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.AppTestCase;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.zx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends AppTestCase {

	@Test
	public void firstRunShowsSplashThenLogin() throws Exception {
		StartActivity start = mHost.start(StartActivity.class, new Intent(mHost.app(), StartActivity.class));
		// The splash shows the app name.
		assertTrue(AppHost.describe(start).contains(start.getString(R.string.app_name)));
		// Both conditions are required, so the splash has really been replaced and is not merely
		// covered.
		mHost.waitFor(() -> mHost.find(LoginActivity.class) != null && mHost.find(StartActivity.class) == null);
		assertEquals("127.0.0.1", GCApplication.getGoComIMConfig().getIP());
		assertNull(mHost.find(MainActivity.class));
	}

	/** The app started again after user signed in once: the account is saved. */
	private MainActivity startSaved(String user) throws Exception {
		// The first test shows that without this value the start screen goes to login.
		SharedPreferenceManager.getSharedPreferences(mHost.app()).edit().putString("ifnotfirstlogin", "successlogin").commit();
		// The config holds the full user id, the password and the test server's host and port.
		GCApplication.getGoComIMConfig().set(user + "@gocom", "123456", "127.0.0.1", AppHost.IM_PORT);
		mHost.start(StartActivity.class, new Intent(mHost.app(), StartActivity.class));
		// Also waiting for the server session shows that the sign-in reached the server, not just
		// that the screen changed.
		mHost.waitFor(() -> mHost.find(MainActivity.class) != null && mHost.find(StartActivity.class) == null && sServer.getSession(user) != null);
		assertNull(mHost.find(LoginActivity.class));
		return mHost.find(MainActivity.class);
	}

	@Test
	public void savedAccountSignsInAndReceives() throws Exception {
		startSaved("zhangsan");
		// A second user on its own connection sends the message the saved account should receive.
		GoComConnection lisi = AppHost.connect("lisi");
		AppHost.send(lisi, 1, "zhangsan@gocom", "又见面了");
		mHost.waitFor(() -> {
			for (RecentChat rc : RecentChatManager.getInstance().getAllRecentChat()) {
				if (rc.getId().equals("lisi@gocom") && rc.getContent().equals("又见面了")) {
					return true;
				}
			}
			return false;
		});
		// The extra connection is closed so it does not outlive the test.
		lisi.disconnect();
	}

	@Test
	public void newUserSeesNoContactRequests() throws Exception {
		mHost.tab(startSaved("zhaoliu"), "addressbooks");
		// The address-book tab is an activity group, so the button is found in its current child
		// activity.
		AddressBooksNewActivity.group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.tv_friend).performClick();
		mHost.follow();
		WhitelistValidateActivity validate = mHost.find(WhitelistValidateActivity.class);
		// An account that has received no contact requests gets an empty list.
		assertEquals(0, ((ListView) validate.findViewById(R.id.whitelist_lv)).getAdapter().getCount());
	}

	@Test
	public void handedOverAccountSignsInInTheBackground() throws Exception {
		// No saved login is set here; the credentials come only from the extras.
		Intent intent = new Intent(mHost.app(), StartActivity.class).putExtra("userId", "lisi@gocom").putExtra("pwd", "123456");
		mHost.start(StartActivity.class, intent);
		mHost.waitFor(() -> sServer.getSession("lisi") != null && mHost.find(MainActivity.class) != null);
		assertEquals("lisi@gocom", GCApplication.getLocalUser());
		// Without operationId, no group chat opens.
		assertNull(mHost.find(GroupChatActivity.class));
	}

	@Test
	public void handedOverGroupOpensItsChat() throws Exception {
		Intent intent = new Intent(mHost.app(), StartActivity.class).putExtra("userId", "lisi@gocom").putExtra("pwd", "123456")
				.putExtra("operationId", "2").putExtra("groupId", "g1").putExtra("groupName", "办公室群");
		mHost.start(StartActivity.class, intent);
		mHost.waitFor(() -> mHost.find(GroupChatActivity.class) != null);
		GroupChatActivity chat = mHost.find(GroupChatActivity.class);
		assertEquals("g1", chat.mId);
		assertTrue(AppHost.describe(chat).contains("办公室群"));
	}

	@Test
	public void aFailedHandoverLeavesItsGroupForNoOtherSignIn() throws Exception {
		// The wrong password makes the handover fail. The wait requires both the login screen and
		// the error toast.
		Intent intent = new Intent(mHost.app(), StartActivity.class).putExtra("userId", "lisi@gocom").putExtra("pwd", "bad")
				.putExtra("operationId", "2").putExtra("groupId", "g1").putExtra("groupName", "办公室群");
		mHost.start(StartActivity.class, intent);
		mHost.waitFor(() -> mHost.find(LoginActivity.class) != null
				&& mHost.app().getString(R.string.toast_userorpass_error).equals(ShadowToast.getTextOfLatestToast()));
		LoginActivity login = mHost.find(LoginActivity.class);
		((EditText) login.findViewById(R.id.etUserName)).setText("zhangsan");
		((EditText) login.findViewById(R.id.etPwd)).setText("123456");
		((EditText) login.findViewById(R.id.etServer)).setText("127.0.0.1:" + AppHost.IM_PORT);
		// A different user now signs in by hand.
		login.findViewById(R.id.btnSignIn).performClick();
		mHost.waitFor(() -> mHost.find(MainActivity.class) != null && mHost.find(LoginActivity.class) == null);
		// The group from the failed handover is not carried into this sign-in.
		assertNull(mHost.find(GroupChatActivity.class));
	}
}
