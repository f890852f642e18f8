/*
 * Exercises the moments feed and its post, range, photo, comment, praise and detail screens
 * against a stub server started anew for every test, with AppHost starting activities and waiting
 * on them. Other users act through HTTP posts to the stub's blog service via publish and reply,
 * while the signed-in user acts by clicking real views. Helpers build on one another: openFeed
 * signs in and opens the moment tab, openRange and confirmRange go from the post button to the
 * range screen and back, and openIssue joins them. setUp also resets static state in
 * SharedPreferenceManager and CommentsManager so that one test's user does not reach the next.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.CommentsManager;
import com.garbenor.gocom.im.GCMoments;
import com.garbenor.gocom.im.MomentsManager;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MomentActivityTest {

	/**
	 * Static so that the static helpers publish and reply can reach its AS port; it is reassigned
	 * in every setUp and again when a test restarts the server.
	 */
	private static StubServer sServer;
	private AppHost mHost;

	/** A fresh server each test: the moments of one test are not in the next one's feed. */
	@Before
	public void setUp() throws Exception {
		// A new server on the IM port for each test; tearDown stops it so the port is free when
		// the next test starts.
		sServer = AppHost.startServer(AppHost.IM_PORT);
		mHost = new AppHost();
		// a fresh process: the preferences class holds this app's preferences, not an earlier test's
		ReflectionHelpers.setStaticField(SharedPreferenceManager.class, "sp", mHost.app().getSharedPreferences(SharedPreferenceManager.SP_APP, 0));
		// and no unread comments of an earlier test's user
		CommentsManager.getInstance().release();
	}

	@After
	public void tearDown() throws Exception {
		mHost.close();
		sServer.stop();
	}

	/** Another user posts to the whole company through the AS server's blog service. */
	private static String publish(String user, String text) {
		return publish(user, text, "全公司");
	}

	/**
	 * Returns the raw response body, which tests parse for the new moment's "id". Each post
	 * carries a fresh random uuid, no picture and receiver "all". An empty rangeNames publishes a
	 * moment with no range names.
	 */
	private static String publish(String user, String text, String rangeNames) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("code", user + "@gocom");
		form.put("uuid", UUID.randomUUID().toString());
		form.put("content", text);
		form.put("picurl", "");
		form.put("receiverid", "all");
		form.put("receivername", rangeNames);
		return HttpUtils.doPostWithParameters("http://127.0.0.1:" + sServer.getAsPort() + "/WorkShare/service/Blog/publishBlog", form);
	}

	private MomentActivity openFeed(String user) throws Exception {
		// Signs in before MainActivity starts, so the tab opens on a signed-in user.
		mHost.signIn(sServer, user);
		MainActivity main = mHost.start(MainActivity.class, new Intent(mHost.app(), MainActivity.class));
		return (MomentActivity) mHost.tab(main, "moment");
	}

	/**
	 * Keeps only GCMoments items from the adapter, so the header and any other rows are skipped.
	 * Index 0 is then the newest moment.
	 */
	private static List<GCMoments> shown(MomentActivity feed) {
		List<GCMoments> list = new ArrayList<GCMoments>();
		ListView lv = (ListView) feed.findViewById(R.id.lv);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof GCMoments) {
				list.add((GCMoments) lv.getAdapter().getItem(i));
			}
		}
		return list;
	}

	/**
	 * Down at y 300, a move halfway, and up at 300 + dy. For example, dy 400 goes 300, 500, 700.
	 * The tests use a positive dy to pull for newer moments and a negative dy to pull up for older
	 * ones.
	 */
	private static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300 + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
	}

	/**
	 * The right-most child of the title bar is the feed's post button, the range screen's confirm
	 * and the issue screen's send, so one helper serves all three.
	 */
	private static void clickTitleRight(Activity a) {
		ViewGroup title = (ViewGroup) a.findViewById(R.id.viewTitle);
		title.getChildAt(title.getChildCount() - 1).performClick();
	}

	/** The range screen as the issue screen, opened by the feed's post button, opens it, with its group come. */
	private MomentsGroupListActivity openRange(MomentActivity feed) throws Exception {
		clickTitleRight(feed);
		mHost.follow();
		mHost.find(MomentIssueActivity.class).findViewById(R.id.tv_range).performClick();
		mHost.follow();
		MomentsGroupListActivity groups = mHost.find(MomentsGroupListActivity.class);
		ListView lv = (ListView) groups.findViewById(R.id.lv_moments);
		// Waits until the group list has arrived with exactly one entry, the group whose name
		// confirmRange later expects in the range text.
		mHost.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		return groups;
	}

	/** Confirms the range screen and waits until the issue screen has heard the choice of the group. */
	private MomentIssueActivity confirmRange(MomentsGroupListActivity groups) throws Exception {
		MomentIssueActivity issue = mHost.find(MomentIssueActivity.class);
		clickTitleRight(groups);
		// Both conditions matter: the range screen may close before the issue screen has written
		// the chosen group into its range text.
		mHost.waitFor(() -> mHost.find(MomentsGroupListActivity.class) == null
				&& "范围:办公室群".equals(((TextView) issue.findViewById(R.id.tv_range)).getText().toString()));
		return issue;
	}

	/** The issue screen as the feed's post button opens it, with the range chosen. */
	private MomentIssueActivity openIssue(MomentActivity feed) throws Exception {
		MomentsGroupListActivity groups = openRange(feed);
		((CheckBox) groups.findViewById(R.id.checkBox_select)).setChecked(true);
		return confirmRange(groups);
	}

	/** Adds a photo with the camera, whose part the host plays: it writes the picture and answers OK. */
	private File takePhoto(MomentIssueActivity issue) throws Exception {
		issue.findViewById(R.id.btnAddPhoto).performClick();
		// Item 0 of the add-photo dialog starts the camera, whose intent is read next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(mHost.app()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app picks the output file and passes its Uri in EXTRA_OUTPUT. The test writes a real
		// image there, as the camera would.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(new File("src/main/res/drawable/praise_click.png").toPath(), photo.toPath());
		// The result carries no data, so the app has to find the photo through the output file it
		// chose itself.
		shadowOf(issue).receiveResult(camera, Activity.RESULT_OK, null);
		// the photo and the add cell
		mHost.waitFor(() -> ((GridView) issue.findViewById(R.id.photoGridView)).getCount() == 2);
		return photo;
	}

	@Test
	public void postWithPhotoAndFeedPullsNewerAndOlder() throws Exception {
		// Eleven posts are one more than the ten the first page shows, which leaves w1 for the
		// later pull-up.
		for (int i = 1; i <= 11; i++) {
			publish("wangwu", "w" + i);
		}
		MomentActivity feed = openFeed("lisi");
		mHost.waitFor(() -> shown(feed).size() == 10);
		assertEquals("w11", shown(feed).get(0).getContent());

		MomentIssueActivity issue = openIssue(feed);
		((EditText) issue.findViewById(R.id.issueed)).setText("今天的工作");
		File photo = takePhoto(issue);
		clickTitleRight(issue);
		// Both conditions are checked because the post is listed before its upload succeeds.
		mHost.waitFor(() -> "今天的工作".equals(shown(feed).get(0).getContent()) && shown(feed).get(0).getSendSuccess());
		GCMoments mine = shown(feed).get(0);
		assertTrue(mine.getPicUrlString().endsWith(photo.getName()));
		// A non-empty body from the photo URL shows that the picture reached the server under the
		// name the moment holds.
		assertTrue(HttpUtils.doGetString(GCApplication.getMomentPhotoUrl() + "/" + mine.getPicUrlString()).length() > 0);

		publish("wangwu", "w12");
		drag(feed.findViewById(R.id.lv), 400);
		// The refresh page still holds ten, now with w12 newest above the user's own post.
		mHost.waitFor(() -> shown(feed).size() == 10 && "w12".equals(shown(feed).get(0).getContent()));

		ListView lv = (ListView) feed.findViewById(R.id.lv);
		// the host lays the list out on a screen tall enough to show its end
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 20000);
		// The list must show its last row for the upward drag to count as pulling past the end.
		assertEquals(lv.getCount() - 1, lv.getLastVisiblePosition());
		drag(lv, -400);
		// Thirteen rows: w12, the user's post, and w11 down to w1, with w1 last at index 12.
		mHost.waitFor(() -> shown(feed).size() == 13 && "w1".equals(shown(feed).get(12).getContent()));

		// another user's feed, after this one signs out
		feed.getParent().finish();
		// Both the tab's parent and the feed are finished before signing out, so the next openFeed
		// starts a new main screen.
		feed.finish();
		GCApplication.loginOut();
		mHost.follow();
		MomentActivity other = openFeed("zhangsan");
		mHost.waitFor(() -> shown(other).size() == 10);
		// For the second user, index 1 is lisi's post just below w12. It shows the same picture
		// and the author's display name.
		assertEquals(mine.getPicUrlString(), shown(other).get(1).getPicUrlString());
		assertEquals("李四", text(row(other, 1), R.id.tvMomentsName));
	}

	/** Another user comments (type 1) or praises (type 2) through the AS server's blog service. */
	private static void reply(String user, String blogId, int type, String text) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("code", user + "@gocom");
		form.put("blogid", blogId);
		form.put("type", String.valueOf(type));
		form.put("content", text);
		form.put("touserid", "");
		form.put("tousername", "");
		HttpUtils.doPostWithParameters("http://127.0.0.1:" + sServer.getAsPort() + "/WorkShare/service/Blog/publishReply", form);
	}

	/** Row i of the feed, as the host lays it out on a screen tall enough for all rows. */
	private static View row(MomentActivity feed, int i) {
		ListView lv = (ListView) feed.findViewById(R.id.lv);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 20000);
		// Child 0 is the header, so row i is child i + 1. The 20000-pixel height makes every row a
		// laid-out child.
		return lv.getChildAt(i + 1);
	}

	private static void write(MomentActivity feed, String text) {
		((EditText) feed.findViewById(R.id.etTalk)).setText(text);
		feed.findViewById(R.id.btnSend).performClick();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void commentReplyPraiseAndNewCommentTip() throws Exception {
		String blogId = new org.json.JSONObject(publish("lisi", "周报")).getString("id");
		MomentActivity feed = openFeed("lisi");
		mHost.waitFor(() -> shown(feed).size() > 0 && blogId.equals(shown(feed).get(0).getId()));

		reply("wangwu", blogId, 1, "写得好");
		reply("zhangsan", blogId, 2, "");
		mHost.waitFor(() -> feed.findViewById(R.id.ll_tip_newComment).getVisibility() == View.VISIBLE
				&& ((TextView) feed.findViewById(R.id.tv_replay_content)).getText().toString().startsWith("2"));
		assertEquals("张三", text(row(feed, 0), R.id.tv_praise_name));
		assertEquals("写得好", text(row(feed, 0), R.id.tv_comments_content));

		feed.findViewById(R.id.ll_tip_newComment).performClick();
		mHost.follow();
		MomentReplayActivity replay = mHost.find(MomentReplayActivity.class);
		// The replay list holds both new entries, the comment and the praise.
		assertEquals(2, ((ListView) replay.findViewById(R.id.lv)).getAdapter().getCount());
		replay.finish();

		row(feed, 0).findViewById(R.id.layout_comment).performClick();
		// Tapping an existing comment turns the draft into an answer to its author, which the hint
		// shows.
		assertEquals("回复 王五", ((EditText) feed.findViewById(R.id.etTalk)).getHint().toString());
		write(feed, "谢谢");
		// Three entries: the first comment, the praise and the answer just sent.
		mHost.waitFor(() -> shown(feed).get(0).getComments().size() == 3);
		row(feed, 0).findViewById(R.id.ll_comment).performClick();
		// a comment long-pressed while writing leaves the draft a new comment
		row(feed, 0).findViewById(R.id.layout_comment).performLongClick();
		write(feed, "补充一句");
		row(feed, 0).findViewById(R.id.ll_praise).performClick();
		// Five entries: the two above, the answer, the new comment left unaddressed by the
		// long-press, and lisi's own praise.
		mHost.waitFor(() -> shown(feed).get(0).getComments().size() == 5);
		View r = row(feed, 0);
		assertEquals("写得好", text(((ViewGroup) r.findViewById(R.id.ll_comments_container)).getChildAt(0), R.id.tv_comments_content));
		// The answer to 王五 comes second in the comment container and shows the name it answers.
		assertEquals("王五", text(((ViewGroup) r.findViewById(R.id.ll_comments_container)).getChildAt(1), R.id.tv_name2));
		assertEquals("张三,李四", text(r, R.id.tv_praise_name));
		// With the user's own praise present, the praise button switches to its cancel text.
		assertEquals("取消", text(r, R.id.tv_praise));
	}

	@Test
	public void deleteCommentPraiseAndMomentAndCopyText() throws Exception {
		String blogId = new org.json.JSONObject(publish("lisi", "待删除的动态")).getString("id");
		MomentActivity feed = openFeed("lisi");
		mHost.waitFor(() -> shown(feed).size() > 0 && blogId.equals(shown(feed).get(0).getId()));
		row(feed, 0).findViewById(R.id.ll_comment).performClick();
		write(feed, "错字");
		row(feed, 0).findViewById(R.id.ll_praise).performClick();
		// Two entries on the moment: the comment and the user's praise.
		mHost.waitFor(() -> shown(feed).get(0).getComments().size() == 2);

		row(feed, 0).findViewById(R.id.tvMomentsContent).performLongClick();
		// The long-press opens the context menu, and its item is then selected directly. Item 2 on
		// the text copies it, while item 1 on a comment deletes that comment.
		feed.onContextItemSelected(new RoboMenuItem(2));
		assertEquals("待删除的动态", ((ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

		row(feed, 0).findViewById(R.id.layout_comment).performLongClick();
		feed.onContextItemSelected(new RoboMenuItem(1));
		// A second praise click by the same user takes the praise back, so the list empties.
		row(feed, 0).findViewById(R.id.ll_praise).performClick();
		mHost.waitFor(() -> shown(feed).get(0).getComments().isEmpty());
		assertEquals("赞", text(row(feed, 0), R.id.tv_praise));

		row(feed, 0).findViewById(R.id.ll_delete).performClick();
		// Robolectric's showDialog asks only onCreateDialog(int): the host presses the confirm dialog's delete
		assertTrue(shadowOf(feed).getLastShownDialogId() > 0);
		// The feed is the dialog's click listener, so calling it with the positive button confirms
		// the delete.
		feed.onClick(null, DialogInterface.BUTTON_POSITIVE);
		mHost.waitFor(() -> shown(feed).isEmpty() || !blogId.equals(shown(feed).get(0).getId()));
		Map<String, String> form = new HashMap<String, String>();
		form.put("code", "wangwu@gocom");
		form.put("blogid", blogId);
		// Asked as another user, the server answers an empty object for the deleted moment.
		assertEquals("{}", HttpUtils.doPostWithParameters("http://127.0.0.1:" + sServer.getAsPort() + "/WorkShare/service/Blog/getBlogDetail", form));
	}

	@Test
	public void openDetailFromNewComments() throws Exception {
		String blogId = new org.json.JSONObject(publish("lisi", "详情里的动态")).getString("id");
		MomentActivity feed = openFeed("lisi");
		reply("zhaoliu", blogId, 1, "看看详情");
		mHost.waitFor(() -> feed.findViewById(R.id.ll_tip_newComment).getVisibility() == View.VISIBLE);
		feed.findViewById(R.id.ll_tip_newComment).performClick();
		mHost.follow();
		ListView list = (ListView) mHost.find(MomentReplayActivity.class).findViewById(R.id.lv);
		// Position 0 of the replay list is the one new comment, and clicking it opens that
		// moment's detail.
		list.performItemClick(null, 0, 0);
		mHost.follow();
		MomentDetailActivity detail = mHost.find(MomentDetailActivity.class);
		mHost.waitFor(() -> "详情里的动态".equals(((TextView) detail.findViewById(R.id.tvMomentDetailContent)).getText().toString()));
		assertEquals("李四", ((TextView) detail.findViewById(R.id.tvMomentDetailsName)).getText().toString());
		// describe's text of the detail screen must include the other user's comment.
		assertTrue(AppHost.describe(detail).contains("看看详情"));
		detail.findViewById(R.id.ll_praise).performClick();
		// The praise shows the signed-in user's own display name.
		mHost.waitFor(() -> "李四".equals(((TextView) detail.findViewById(R.id.tvDetailPraiseName)).getText().toString()));
		// a comment long-pressed while writing leaves the draft a new comment
		detail.findViewById(R.id.ll_comment).performClick();
		detail.findViewById(R.id.layout_comment).performLongClick();
		((EditText) detail.findViewById(R.id.etTalk)).setText("我也来说");
		detail.findViewById(R.id.btnSend).performClick();
		mHost.waitFor(() -> AppHost.describe(detail).contains("我也来说"));
		// The earlier comment must still be there after the new one is added.
		assertTrue(AppHost.describe(detail).contains("看看详情"));
	}

	/** A new user's store is empty: the first refresh fills a page, and a pull-up then loads the older one. */
	@Test
	public void firstRefreshThenPullUpLoadsOlder() throws Exception {
		for (int i = 1; i <= 11; i++) {
			publish("wangwu", "w" + i);
		}
		MomentActivity feed = openFeed("lisi");
		mHost.waitFor(() -> shown(feed).size() == 10);
		// a shown moment changes before the pull-up, which brings it again
		reply("zhangsan", shown(feed).get(0).getId(), 1, "先看");
		// Called only for its layout, so the list shows its end before the upward drag.
		row(feed, 9); // lays the list out on a screen that shows its end
		drag(feed.findViewById(R.id.lv), -400);
		mHost.waitFor(() -> shown(feed).size() == 11 && "w1".equals(shown(feed).get(10).getContent()));
		// The pull-up brings back the moment that changed before it, now with the comment.
		mHost.waitFor(() -> shown(feed).get(0).getComments().size() == 1);
		// and a comment on it is added to the row that shows it
		row(feed, 0).findViewById(R.id.ll_comment).performClick();
		write(feed, "再看");
		mHost.waitFor(() -> shown(feed).get(0).getComments().size() == 2);
	}

	/** Posted while the server is down, the moment stays unsent until the app signs in again, then is sent once. */
	@Test
	public void unsentMomentIsSentAfterSigningInAgain() throws Exception {
		MomentActivity feed = openFeed("lisi");
		MomentIssueActivity issue = openIssue(feed);
		// The server stops after the range is chosen but before sending, so the send fails.
		sServer.stop();
		((EditText) issue.findViewById(R.id.issueed)).setText("断网时发的");
		clickTitleRight(issue);
		// the send has been tried and has failed
		mHost.waitFor(() -> shown(feed).size() == 1 && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(MomentsManager.class.getName())));
		assertTrue(!shown(feed).get(0).getSendSuccess());

		sServer = AppHost.startServer(AppHost.IM_PORT);
		// Signing in again on the new server is what triggers the resend.
		mHost.signIn(sServer, "lisi");
		mHost.waitFor(() -> shown(feed).size() == 1 && shown(feed).get(0).getSendSuccess());
		GCMoments sent = shown(feed).get(0);
		assertEquals("断网时发的", sent.getContent());
		Map<String, GCMoments> unsent = new HashMap<String, GCMoments>();
		// The event fills the map with moments still stored as unsent; an empty map means none
		// remain.
		AndroidEventManager.getInstance().runEvent(EventCode.DB_MomentsUnSend, unsent);
		assertTrue(unsent.isEmpty());
		Map<String, String> form = new HashMap<String, String>();
		form.put("code", "lisi@gocom");
		form.put("blogid", sent.getId());
		// The server holds the moment under the uuid made on the device, so the resend kept the
		// same post.
		assertEquals(sent.getUUID(), new org.json.JSONObject(HttpUtils.doPostWithParameters("http://127.0.0.1:" + sServer.getAsPort() + "/WorkShare/service/Blog/getBlogDetail", form)).getString("uuid"));
	}

	/**
	 * The tab's dot: a new moment sets it, and the feed, opened or shown again, refreshes once; a
	 * new comment sets it too; seeing them clears it.
	 */
	@Test
	public void momentTabDotForNewMomentAndComment() throws Exception {
		String blogId = new org.json.JSONObject(publish("lisi", "我的动态")).getString("id");
		mHost.signIn(sServer, "lisi");
		mHost.waitFor(() -> GCApplication.isIMConnectionSuccess());
		MainActivity main = mHost.start(MainActivity.class, new Intent(mHost.app(), MainActivity.class));
		// The dot is reached through the indicator view of the tab spec tagged "moment".
		View dot = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("moment")).getIndicatorAsView().findViewById(R.id.tv_Dot);
		assertEquals(View.GONE, dot.getVisibility());
		publish("wangwu", "新动态");
		mHost.waitFor(() -> dot.getVisibility() == View.VISIBLE);
		MomentActivity feed = (MomentActivity) mHost.tab(main, "moment");
		// Opening the tab clears the dot and refreshes: the user's moment plus the new one makes
		// two.
		mHost.waitFor(() -> dot.getVisibility() == View.GONE && shown(feed).size() == 2);

		// the user leaves the tab; a moment comes; the tab shown again refreshes
		ActivityController<?> c = mHost.mActivities.stream().filter(a -> a.get() == feed).findFirst().get();
		c.pause();
		publish("wangwu", "又一条");
		mHost.waitFor(() -> dot.getVisibility() == View.VISIBLE);
		// While the feed is paused, the static HOME_NEW counter records one new moment. Resuming
		// resets it to 0 and refreshes to three.
		assertEquals(1, MainActivity.HOME_NEW);
		c.resume();
		mHost.waitFor(() -> dot.getVisibility() == View.GONE && shown(feed).size() == 3);
		assertEquals(0, MainActivity.HOME_NEW);
		assertEquals("又一条", shown(feed).get(0).getContent());

		reply("wangwu", blogId, 1, "不错");
		mHost.waitFor(() -> dot.getVisibility() == View.VISIBLE);
		feed.findViewById(R.id.ll_tip_newComment).performClick();
		mHost.follow();
		// Opening the new-comment tip marks the comment seen, which clears the dot.
		mHost.waitFor(() -> dot.getVisibility() == View.GONE);
	}

	@Test
	public void postNeedsContentAndRange() throws Exception {
		MomentActivity feed = openFeed("lisi");
		clickTitleRight(feed);
		mHost.follow();
		MomentIssueActivity issue = mHost.find(MomentIssueActivity.class);
		clickTitleRight(issue);
		// Empty content is refused first, before the range is checked.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) issue.findViewById(R.id.issueed)).setText("没有范围");
		clickTitleRight(issue);
		assertEquals("请选择发布范围", ShadowToast.getTextOfLatestToast());
		// After both refusals the issue screen stays open.
		assertTrue(!issue.isFinishing());
	}

	@Test
	public void viewAndRemoveChosenPhoto() throws Exception {
		MomentIssueActivity issue = openIssue(openFeed("lisi"));
		takePhoto(issue);
		GridView grid = (GridView) issue.findViewById(R.id.photoGridView);
		// Position 0 is the photo, whose click opens the viewer.
		grid.performItemClick(null, 0, 0);
		mHost.follow();
		ShowChatPhotosActivity viewer = mHost.find(ShowChatPhotosActivity.class);
		viewer.findViewById(R.id.im_more).performClick();
		// Removing the only photo from the viewer leaves the grid with no adapter and finishes the
		// viewer.
		mHost.waitFor(() -> grid.getAdapter() == null);
		assertTrue(viewer.isFinishing());
	}

	/** The system ends the issue screen behind the camera: the photos chosen before and the one taken stay. */
	@Test
	public void aPhotoTakenWhileTheIssueScreenWasEndedIsKept() throws Exception {
		MomentIssueActivity issue = openIssue(openFeed("lisi"));
		takePhoto(issue);
		issue.findViewById(R.id.btnAddPhoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The request code comes from the issue screen's started activity, so it can be sent to
		// the recreated screen.
		int request = shadowOf(issue).getNextStartedActivityForResult().requestCode;
		Intent camera = shadowOf(mHost.app()).getNextStartedActivity();
		Files.copy(new File("src/main/res/drawable/praise_click.png").toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
		ActivityController<?> c = mHost.mActivities.stream().filter(a -> a.get() == issue).findFirst().get();
		// Recreating the screen plays the system ending it behind the camera, and the result then
		// goes to the new instance.
		c.recreate();
		shadowOf(c.get()).callOnActivityResult(request, Activity.RESULT_OK, null);
		// Three cells: the first photo, the one just taken and the add cell.
		mHost.waitFor(() -> ((GridView) c.get().findViewById(R.id.photoGridView)).getCount() == 3);
	}

	/** Select-all tapped before the groups have come (the server is gone) is taken. */
	@Test
	public void selectAllBeforeTheGroupsCome() throws Exception {
		MomentActivity feed = openFeed("lisi");
		clickTitleRight(feed);
		mHost.follow();
		// Stopped after the issue screen opens, so the range screen never receives groups.
		sServer.stop();
		mHost.find(MomentIssueActivity.class).findViewById(R.id.tv_range).performClick();
		mHost.follow();
		CheckBox all = (CheckBox) mHost.find(MomentsGroupListActivity.class).findViewById(R.id.checkBox_select);
		all.performClick();
		assertTrue(all.isChecked());
	}

	/** Select-all tapped after an item was checked and unchecked again selects them all. */
	@Test
	public void selectAllAfterUncheckingAnItem() throws Exception {
		MomentsGroupListActivity groups = openRange(openFeed("lisi"));
		ListView lv = (ListView) groups.findViewById(R.id.lv_moments);
		lv.performItemClick(null, 0, 0);
		// Two clicks on item 0 check it and then uncheck it.
		lv.performItemClick(null, 0, 0);
		groups.findViewById(R.id.checkBox_select).performClick();
		// confirmRange passes only if the range text names the group, which proves select-all
		// chose it.
		confirmRange(groups);
	}

	/** A row that the list hands from a moment with range names to one without shows no range. */
	@Test
	public void aRecycledRowShowsNoEarlierRange() throws Exception {
		publish("wangwu", "有范围");
		publish("wangwu", "无范围", "");
		MomentActivity feed = openFeed("lisi");
		mHost.waitFor(() -> shown(feed).size() == 2);
		ListView lv = (ListView) feed.findViewById(R.id.lv);
		// the header is row 0, the newest moment row 1
		View r = lv.getAdapter().getView(2, null, lv);
		lv.getAdapter().getView(1, r, lv).findViewById(R.id.ibtn_range).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aGroupChatsPostOpensTheGroupsOwnFeed() throws Exception {
		MomentActivity tab = openFeed("lisi");
		GoComConnection zhangsan = AppHost.connect("zhangsan");
		// zhangsan creates a group over his own connection with lisi as a member, so lisi can open
		// its chat.
		String gid = zhangsan.createGroup("圈子群", Arrays.asList("zhangsan@gocom", "lisi@gocom"), new HashMap<String, String>());
		zhangsan.disconnect();
		publish("wangwu", "w1");
		publish("wangwu", "w2");
		drag(tab.findViewById(R.id.lv), 400);
		mHost.waitFor(() -> shown(tab).size() == 2);
		GroupChatActivity chat = mHost.start(GroupChatActivity.class, new Intent(mHost.app(), GroupChatActivity.class).putExtra("id", gid).putExtra("name", "圈子群"));
		// The post button appears once the group chat has loaded.
		mHost.waitFor(() -> chat.findViewById(R.id.btnPost).getVisibility() == View.VISIBLE);
		chat.findViewById(R.id.btnPost).performClick();
		mHost.follow();
		MomentActivity feed = mHost.find(MomentActivity.class);
		// The group's feed is a new MomentActivity, separate from the tab's.
		assertTrue(feed != tab);
		clickTitleRight(feed);
		mHost.follow();
		MomentIssueActivity issue = mHost.find(MomentIssueActivity.class);
		((EditText) issue.findViewById(R.id.issueed)).setText("群里的动态");
		clickTitleRight(issue);
		mHost.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		mHost.waitFor(() -> shown(feed).size() == 1 && shown(feed).get(0).getSendSuccess());
		// The group post goes to the group's id rather than to the whole company.
		assertEquals(gid, shown(feed).get(0).getReceiverId());
		// the tab's refresh reloads the tab's rows only
		publish("wangwu", "w3");
		drag(tab.findViewById(R.id.lv), 400);
		mHost.waitFor(() -> shown(tab).size() >= 4);
		// The sleep and an always-true wait give any late reload time to land before the exact
		// counts are checked.
		Thread.sleep(500);
		mHost.waitFor(() -> true);
		assertEquals(4, shown(tab).size());
		assertEquals(1, shown(feed).size());
	}
}
