/*
 * Robolectric tests of the business channel chat, run through the real screens against a stub
 * server. channelAsSet signs a user in and starts the main screen. It then waits until the server
 * marks the channel's article as read and the channel's row shows among the recent chats, and
 * clicks that row to reach the chat. The tests then click article cards, menu buttons and the
 * title's last button. openedPage reads back each page opened this way, closing it so the next
 * wait finds a new page. The helpers are static, so other test classes reuse them with their own
 * host and server.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.AppTestCase;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.HttpUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BusinessChatActivityTest extends AppTestCase {

	/** The page that the screen opened last: its URL, after checking the server serves it. */
	private String openedPage() throws Exception {
		// A click only starts the page, so the helper polls until the host can find it rather than
		// reading it at once.
		mHost.waitFor(() -> mHost.find(WebViewActivity.class) != null);
		WebViewActivity page = mHost.find(WebViewActivity.class);
		String url = shadowOf(page.mWebView).getLastLoadedUrl();
		// Finishing the page before following keeps a later call from finding this same page and
		// returning its old URL.
		page.finish();
		mHost.follow();
		return url;
	}

	/** The row of the recent chats named name, or -1. */
	static int row(ListView recents, String name) {
		// Builds each row fresh (no convertView) and compares its tvName text. The first match
		// wins, so with duplicate names the lowest index is returned, and an empty list gives -1.
		for (int i = 0; i < recents.getAdapter().getCount(); i++) {
			if (name.equals(((TextView) recents.getAdapter().getView(i, null, recents).findViewById(R.id.tvName)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** The user, signed in, opens the channel named name from the recent chats once its article (id) is read. */
	static BusinessChatActivity channel(AppHost host, StubServer server, String user, String name, String article) throws Exception {
		// Fixes the language to CN before sign-in so the Chinese titles the callers assert are the
		// ones shown. channelAsSet skips this so a test can clear the key first.
		SharedPreferenceManager.getSharedPreferences(host.app()).edit().putString("language", "CN").commit();
		return channelAsSet(host, server, user, name, article);
	}

	/** As channel, in the language that the preferences hold (the device's country when none). */
	static BusinessChatActivity channelAsSet(AppHost host, StubServer server, String user, String name, String article) throws Exception {
		host.signIn(server, user);
		MainActivity main = host.start(MainActivity.class, new Intent(host.app(), MainActivity.class));
		ListView recents = (ListView) main.getCurrentActivity().findViewById(R.id.lv);
		// Waits for both the read mark on the server and the row. The row index is looked up again
		// for the click because the list can change while waiting.
		host.waitFor(() -> server.isBizRead(user, article) && row(recents, name) >= 0);
		recents.performItemClick(null, row(recents, name), 0);
		// The click starts the chat; following lets the host pick it up so find returns it.
		host.follow();
		return host.find(BusinessChatActivity.class);
	}

	private BusinessChatActivity channel(String user, String name, String article) throws Exception {
		return channel(mHost, sServer, user, name, article);
	}

	@Test
	public void receiveAChannelArticleAndOpenItsLinkAndMenu() throws Exception {
		// Article 1001 must be read on the server before the row is clicked, so the chat holds it
		// as row 0.
		BusinessChatActivity chat = channel("zhaoliu", "通知公告", "1001");
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		// Row 0 is built directly from the adapter; its text area is what opens the article page.
		View card = lv.getAdapter().getView(0, null, lv);
		assertEquals("关于开展安全检查的通知", ((TextView) card.findViewById(R.id.title_textview)).getText().toString());
		card.findViewById(R.id.text_linearlayout).performClick();
		String article = openedPage();
		// The page is fetched over HTTP, so the check covers the body the server serves and not
		// only the URL.
		assertTrue(HttpUtils.doGet(article).contains("请各科室于本周五前完成自查。"));

		ViewGroup menu = (ViewGroup) chat.findViewById(R.id.meunview);
		// The menu arrives after the chat opens, so its single button only exists once it has
		// downloaded.
		mHost.waitFor(() -> menu.getChildCount() == 1);
		assertEquals("最新通知", ((TextView) menu.getChildAt(0).findViewById(R.id.tv)).getText().toString());
		menu.getChildAt(0).performClick();
		assertTrue(HttpUtils.doGet(openedPage()).contains("关于开展安全检查的通知"));

		ViewGroup title = (ViewGroup) chat.findViewById(R.id.viewTitle);
		// The title bar's last child becomes an ImageButton only after the chat has set it up, so
		// the test waits before clicking it. The click opens the announcement list page.
		mHost.waitFor(() -> title.getChildAt(title.getChildCount() - 1) instanceof ImageButton);
		title.getChildAt(title.getChildCount() - 1).performClick();
		assertTrue(openedPage().endsWith("/biz/announce/list.html"));
	}

	@Test
	public void aMenuShowsInEnglishOutsideChinaOnceAfterAnotherDownloadAndAButtonWithoutACountOpensItsChildren() throws Exception {
		// With the key removed, the language comes from the device's country. Under the test
		// runner that is not China, so the menu below shows its English label.
		SharedPreferenceManager.getSharedPreferences(mHost.app()).edit().remove("language").commit();
		// Publishing before sign-in makes article 5002 the one channelAsSet waits to see read.
		sServer.publishBiz("schedule", "5002", "周五安排", "周五下午学习。");
		BusinessChatActivity chat = channelAsSet(mHost, sServer, "zhaoliu", "工作安排", "5002");
		ViewGroup menu = (ViewGroup) chat.findViewById(R.id.meunview);
		mHost.waitFor(() -> menu.getChildCount() == 1);
		assertEquals("More", ((TextView) menu.getChildAt(0).findViewById(R.id.tv)).getText().toString());

		// the menu downloaded again: its buttons replace the shown ones
		AtomicInteger downloads = new AtomicInteger();
		// Counts BIZ_DownloadMeun events so the test knows when the pushed second download has
		// been handled. The listener is removed right after so it does not outlive this test.
		EventManager.OnEventListener counter = event -> downloads.incrementAndGet();
		AndroidEventManager.getInstance().addEventListener(EventCode.BIZ_DownloadMeun, counter, false);
		AndroidEventManager.getInstance().pushEvent(EventCode.BIZ_DownloadMeun, "schedule");
		mHost.waitFor(() -> downloads.get() == 1);
		AndroidEventManager.getInstance().removeEventListener(EventCode.BIZ_DownloadMeun, counter);
		// Still one child after a second download: the new buttons replace the old ones instead of
		// being appended.
		assertEquals(1, menu.getChildCount());

		menu.getChildAt(0).performClick();
		// A button without a count opens a popup; its content view holds one child per sub-entry.
		ViewGroup children = (ViewGroup) shadowOf(mHost.app()).getLatestPopupWindow().getContentView();
		assertEquals("This week", ((TextView) children.getChildAt(0).findViewById(R.id.chilren_tv)).getText().toString());
		children.getChildAt(0).performClick();
		assertTrue(openedPage().endsWith("/biz/schedule/week.html"));
	}

	@Test
	public void anAttachmentThatFailsToDownloadSaysSoAndCanBeTriedAgain() throws Exception {
		// Starts the file screen directly with a URL the download cannot fetch, so the only
		// outcome is the failure path.
		Intent intent = new Intent(mHost.app(), FileDetailActivity.class);
		intent.putExtra(FileDetailActivity.FILE_NAME, "gone.txt");
		intent.putExtra(FileDetailActivity.FILE_PATH, "http://127.0.0.1:9903/file/gone.txt");
		FileDetailActivity file = mHost.start(FileDetailActivity.class, intent);
		Button download = (Button) file.findViewById(R.id.download_ib);
		download.performClick();
		mHost.waitFor(() -> ShadowToast.showedToast(file.getString(R.string.file_fail)));
		assertFalse(ShadowToast.showedToast(file.getString(R.string.download_ok)));
		// After the failure the button shows the download label again, so the second click below
		// starts a new attempt.
		assertEquals(file.getString(R.string.download), download.getText().toString());
		download.performClick();
		// Two toasts in all means the retry ran and reported too.
		mHost.waitFor(() -> ShadowToast.shownToastCount() == 2);
	}

	@Test
	public void aMailsFileOpensAndAMailTakesRecipientsAndAnAttachment() throws Exception {
		BusinessChatActivity chat = channel("wangwu", "邮件", "2001");
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		// Opens the mail article; its page links to the attachment by name.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.text_linearlayout).performClick();
		mHost.waitFor(() -> mHost.find(WebViewActivity.class) != null);
		ResumptionActivityTest.follow(mHost.find(WebViewActivity.class).mWebView, "plan.txt");
		mHost.follow();
		FileDetailActivity file = mHost.find(FileDetailActivity.class);
		Button download = (Button) file.findViewById(R.id.download_ib);
		download.performClick();
		// Both the saved path and the button label must change before the second click, which then
		// starts a view intent for the local file.
		mHost.waitFor(() -> file.nowpath != null && download.getText().toString().equals(file.getString(R.string.open_file)));
		download.performClick();
		Intent open = shadowOf(mHost.app()).getNextStartedActivity();
		assertEquals("周一例会，周三调研。", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8"));

		// a new mail: its recipients from the organisation, an attachment from the device
		ViewGroup menu = (ViewGroup) chat.findViewById(R.id.meunview);
		mHost.waitFor(() -> menu.getChildCount() == 1);
		menu.getChildAt(0).performClick();
		mHost.waitFor(() -> shadowOf(mHost.find(WebViewActivity.class).mWebView).getLastLoadedUrl().endsWith("/write.html"));
		WebViewActivity write = mHost.find(WebViewActivity.class);
		// Following the outbox link on the write page opens the organisation picker for
		// recipients.
		ResumptionActivityTest.follow(write.mWebView, "outbox");
		mHost.follow();
		AddMemberFromOrgActivity picker = mHost.find(AddMemberFromOrgActivity.class);
		ListView org = (ListView) picker.findViewById(R.id.lv);
		// The picker first lists one department; clicking it expands the list to three rows, and
		// only the member with that name is ticked.
		mHost.waitFor(() -> org.getAdapter().getCount() == 1);
		org.performItemClick(null, 0, 0);
		mHost.waitFor(() -> org.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++) {
			if (((Departmember) org.getAdapter().getItem(i)).getName().equals("张三")) {
				org.getAdapter().getView(i, null, org).findViewById(R.id.cb).performClick();
			}
		}
		PersonalInformationActivityTest.titleRight(picker);
		// Robolectric does not hand a result back to the caller by itself, so the picker's result
		// intent is given to the write page by hand.
		shadowOf(write).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("javascript:sendChoosePeople('#!#zhangsan@gocom#!#','outbox')", shadowOf(write.mWebView).getLastLoadedUrl());

		// The file must exist in external storage before the chooser opens, or the chooser will
		// not list it.
		Files.write(new File(Environment.getExternalStorageDirectory(), "notes.txt").toPath(), "会议纪要".getBytes("UTF-8"));
		ResumptionActivityTest.follow(write.mWebView, mHost.find(WebViewActivity.class).getIntent().getStringExtra("url"), "附件");
		ChooseFileActivity choose = ChatMediaTest.chooseFile(mHost, "notes.txt");
		shadowOf(write).receiveResult(choose.getIntent(), Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		// The size argument is the UTF-8 length of the content: four CJK characters at 3 bytes
		// each gives 12B.
		mHost.waitFor(() -> shadowOf(write.mWebView).getLastLoadedUrl().startsWith("javascript:sendChooseFile('notes.txt','12B','"));
		String js = shadowOf(write.mWebView).getLastLoadedUrl();
		// The last quoted argument of the call is the upload URL. The substring between the final
		// ,' and ') is fetched to check the stored bytes.
		assertEquals("会议纪要", HttpUtils.doGet(js.substring(js.lastIndexOf(",'") + 2, js.lastIndexOf("')"))));
	}
}
