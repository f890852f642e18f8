/*
 * Drives the address-book screens with lisi signed in against the stub server's organisation data.
 * It covers browsing and searching the tree, user and department cards, saving and removing
 * contacts, and whitelist requests sent between lisi and users connected outside the app. The
 * helpers open screens through clicks, and AppHost.waitFor runs the app until the expected state
 * appears, because lists and cards fill asynchronously from server replies. One test stops the
 * shared server and restarts it in finally, so tests that follow still have one.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.AppTestCase;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.WhitelistValidate;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.GoComPacketFilter;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.improtocol.Whitelist;
import com.garbenor.gocom.zx.R;
import com.garbenor.view.SlideSwitchView;

import org.jivesoftware.smack.PacketCollector;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressBooksActivityTest extends AppTestCase {

	@Before
	public void setUp() throws Exception {
		mHost.signIn(sServer, "lisi");
	}

	/** The address-book tab's screen, inside its activity group in the main screen. */
	private AddressBooksActivity openAddressBooks() {
		mHost.tab(mHost.start(MainActivity.class, null), "addressbooks");
		// Reads the group through its static field; getCurrentActivity is answered by
		// ShadowLocalActivityManager with the screen that the tab started.
		return (AddressBooksActivity) AddressBooksNewActivity.group.getLocalActivityManager().getCurrentActivity();
	}

	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			// Labels members and users by name and any other item by String.valueOf, so header
			// rows show up in the list as well.
			names.add(item instanceof Departmember ? ((Departmember) item).getName() : item instanceof User ? ((User) item).getName() : String.valueOf(item));
		}
		return names;
	}

	/** Taps the row that shows name, once the list shows it. */
	private void tap(final ListView lv, final String name) throws Exception {
		// Waits first because the rows arrive asynchronously; the position serves as both position
		// and id.
		mHost.waitFor(() -> names(lv).contains(name));
		int pos = names(lv).indexOf(name);
		lv.performItemClick(null, pos, pos);
		// Lets the host start the screen that the click asked for.
		mHost.follow();
	}

	private <T extends Activity> T open(Activity from, int viewId, Class<T> cls) throws Exception {
		from.findViewById(viewId).performClick();
		mHost.waitFor(() -> mHost.find(cls) != null);
		return mHost.find(cls);
	}

	@Test
	public void browseOrgTreeToDepartmentMembers() throws Exception {
		OrgActivity org = open(openAddressBooks(), R.id.text_addressbooks_online, OrgActivity.class);
		ListView lv = (ListView) org.findViewById(R.id.lv);
		tap(lv, "办公室");
		tap(lv, "信息科");
		// Two levels down, the inner department lists only its two members.
		mHost.waitFor(() -> names(lv).contains("王五"));
		assertEquals("[王五, 赵六]", names(lv).toString());
		org.onBackPressed();
		// Waits for a name that is listed only in the level above, so the back step has finished
		// before the assert.
		mHost.waitFor(() -> names(lv).contains("张三"));
		assertEquals("[信息科, 张三, 李四]", names(lv).toString());
	}

	@Test
	public void searchOrganisationByName() throws Exception {
		OrgActivity org = open(openAddressBooks(), R.id.text_addressbooks_online, OrgActivity.class);
		((EditText) org.findViewById(R.id.etSearch)).setText("王");
		SearchActivity search = open(org, R.id.btnSearch, SearchActivity.class);
		ListView lv = (ListView) search.findViewById(R.id.lv);
		assertEquals("[王五]", names(lv).toString());
		((EditText) search.findViewById(R.id.etSearch)).setText("赵");
		search.findViewById(R.id.btnSearch).performClick();
		mHost.waitFor(() -> names(lv).contains("赵六"));
		((EditText) search.findViewById(R.id.etSearch)).setText("钱七");
		search.findViewById(R.id.btnSearch).performClick();
		// A name with no match shows the no-result view and hides the list.
		mHost.waitFor(() -> search.findViewById(R.id.tv_noResult).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, lv.getVisibility());
	}

	@Test
	public void withTheServerDownADepartmentsSendAndASearchSaySo() throws Exception {
		AddressBooksActivity adb = openAddressBooks();
		ListView lv = (ListView) open(adb, R.id.text_addressbooks_online, OrgActivity.class).findViewById(R.id.lv);
		tap(lv, "办公室");
		mHost.waitFor(() -> names(lv).contains("信息科"));
		// Builds the row view from the adapter to reach its info button, since the row may not be
		// laid out in the list.
		lv.getAdapter().getView(names(lv).indexOf("信息科"), null, lv).findViewById(R.id.ivInfo).performClick();
		// the server goes down before the department's members come
		sServer.stop();
		try {
			// Waits until the loading dialog has closed, that is, until the request has failed.
			mHost.waitFor(() -> mHost.find(DetailDepartmentActivity.class) != null && !ShadowDialog.getLatestDialog().isShowing());
			DetailDepartmentActivity dept = mHost.find(DetailDepartmentActivity.class);
			dept.findViewById(R.id.detaildepartment_send).performClick();
			assertEquals(dept.getString(R.string.detail_departmember_toast_no_user), ShadowToast.getTextOfLatestToast());
			SearchActivity search = open(adb, R.id.view_search, SearchActivity.class);
			((EditText) search.findViewById(R.id.etSearch)).setText("王");
			search.findViewById(R.id.btnSearch).performClick();
			mHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		} finally {
			// Stores the new server in sServer, so later tests and stopServer use it.
			sServer = AppHost.startServer(AppHost.IM_PORT);
		}
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The intent that a tap on the view starts. */
	private Intent action(Activity a, int id) {
		a.findViewById(id).performClick();
		// Takes the intent off the started queue, so a later follow does not try to start it.
		return shadowOf(mHost.app()).getNextStartedActivity();
	}

	@Test
	public void userCardWithActionsAvatarAndChat() throws Exception {
		OrgActivity org = open(openAddressBooks(), R.id.text_addressbooks_online, OrgActivity.class);
		ListView lv = (ListView) org.findViewById(R.id.lv);
		tap(lv, "办公室");
		tap(lv, "张三");
		DetailUserActivity card = mHost.find(DetailUserActivity.class);
		// Waits for the e-mail field because it fills only once the server's user data arrives.
		mHost.waitFor(() -> text(card, R.id.detaildepartmember_textviewemail).equals("zhangsan@gocom"));
		assertEquals("张三 办公室 主任 13800000001", text(card, R.id.detaildepartmember_name) + " " + text(card, R.id.tvDepart)
				+ " " + text(card, R.id.detaildepartmember_textviewduty) + " " + text(card, R.id.detaildepartmember_textviewcellphone));
		assertEquals("tel:13800000001", action(card, R.id.detaildepartmember_imageviewcellphone).getDataString());
		assertEquals("smsto:13800000001", action(card, R.id.detaildepartmember_imageviewesms).getDataString());
		// The mail tap's intent wraps the mailto intent under EXTRA_INTENT, as a chooser does.
		Intent mail = action(card, R.id.detaildepartmember_imageviewemail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:zhangsan@gocom", mail.getDataString());
		// Waits until the avatar is saved, so the big view can finish loading and hide its
		// progress bar.
		mHost.waitFor(() -> new File(FilePaths.getAvatarSavePath("zhangsan@gocom")).exists());
		BigAvatarActivity big = open(card, R.id.detaildepartmember_avatar, BigAvatarActivity.class);
		mHost.waitFor(() -> big.findViewById(R.id.bigAvatar_progressbars).getVisibility() == View.GONE);
		SingleChatActivity chat = open(card, R.id.detaildepartmember_send, SingleChatActivity.class);
		assertEquals("zhangsan@gocom", chat.getIntent().getStringExtra("id"));
	}

	@Test
	public void aCardOfAUserWithoutMemberNumberShowsNoError() throws Exception {
		ListView lv = (ListView) open(openAddressBooks(), R.id.text_addressbooks_online, OrgActivity.class).findViewById(R.id.lv);
		tap(lv, "办公室");
		tap(lv, "信息科");
		tap(lv, "王五");
		DetailUserActivity card = mHost.find(DetailUserActivity.class);
		mHost.waitFor(() -> text(card, R.id.detaildepartmember_textviewemail).equals("wangwu@gocom"));
		// Keeps the app running two more seconds so that any late error toast has time to appear.
		long end = System.currentTimeMillis() + 2000;
		mHost.waitFor(() -> System.currentTimeMillis() > end);
		assertFalse(ShadowToast.showedToast("网络异常，请稍后重试"));
	}

	@Test
	public void chattingWithOrSavingYourselfIsRefused() throws Exception {
		// Opens the card of the signed-in user directly, so both the chat and the save actions
		// target self.
		DetailUserActivity card = mHost.start(DetailUserActivity.class, new Intent(mHost.app(), DetailUserActivity.class).putExtra("id", "lisi@gocom"));
		card.findViewById(R.id.detaildepartmember_send).performClick();
		assertEquals(card.getString(R.string.toast_cannot_chat_with_self), ShadowToast.getTextOfLatestToast());
		SlideSwitchView save = (SlideSwitchView) card.findViewById(R.id.mSlideSwitchViewSaveOrCancel);
		save.performClick();
		assertEquals(card.getString(R.string.toast_cannot_add_self_adb), ShadowToast.getTextOfLatestToast());
		assertFalse(save.getChecked());
		// follow would start any chat screen the tap had asked for, so finding none proves that no
		// chat was opened.
		mHost.follow();
		assertNull(mHost.find(SingleChatActivity.class));
	}

	@Test
	public void saveAndRemoveUserAndDepartment() throws Exception {
		AddressBooksActivity adb = openAddressBooks();
		ListView book = (ListView) adb.findViewById(R.id.lv);
		OrgActivity org = open(adb, R.id.text_addressbooks_online, OrgActivity.class);
		ListView lv = (ListView) org.findViewById(R.id.lv);
		tap(lv, "办公室");
		mHost.waitFor(() -> names(lv).contains("信息科"));
		lv.getAdapter().getView(names(lv).indexOf("信息科"), null, lv).findViewById(R.id.ivInfo).performClick();
		mHost.waitFor(() -> mHost.find(DetailDepartmentActivity.class) != null);
		DetailDepartmentActivity dept = mHost.find(DetailDepartmentActivity.class);
		dept.findViewById(R.id.detaildepartment_save).performClick();
		// The save button turns disabled once the department is saved.
		mHost.waitFor(() -> !dept.findViewById(R.id.detaildepartment_save).isEnabled());
		assertEquals(dept.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		tap(lv, "张三");
		SlideSwitchView save = (SlideSwitchView) mHost.find(DetailUserActivity.class).findViewById(R.id.mSlideSwitchViewSaveOrCancel);
		save.performClick();
		mHost.waitFor(() -> names(book).contains("张三"));
		assertTrue(save.getChecked());
		assertTrue(names(book).containsAll(Arrays.asList("部门", "信息科", "联系人", "张三")));
		View index = adb.findViewById(R.id.si);
		// Gives the side index a 20×200 size by hand so that a touch at (10,150) falls inside it;
		// the test expects row 3 of the book to be selected.
		index.layout(0, 0, 20, 200);
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 150, 0));
		assertEquals(3, book.getSelectedItemPosition());
		save.performClick();
		mHost.waitFor(() -> !names(book).contains("张三"));
		assertEquals(adb.getString(R.string.cancelsave_success), ShadowToast.getTextOfLatestToast());
		// Long-presses row 1 of the book and confirms the dialog, which removes the saved
		// department.
		adb.onItemLongClick(book, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mHost.waitFor(() -> !names(book).contains("信息科"));
	}

	/**
	 * Builds a whitelist packet from attribute values; passing null leaves out the memo, as the
	 * approval does.
	 */
	private static Whitelist whitelist(String type, String from, String to, String memo) {
		Whitelist w = new Whitelist();
		w.mAttris.addAttribute("type", type);
		w.mAttris.addAttribute("fromid", from);
		w.mAttris.addAttribute("toid", to);
		w.mAttris.addAttribute("memo", memo);
		return w;
	}

	@Test
	public void requestContactWhoNeedsApproval() throws Exception {
		GoComConnection wangwu = AppHost.connect("wangwu");
		// Creates the collector before the request is sent, so the packet cannot arrive unseen.
		PacketCollector requests = wangwu.createPacketCollector(new GoComPacketFilter(Whitelist.class, "whitelistrequest"));
		DetailUserActivity card = mHost.start(DetailUserActivity.class, new Intent(mHost.app(), DetailUserActivity.class).putExtra("id", "wangwu@gocom"));
		mHost.waitFor(() -> text(card, R.id.detaildepartmember_name).equals("王五"));
		SlideSwitchView save = (SlideSwitchView) card.findViewById(R.id.mSlideSwitchViewSaveOrCancel);
		save.performClick();
		mHost.waitFor(() -> mHost.find(WhitelistRequestActivity.class) != null);
		WhitelistRequestActivity request = mHost.find(WhitelistRequestActivity.class);
		((EditText) request.findViewById(R.id.reason_content)).setText("我是李四");
		request.onTitleRightButtonClicked(null);
		mHost.waitFor(() -> request.isFinishing());
		assertEquals(request.getString(R.string.add_buddy_sended), ShadowToast.getTextOfLatestToast());
		// Waits up to 5 s for the request, then checks that it carries the typed reason.
		assertEquals("我是李四", ((Whitelist) requests.nextResult(5000)).mAttris.getAttributeValue("memo"));
		// Sends the approval from wangwu's side; the switch turns on once the app hears it.
		wangwu.sendPacket(whitelist("whitelistapprove", "lisi@gocom", "wangwu@gocom", null));
		mHost.waitFor(() -> save.getChecked());
		wangwu.disconnect();
	}

	@Test
	public void approveAndDeleteContactRequests() throws Exception {
		GoComConnection zhaoliu = AppHost.connect("zhaoliu");
		// Signs lisi out and waits for the server to drop the session, so the request arrives
		// while lisi is offline.
		GCApplication.loginOut();
		mHost.waitFor(() -> sServer.getSession("lisi") == null);
		PacketCollector replies = zhaoliu.createPacketCollector(new GoComPacketFilter(Whitelist.class, "whitelistrequest"));
		zhaoliu.sendPacket(whitelist("whitelistrequest", "zhaoliu@gocom", "lisi@gocom", "我是赵六"));
		// The server answers the sender with result ok even though lisi is offline.
		assertEquals("ok", ((Whitelist) replies.nextResult(5000)).mAttris.getAttributeValue("result"));
		// old is null here, so any new session ends the wait.
		mHost.signIn(sServer, "lisi");
		AddressBooksActivity adb = openAddressBooks();
		WhitelistValidateActivity validate = open(adb, R.id.tv_friend, WhitelistValidateActivity.class);
		ListView lv = (ListView) validate.findViewById(R.id.whitelist_lv);
		// The request kept while lisi was offline shows as the only row after sign-in.
		mHost.waitFor(() -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("赵六 我是赵六", text(row, R.id.tvName) + " " + text(row, R.id.tvValidateInfo));
		row.findViewById(R.id.tvAccept).performClick();
		mHost.waitFor(() -> ((WhitelistValidate) lv.getAdapter().getItem(0)).getIsDone() == 1);
		// After the accept, zhaoliu's own connection lists lisi as the first contact.
		assertEquals("lisi@gocom", zhaoliu.getAddressBooks().mUsers.get(0).getId());
		validate.onTitleRightButtonClicked(null);
		mHost.waitFor(() -> mHost.find(WhitelistActivity.class) != null);
		WhitelistActivity whitelist = mHost.find(WhitelistActivity.class);
		ListView users = (ListView) whitelist.findViewById(R.id.whitelist_lv);
		mHost.waitFor(() -> users.getAdapter().getCount() == 1);
		assertEquals("赵六", ((User) users.getAdapter().getItem(0)).getName());
		// Long-pressing the user and confirming removes it from the whitelist.
		whitelist.onItemLongClick(users, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mHost.waitFor(() -> users.getAdapter().getCount() == 0);
		// Tapping the request row opens the requester's card, which shows the request's memo.
		lv.performItemClick(null, 0, 0);
		mHost.waitFor(() -> mHost.find(DetailUserActivity.class) != null);
		assertEquals("我是赵六", text(mHost.find(DetailUserActivity.class), R.id.validate_content));
		// a long press shows the check boxes; the title button deletes the requests checked
		validate.onItemLongClick(lv, null, 0, 0);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.cb).performClick();
		validate.onTitleRightButtonClicked(null);
		// The deletion empties the list at once, without waiting for the server.
		assertEquals(0, lv.getAdapter().getCount());
		validate.finish();
		mHost.follow();
		// Reopening the screen also shows no requests, so the deletion was not limited to the old
		// screen's list.
		ListView again = (ListView) open(adb, R.id.tv_friend, WhitelistValidateActivity.class).findViewById(R.id.whitelist_lv);
		assertEquals(0, again.getAdapter().getCount());
		zhaoliu.disconnect();
	}
}
