/*
 * Walks the settings reached from a signed-in user's personal page: notification switches, font
 * size and chat background, clearing all chats, the update check and download, privacy switches,
 * sign-out, and the other rows of the personal page. Most steps go through
 * PersonalInformationActivityTest's static helpers and RegisterActivityTest.text. Results are
 * checked where they are stored, which is ConfigManager, shared preferences, RecentChatManager or
 * the test server. Saving and network work are asynchronous, so many checks poll with
 * mHost.waitFor. Tests that raise the server's mobile version set it back to "1.0" at the end.
 */
package com.garbenor.gocom.activity;

import static com.garbenor.gocom.activity.PersonalInformationActivityTest.confirm;
import static com.garbenor.gocom.activity.PersonalInformationActivityTest.me;
import static com.garbenor.gocom.activity.PersonalInformationActivityTest.open;
import static com.garbenor.gocom.activity.PersonalInformationActivityTest.signOut;
import static com.garbenor.gocom.activity.RegisterActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.AppTestCase;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.ConfigManager;
import com.garbenor.utils.HttpUtils;
import com.garbenor.view.SlideSwitchView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.jivesoftware.smack.XMPPException;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SystemSetActivityTest extends AppTestCase {

	private SystemSetActivity settings(SetupActivity me) throws Exception {
		return open(mHost, me, R.id.my, SystemSetActivity.class);
	}

	private boolean notified() {
		// Reads the global new-message notification flag for the current local user.
		return ConfigManager.getInstance().isReceiveNewMessageNotify("global", GCApplication.getLocalUser());
	}

	@Test
	public void messageNotificationsTurnOffAndOn() throws Exception {
		SystemSetActivity set = settings(me(mHost, sServer, "zhaoliu"));
		MessageNotificationActivity n = open(mHost, set, R.id.new_msg_relativelayout, MessageNotificationActivity.class);
		// The first click turns notifications off. The check is polled because the change can land
		// after the click returns.
		n.findViewById(R.id.layoutRecive).performClick();
		mHost.waitFor(() -> !notified());
		assertEquals(n.getString(R.string.msg_notify), ShadowToast.getTextOfLatestToast());
		n.findViewById(R.id.layoutRecive).performClick();
		mHost.waitFor(() -> notified());
		// One click on voice gives false, so sound starts on.
		n.findViewById(R.id.layoutVoice).performClick();
		assertFalse(ConfigManager.getInstance().isReceiveNewMessageSoundNotify());
		// One click on vibrate gives true, so vibration starts off.
		n.findViewById(R.id.layoutVibrate).performClick();
		assertTrue(ConfigManager.getInstance().isReceiveNewMessageVibrateNotify());
		// A second click on voice restores sound.
		n.findViewById(R.id.layoutVoice).performClick();
		assertTrue(ConfigManager.getInstance().isReceiveNewMessageSoundNotify());
	}

	@Test
	public void fontSizeAndChatBackgroundAreSet() throws Exception {
		SetupActivity me = me(mHost, sServer, "lisi");
		SystemSetActivity set = settings(me);
		FontSizeActivity font = open(mHost, set, R.id.setup_fontsize_relativelayout, FontSizeActivity.class);
		font.findViewById(R.id.font_big_layout).performClick();
		// After going back, the settings screen shows the big-font label.
		PersonalInformationActivityTest.back(mHost, set);
		assertEquals(set.getString(R.string.setup_fontBig), text(set, R.id.tv_textsize));
		BackgroundActivity bg = open(mHost, set, R.id.setup_chatBackground, BackgroundActivity.class);
		ChooseChatBackgroundActivity choose = open(mHost, bg, R.id.background_select, ChooseChatBackgroundActivity.class);
		GridView gv = (GridView) choose.findViewById(R.id.gv);
		// Clicking item 1, the second grid cell, stores "bg_chat_3" under "chatbg".
		gv.performItemClick(gv.getAdapter().getView(1, null, gv), 1, 1);
		assertEquals("bg_chat_3", SharedPreferenceManager.getSharedPreferences(set).getString("chatbg", ""));
		SingleChatActivity chat = mHost.start(SingleChatActivity.class,
				new Intent(mHost.app(), SingleChatActivity.class).putExtra("id", "zhangsan@gocom").putExtra("name", "张三"));
		// A chat opened afterwards has a background on its list.
		assertNotNull(chat.findViewById(R.id.lv).getBackground());
	}

	@Test
	public void allChatsAreCleared() throws Exception {
		SetupActivity me = me(mHost, sServer, "lisi");
		GoComConnection zhangsan = AppHost.connect("zhangsan");
		AppHost.send(zhangsan, 1, "lisi@gocom", "你好");
		mHost.waitFor(() -> RecentChatManager.getInstance().getAllRecentChat().size() == 1);
		// The sender disconnects before the clear, so no later message can recreate the recent
		// chat.
		zhangsan.disconnect();
		// confirm uses the dialog that the settings activity currently found builds in
		// onCreateDialog(id, null).
		confirm(settings(me), R.id.setup_clearRecentChat, id -> mHost.find(SystemSetActivity.class).onCreateDialog(id, null));
		mHost.waitFor(() -> RecentChatManager.getInstance().getAllRecentChat().isEmpty());
		// The stored message count, read through the DB_ReadMessageCount event, must fall to 0.
		// Calling equals on Integer.valueOf(0) keeps the poll from throwing while the returned
		// value is still null.
		mHost.waitFor(() -> Integer.valueOf(0).equals(AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadMessageCount, "zhangsan@gocom").getReturnParamAtIndex(0)));
	}

	@Test
	public void updateCheckTellsLatestOrShowsTheNewerVersion() throws Exception {
		SetupActivity me = me(mHost, sServer, "lisi");
		SystemSetActivity set = settings(me);
		// While the server is at its current version, the check reports that the app is up to
		// date.
		set.findViewById(R.id.setup_update).performClick();
		mHost.waitFor(() -> set.getString(R.string.alreay_updata).equals(ShadowToast.getTextOfLatestToast()));
		// After the server's version is raised, the settings screen is reopened and the check
		// opens the update screen with the new description.
		sServer.setMobileVersion("1.1", "新增个人设置");
		set.finish();
		mHost.follow();
		SystemSetActivity again = settings(me);
		again.findViewById(R.id.setup_update).performClick();
		mHost.waitFor(() -> mHost.find(UpdataActivity.class) != null);
		assertEquals("新增个人设置", text(mHost.find(UpdataActivity.class), R.id.newversion_description_tv));
		// The server's version is set back so later tests see the first version again.
		sServer.setMobileVersion("1.0", "首个版本");
	}

	/** Checks for an update and says 确定 on the update screen, whose answer goes back as Android sends it. */
	private void download(SystemSetActivity set) throws Exception {
		// Going back first puts set in the foreground before the update row is clicked.
		PersonalInformationActivityTest.back(mHost, set);
		set.findViewById(R.id.setup_update).performClick();
		mHost.waitFor(() -> mHost.find(UpdataActivity.class) != null);
		UpdataActivity up = mHost.find(UpdataActivity.class);
		up.findViewById(R.id.updata_button).performClick();
		mHost.follow();
		// The update screen's result code and data are delivered to set against the intent it
		// started for a result, as the method's note describes.
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, shadowOf(up).getResultCode(), shadowOf(up).getResultIntent());
	}

	@Test
	public void theNewVersionDownloadsIsCancelledAndDownloadsAgainForTheInstaller() throws Exception {
		SystemSetActivity set = settings(me(mHost, sServer, "lisi"));
		sServer.setMobileVersion("1.1", "新增个人设置");
		// This is where the download of version 1.1 is saved. Its folder is checked after the
		// cancel.
		File saved = new File(FilePaths.getUpdateFilePath("1.1"));
		// Holding downloads keeps this one running, so its progress notification and the cancel
		// can be observed.
		sServer.holdDownloads(true);
		download(set);
		ShadowNotificationManager nm = shadowOf((NotificationManager) set.getSystemService(Context.NOTIFICATION_SERVICE));
		mHost.waitFor(() -> nm.size() == 1);
		// The notification's content view is inflated to read its text, which must be a percentage
		// such as "37%".
		TextView percent = (TextView) nm.getAllNotifications().get(0).contentView.apply(set, null).findViewById(R.id.content_view_text1);
		assertTrue(percent.getText().toString().matches("\\d+%"));
		// Clicking update during the download shows a dialog, and its negative button cancels the
		// download.
		set.findViewById(R.id.setup_update).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work the cancel posted.
		shadowOf(Looper.getMainLooper()).idle();
		sServer.holdDownloads(false);
		// Once the download is released, the cancelled file must be gone and its folder empty.
		mHost.waitFor(() -> saved.getParentFile().list().length == 0);

		download(set);
		Intent install = null;
		// Polls for up to 10 s, advancing the main looper by 20 ms on each pass, until an activity
		// start appears. If none appears, install stays null and the next line fails.
		for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			install = shadowOf(mHost.app()).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file must match the server's apk byte for byte.
		assertArrayEquals(sServer.getUploadedFile("gocom-1.1.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// the download's end is told after the installer starts
		mHost.waitFor(() -> set.getString(R.string.download_ok).equals(ShadowToast.getTextOfLatestToast()));
		sServer.setMobileVersion("1.0", "首个版本");
	}

	@Test
	public void privacySwitchesAreSavedOnMyCardAndTheServerHonoursThem() throws Exception {
		SetUpPrivacyActivity privacy = open(mHost, settings(me(mHost, sServer, "zhaoliu")), R.id.setup_privacy, SetUpPrivacyActivity.class);
		SlideSwitchView search = (SlideSwitchView) privacy.findViewById(R.id.mSlideSwitchViewIfCanSearch);
		SlideSwitchView open = (SlideSwitchView) privacy.findViewById(R.id.mSlideSwitchViewOpenMyInfo);
		SlideSwitchView verify = (SlideSwitchView) privacy.findViewById(R.id.mSlideSwitchViewOpenVerify);
		// The defaults are searchable on, open info on and verification off.
		mHost.waitFor(() -> search.getChecked() && open.getChecked() && !verify.getChecked());
		// The toast is reset before each click, so each wait sees only its own save toast.
		for (SlideSwitchView s : new SlideSwitchView[]{search, open, verify}) {
			ShadowToast.reset();
			s.performClick();
			mHost.waitFor(() -> privacy.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
		}
		GoComConnection lisi = AppHost.connect("lisi");
		GoComVCard card = lisi.getVCard("zhaoliu@gocom");
		// All three flags have flipped on the user's card.
		assertEquals("false|false|true", card.mCansearch + "|" + card.mIsopen + "|" + card.mNeedapprove);
		// Once searching is turned off, a search by name finds nothing.
		assertTrue(lisi.searchDepartmembers("赵六").isEmpty());
		try {
			// With approval now required, adding the user directly is expected to throw
			// XMPPException.
			lisi.modifyAddressBooks(null, new ArrayList<String>(Arrays.asList("zhaoliu@gocom")), null, null, null, null, null, null);
			fail("saved without a request");
		} catch (XMPPException e) {
			// zhaoliu must approve lisi first
		}
		lisi.disconnect();
		DetailUserActivity detail = mHost.start(DetailUserActivity.class, new Intent(mHost.app(), DetailUserActivity.class).putExtra("id", "zhaoliu@gocom"));
		// With open info off, the detail page hides both the phone row and the email row.
		mHost.waitFor(() -> detail.findViewById(R.id.ll_cellphone).getVisibility() == View.GONE && detail.findViewById(R.id.ll_email).getVisibility() == View.GONE);
		assertNotNull(open(mHost, privacy, R.id.addwhitelist, WhitelistActivity.class));
	}

	@Test
	public void signOutGoesBackToTheLoginScreen() throws Exception {
		SetupActivity me = me(mHost, sServer, "lisi");
		signOut(mHost, sServer, me, "lisi");
		// Signing out clears the saved password.
		assertEquals("", GCApplication.getGoComIMConfig().getPwd());
		// MainActivity records a finishSource of 1 on this path.
		assertEquals(1, MainActivity.sInstance.finishSource);
	}

	@Test
	public void meRowsOpenMyFilesCollectionActivitiesAndInstallHelp() throws Exception {
		SetupActivity me = me(mHost, sServer, "lisi");
		me.findViewById(R.id.setup_file).performClick();
		mHost.follow();
		assertNotNull(mHost.find(ChooseFileActivity.class));
		// a study kept from its page shows in the collection, whose close link closes it
		HttpUtils.doGetString("http://127.0.0.1:8801/wlzx/service/study/collect?token=" + Base64.encodeToString("lisi@gocom".getBytes(), Base64.NO_WRAP) + "&id=2");
		WebViewActivity collect = open(mHost, me, R.id.setup_collect, CanFinishWebViewActivity.class);
		assertTrue(SportActivityTest.page(collect.mWebView).contains("履职工作手册"));
		shadowOf(collect.mWebView).getWebViewClient().shouldOverrideUrlLoading(collect.mWebView, "gocom_cmd://close");
		assertTrue(collect.isFinishing());
		WebViewActivity activities = open(mHost, me, R.id.setup_myactivity, WebViewActivity.class);
		assertTrue(SportActivityTest.page(activities.mWebView).contains("<p>基层调研</p>"));
		assertNotNull(open(mHost, me, R.id.setup_member_install, HelpMemberInstallActivity.class));
	}
}
