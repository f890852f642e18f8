/*
 * Tests the resumption tab and the screens it leads to. Each test signs a user into the shared
 * stub server and walks MainActivity tabs, web page screens, the resumption history list, the
 * capture screen and the forward picker. Robolectric's WebView loads nothing, so follow fetches a
 * page over HTTP, finds a link by its label and hands it to the WebView's client as a tap would.
 * opens and record return the URL that a screen loaded. Tests that stop sServer start a new one on
 * AppHost.IM_PORT before they end, because the other tests rely on it.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.AppTestCase;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.ShadowPostWebView;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.GoComPacketFilter;
import com.garbenor.gocom.improtocol.Msg;
import com.garbenor.gocom.improtocol.MyResumption;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.HttpUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResumptionActivityTest extends AppTestCase {

	/**
	 * The user is signed in first, so MainActivity starts logged in; the activity shown in its
	 * resumption tab is returned.
	 */
	private ResumptionActivity resumption(String user) throws Exception {
		mHost.signIn(sServer, user);
		MainActivity main = mHost.start(MainActivity.class, new Intent(mHost.app(), MainActivity.class));
		return (ResumptionActivity) mHost.tab(main, "resumption");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The address that the page screen opened by the view loads; the screen is closed again. */
	private String opens(Activity from, int id, Class<? extends WebViewActivity> cls) throws Exception {
		WebViewActivity page = PersonalInformationActivityTest.open(mHost, from, id, cls);
		// Newlines are removed from the loaded URL, since they would break the string checks and
		// the HTTP fetch.
		String url = shadowOf(page.mWebView).getLastLoadedUrl().replace("\n", "");
		// The page screen is closed and the host settled, so that the next tile is opened from the
		// tab again.
		page.finish();
		mHost.follow();
		return url;
	}

	/** Follows the link that the WebView's page shows under label, as a tap on it would. */
	static void follow(WebView web, String label) throws Exception {
		follow(web, shadowOf(web).getLastLoadedUrl().replace("\n", ""), label);
	}

	/** The same, on the page at url (the page stays when the WebView runs a script). */
	static void follow(WebView web, String url, String label) throws Exception {
		String page = HttpUtils.doGetString(url);
		// The label's anchor is found by the quote and tag around it. The link is the text between
		// the last href=" before it (6 characters long) and that quote. For <a
		// href="view?a=1&amp;b=2">转发</a> the link becomes view?a=1&b=2 once &amp; is unescaped. If
		// the label is absent, end is -1 and substring throws.
		int end = page.indexOf("\">" + label + "<");
		String link = page.substring(page.lastIndexOf("href=\"", end) + 6, end).replace("&amp;", "&");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.contains("://") ? link : new URL(new URL(url), link).toString());
	}

	/** Opens my resumption from the me tab and taps the newest record of the type; returns the page it loads. */
	private String record(Activity me, String type) throws Exception {
		ListView list = (ListView) PersonalInformationActivityTest.open(mHost, me, R.id.setup_myresumption, MyResumptionActivity.class).findViewById(R.id.listview);
		// The list must hold at least one row beyond its header and footer views before the rows
		// are scanned.
		mHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Rows are scanned until a WebViewActivity appears. Only MyResumption items of the given
		// type are tapped, so header and footer rows are skipped. A list without such a record
		// runs past its end and throws.
		for (int i = 0; mHost.find(WebViewActivity.class) == null; i++) {
			if (list.getAdapter().getItem(i) instanceof MyResumption && ((MyResumption) list.getAdapter().getItem(i)).getType().equals(type)) {
				list.performItemClick(null, i, 0);
				mHost.follow();
			}
		}
		return shadowOf(mHost.find(WebViewActivity.class).mWebView).getLastLoadedUrl().replace("\n", "");
	}

	/** Taps the row of the organisation tree named name, once it shows. */
	private void tap(ListView tree, String name) throws Exception {
		mHost.waitFor(() -> {
			// Every check rescans the whole tree, since the name may not be listed yet; the first
			// row with that name is tapped once and the wait ends.
			for (int i = 0; i < tree.getAdapter().getCount(); i++) {
				if (name.equals(((Departmember) tree.getAdapter().getItem(i)).getName())) {
					tree.performItemClick(null, i, 0);
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void theTabShowsTheTopicAndLatestStudiesAndEachTileOpensItsPage() throws Exception {
		ResumptionActivity r = resumption("lisi");
		mHost.waitFor(() -> text(r, R.id.tv_title).equals("学习贯彻全会精神"));
		assertEquals("2", text(r, R.id.tv_notice_number));
		assertEquals("1", text(r, R.id.tv_zl_number));
		ListView studies = (ListView) r.findViewById(R.id.lv_resum);
		mHost.waitFor(() -> studies.getAdapter() != null);
		assertEquals(2, studies.getAdapter().getCount());
		// The topic tile opens tab 0 of the topic with id 1, while the materials and discussion
		// tiles open the same page at tabs 1 and 2.
		assertTrue(opens(r, R.id.rl_zt_item, SubjectDetailWebViewActivity.class).matches(".*/doTopicDetail\\?id=1&token=.*&tab=0"));
		assertTrue(opens(r, R.id.ll_ziliao, SubjectDetailWebViewActivity.class).endsWith("&tab=1"));
		assertTrue(opens(r, R.id.ll_discuss, SubjectDetailWebViewActivity.class).endsWith("&tab=2"));
		assertTrue(opens(r, R.id.rl_allzt, SpecaialWebViewActivity.class).contains("/wlzx/service/doTopicList?token="));
		assertTrue(opens(r, R.id.ll_wdsq, SocialOpinionWebViewActivity.class).contains("/wlzx/service/sqmy/list?token="));
		assertTrue(opens(r, R.id.tv_my_study, StudyWebViewActivity.class).contains("/wlzx/service/study/myStudy?token="));
		assertTrue(opens(r, R.id.tv_studyall, StudyWebViewActivity.class).contains("/wlzx/service/studycenter?token="));
		// The first study's row is tapped; its detail URL ends with its id, and the page is
		// fetched to check its content.
		studies.performItemClick(studies.getAdapter().getView(0, null, studies), 0, 0);
		mHost.follow();
		String detail = shadowOf(mHost.find(WebViewActivity.class).mWebView).getLastLoadedUrl();
		assertTrue(detail.endsWith("&id=1"));
		assertTrue(HttpUtils.doGetString(detail.replace("\n", "")).contains("全会公报全文"));
		assertTrue(PersonalInformationActivityTest.open(mHost, r, R.id.ll_fysq, ResponseOpinionActivity.class) != null);
	}

	@Test
	public void aForwardLinkWhoseAddressIsNotEncodedOpensThePicker() throws Exception {
		ResumptionActivity r = resumption("lisi");
		ListView studies = (ListView) r.findViewById(R.id.lv_resum);
		mHost.waitFor(() -> studies.getAdapter() != null && studies.getAdapter().getCount() > 0);
		studies.performItemClick(studies.getAdapter().getView(0, null, studies), 0, 0);
		mHost.follow();
		WebView web = mHost.find(WebViewActivity.class).mWebView;
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "forward://appId=portal&title=如何把全会精神落到实处"
				+ "&summary=如何把全会精神落到实处&url=http://127.0.0.1:8801/wlzx/service/doSubjectView?subject_id=1");
		mHost.follow();
		assertNotNull(mHost.find(RecentUserActivity.class));
	}

	@Test
	public void withoutNetworkTheTabSaysSoAndShowsItsEmptyStates() throws Exception {
		mHost.signIn(sServer, "lisi");
		// The network is removed before MainActivity starts, so the tab's first load already finds
		// none.
		shadowOf((ConnectivityManager) mHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = mHost.start(MainActivity.class, new Intent(mHost.app(), MainActivity.class));
		ResumptionActivity r = (ResumptionActivity) mHost.tab(main, "resumption");
		assertEquals("请检查网络！", ShadowToast.getTextOfLatestToast());
		mHost.waitFor(() -> r.findViewById(R.id.ll_emptyd).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, r.findViewById(R.id.ll_emptydata).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.rl_zt_item).getVisibility());
	}

	/** The user's resumption history from the me tab, with its first page of ten shown, after the user commented on a topic comments times. */
	private MyResumptionActivity myResumption(String user, int comments) throws Exception {
		SetupActivity me = PersonalInformationActivityTest.me(mHost, sServer, user);
		for (int i = 0; i < comments; i++) {
			// Each comment is posted straight to the stub server as one XML form field; reading
			// the response makes sure the request completes before the next one.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8801/wlzx/service/doSubjectSave").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("content=<root><subject_id>1</subject_id><user_id>" + user + "@gocom</user_id><content>意见" + i
					+ "</content></root>").getBytes("UTF-8"));
			c.getInputStream().close();
		}
		MyResumptionActivity history = PersonalInformationActivityTest.open(mHost, me, R.id.setup_myresumption, MyResumptionActivity.class);
		ListView list = (ListView) history.findViewById(R.id.listview);
		// The wait needs exactly ten data rows plus the header and footer views, which is one full
		// first page.
		mHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		return history;
	}

	@Test
	public void myResumptionHistoryPagesTenAtATime() throws Exception {
		// eleven comments on a topic: with the one record that wangwu has, twelve
		MyResumptionActivity history = myResumption("wangwu", 11);
		ListView list = (ListView) history.findViewById(R.id.listview);
		history.onLoadMore();
		// 11 comments plus wangwu's one record make 12: the first page holds 10, this load adds
		// the other 2, and the next load finds none.
		mHost.waitFor(() -> list.getAdapter().getCount() == 12 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		history.onLoadMore();
		mHost.waitFor(() -> "已没有更多履职记录".equals(ShadowToast.getTextOfLatestToast()));
		// newest first; a discussion record opens its topic, whose forward link opens the picker
		int first = list.getHeaderViewsCount();
		// i ran from 0 to 10, so the last comment posted is the newest and comes first after the
		// header rows.
		assertEquals("意见10", ((MyResumption) list.getAdapter().getItem(first)).getContent());
		list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
		mHost.follow();
		WebView web = mHost.find(WebViewActivity.class).mWebView;
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/wlzx/service/doSubjectView?subject_id=1"));
		follow(web, "转发");
		mHost.follow();
		assertNotNull(mHost.find(RecentUserActivity.class));
	}

	@Test
	public void aPageOfMyResumptionThatFailsStopsLoadingAndCanBePulledAgain() throws Exception {
		MyResumptionActivity history = myResumption("zhaoliu", 10);
		ListView list = (ListView) history.findViewById(R.id.listview);
		sServer.stop();
		// The last adapter row is the footer; clicking it loads the next page while the server is
		// stopped.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		mHost.waitFor(() -> footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, history.findViewById(R.id.fail_load).getVisibility());
		// pulled again once the server is back, the page loads (the new server has no more records)
		sServer = AppHost.startServer(AppHost.IM_PORT);
		footer.performClick();
		mHost.waitFor(() -> "已没有更多履职记录".equals(ShadowToast.getTextOfLatestToast()));
		// fail_load is hidden again once a load succeeds, even a load that brings no records.
		assertEquals(View.GONE, history.findViewById(R.id.fail_load).getVisibility());
	}

	@Test
	public void myResumptionOfTheNextUserOnThePhoneOpensThatUsersReading() throws Exception {
		PersonalInformationActivityTest.open(mHost, PersonalInformationActivityTest.me(mHost, sServer, "lisi"), R.id.setup_myresumption, MyResumptionActivity.class).finish();
		GCApplication.loginOut();
		// lisi's session must be gone from the server before zhangsan signs in, so that the
		// history screen belongs to the new user.
		mHost.waitFor(() -> sServer.getSession("lisi") == null);
		String url = record(PersonalInformationActivityTest.me(mHost, sServer, "zhangsan"), "阅读资料");
		// The loginName is the Base64 of zhangsan@gocom without line breaks, which shows that the
		// reading record is built for the current user and not for lisi.
		assertTrue(url.contains("/doMaterialView?loginName=" + Base64.encodeToString("zhangsan@gocom".getBytes(), Base64.NO_WRAP) + "&id=1"));
		assertTrue(HttpUtils.doGetString(url).contains("全会公报解读"));
	}

	@Test
	public void aTopicPageLinksToItsJoinAndReadListsItsFileAndItsDiscussion() throws Exception {
		ResumptionActivity r = resumption("lisi");
		mHost.waitFor(() -> text(r, R.id.tv_title).length() > 0);
		follow(PersonalInformationActivityTest.open(mHost, r, R.id.rl_zt_item, SubjectDetailWebViewActivity.class).mWebView, "参与");
		mHost.follow();
		DetailGroupActivity join = mHost.find(DetailGroupActivity.class);
		// The join screen's text shows two participants, and its avatar grid fills to match.
		assertTrue(AppHost.describe(join).contains("参与 2 人"));
		GridView joined = (GridView) join.findViewById(R.id.gridview_avatar);
		mHost.waitFor(() -> joined.getAdapter().getCount() == 2);

		WebView web = PersonalInformationActivityTest.open(mHost, r, R.id.ll_ziliao, SubjectDetailWebViewActivity.class).mWebView;
		follow(web, "查阅");
		mHost.follow();
		GridView readers = (GridView) mHost.find(DetailGroupReadActivity.class).findViewById(R.id.gridview_avatar);
		mHost.waitFor(() -> readers.getAdapter().getCount() == 2);

		// the file: no SD card first, then downloaded and opened
		follow(web, "下载");
		// While external storage is not marked mounted, the download stops at the SD card toast;
		// once it is mounted, the same link downloads the file.
		assertEquals("sd卡不可用,请检查是否安装成功", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		follow(web, "下载");
		Intent open = null;
		// For up to 10 s the main looper is idled 20 ms at a time while the thread sleeps 20 ms,
		// which lets the download finish and post its view intent. The loop stops at the first
		// started activity; if none comes, open stays null and the next line fails.
		for (long end = System.currentTimeMillis() + 10000; open == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			open = shadowOf(mHost.app()).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The file is read back from the intent's path to check the downloaded bytes.
		assertEquals("全会公报解读全文", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void aTopicsJoinAndReadListsSaySoWhenTheServerIsDown() throws Exception {
		ResumptionActivity r = resumption("lisi");
		mHost.waitFor(() -> text(r, R.id.tv_title).length() > 0);
		WebView activities = PersonalInformationActivityTest.open(mHost, r, R.id.rl_zt_item, SubjectDetailWebViewActivity.class).mWebView;
		WebView materials = PersonalInformationActivityTest.open(mHost, r, R.id.ll_ziliao, SubjectDetailWebViewActivity.class).mWebView;
		follow(activities, "参与");
		follow(materials, "查阅");
		// the server goes down before the two lists ask for their members
		sServer.stop();
		try {
			mHost.follow();
			List<Dialog> shown = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
			// The last two shown dialogs are taken as the spinners of the two list screens; the
			// wait ends once both are dismissed.
			List<Dialog> spinners = shown.subList(shown.size() - 2, shown.size());
			mHost.waitFor(() -> !spinners.get(0).isShowing() && !spinners.get(1).isShowing());
			assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		} finally {
			sServer = AppHost.startServer(AppHost.IM_PORT);
		}
	}

	@Test
	public void anActivitysCodeScannedFromItsPageSignsTheUserInAndTheListGrows() throws Exception {
		ResumptionActivity r = resumption("lisi");
		mHost.waitFor(() -> text(r, R.id.tv_title).length() > 0);
		WebViewActivity topic = PersonalInformationActivityTest.open(mHost, r, R.id.rl_zt_item, SubjectDetailWebViewActivity.class);
		follow(topic.mWebView, "扫码签到");
		mHost.follow();
		CaptureActivity capture = mHost.find(CaptureActivity.class);
		Camera.Size size = capture.mCamera.getParameters().getPreviewSize();
		// The code encodes the activity's sign-in URL with activityId 1, using the same frame
		// builder as the meeting check-in.
		shadowOf(capture.mCamera).invokePreviewCallback(RegisterSignActivityTest.frame(
				"http://127.0.0.1:8801/wlzx/hdzx/mobile/activitySign.jsp?activityId=1", size.width, size.height));
		mHost.waitFor(() -> mHost.find(CaptureActivity.class) == null);
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		// The capture result is handed to the topic screen with result code 1001 and no data. The
		// screen reloads its WebView exactly once, and the reloaded page shows two sign-ins.
		shadowOf(topic).receiveResult(capture.getIntent(), 1001, null);
		assertEquals(1, shadowOf(topic.mWebView).getReloadInvocations());
		assertTrue(HttpUtils.doGetString(shadowOf(topic.mWebView).getLastLoadedUrl().replace("\n", "")).contains("num=2&amp;state=sign"));
		// the check-in is a record of my resumption, which opens the activity's page
		topic.finish();
		mHost.follow();
		// The check-in appears in the setup tab's history under its type, and the page that record
		// opens is fetched.
		String page = HttpUtils.doGetString(record(mHost.tab(mHost.find(MainActivity.class), "setup"), "活动签到"));
		assertTrue(page.contains("基层调研") && page.contains("num=2&amp;state=sign"));
	}

	@Test
	public void aDiscussionTakesACommentAndForwardsToAUser() throws Exception {
		// zhangsan connects and messages lisi before the picker opens. The picker then lists two
		// rows, and row 1 is the user whose connection receives the forward.
		GoComConnection zhangsan = AppHost.connect("zhangsan");
		ResumptionActivity r = resumption("lisi");
		AppHost.send(zhangsan, 1, "lisi@gocom", "你好");
		mHost.waitFor(() -> text(r, R.id.tv_title).length() > 0);
		WebViewActivity topic = PersonalInformationActivityTest.open(mHost, r, R.id.ll_discuss, SubjectDetailWebViewActivity.class);
		follow(topic.mWebView, "讨论");
		mHost.follow();
		CommentWebViewActivity discussion = mHost.find(CommentWebViewActivity.class);
		WebView web = (WebView) discussion.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/wlzx/service/doSubjectView?subject_id=1"));
		((EditText) discussion.findViewById(R.id.etTalk)).setText("同意");
		discussion.findViewById(R.id.btnSend).performClick();
		// the WebView posts the form; the test posts it for it and reads the page that comes back
		ShadowPostWebView post = Shadow.extract(web);
		HttpURLConnection c = (HttpURLConnection) new URL(post.mPostUrl).openConnection();
		c.setDoOutput(true);
		OutputStream os = c.getOutputStream();
		os.write(post.mPostData);
		os.close();
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("<li>李四: 同意</li>"));

		// The collector is created before forwarding, so the p2p Msg cannot arrive unseen; it
		// accepts only Msg packets of type p2p.
		PacketCollector collector = zhangsan.createPacketCollector(new GoComPacketFilter(Msg.class, "p2p"));
		follow(web, "转发");
		mHost.follow();
		RecentUserActivity pick = mHost.find(RecentUserActivity.class);
		ListView users = (ListView) pick.findViewById(R.id.lv);
		mHost.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 2);
		users.performItemClick(users.getAdapter().getView(1, null, users), 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog sends the forward and opens a single chat.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mHost.waitFor(() -> mHost.find(SingleChatActivity.class) != null);
		Msg got = (Msg) collector.nextResult(5000);
		assertEquals("议事厅", got.mAttris.getAttributeValue("source"));
		// The forwarded message names its source and links back to the topic page.
		assertTrue(got.getInfoContent().href.endsWith("/wlzx/service/doSubjectView?subject_id=1"));

		// again, to a user found in the organisation
		SingleChatActivity first = mHost.find(SingleChatActivity.class);
		follow(web, "转发");
		mHost.follow();
		// The organisation button opens OrgActivity, where the office row is tapped first so that
		// its member row appears.
		mHost.find(RecentUserActivity.class).findViewById(R.id.text_addressbooks_online).performClick();
		mHost.follow();
		ListView tree = (ListView) mHost.find(OrgActivity.class).findViewById(R.id.lv);
		tap(tree, "办公室");
		tap(tree, "张三");
		// The wait needs the tree closed and a SingleChatActivity other than the first one, which
		// shows that a new chat opened for the second forward.
		mHost.waitFor(() -> mHost.find(OrgActivity.class) == null && mHost.find(SingleChatActivity.class) != first);
		assertEquals("议事厅", ((Msg) collector.nextResult(5000)).mAttris.getAttributeValue("source"));
		// The extra connection is closed so that it does not outlive the test.
		zhangsan.disconnect();
	}
}
