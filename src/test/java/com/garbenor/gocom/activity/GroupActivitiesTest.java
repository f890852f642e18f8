/*
 * Robolectric tests for the group screens: listing and searching groups, creating discussions,
 * @-mentions, the group info screen, members and managers, renaming, the avatar, notifications,
 * saving a group to the address book, leaving and dismissing a group, and lists that follow
 * changes made on the server. Each test signs in as lisi. The connection mZhangsan creates groups
 * and changes them on the server, and the tests check the screens against mZhangsan's queries,
 * packet collectors and sServer. newGroup, openInfo, open, row and chatOpened are the shared
 * steps, and most tests chain them: create a group, open its info screen, then open a screen
 * reached from it.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.ZhangsanTestCase;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.GCApplication;
import com.garbenor.im.ConfigManager;
import com.garbenor.gocom.improtocol.Discussion;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.improtocol.GoComPacketFilter;
import com.garbenor.gocom.improtocol.Grp;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.zx.R;

import org.jivesoftware.smack.PacketCollector;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GroupActivitiesTest extends ZhangsanTestCase {

	@Before
	public void setUp() throws Exception {
		mHost.signIn(sServer, "lisi");
	}

	/** A group that zhangsan makes with lisi and wangwu; zhangsan manages it. */
	private String newGroup(String name) throws Exception {
		// The creator is in the member list, and no attributes are passed.
		return mZhangsan.createGroup(name, Arrays.asList("zhangsan@gocom", "lisi@gocom", "wangwu@gocom"), new HashMap<String, String>());
	}

	private GroupListActivity openGroupList() {
		// Switches MainActivity to the "addressbooks" tab, then taps ll_discuss on that tab's
		// current screen.
		mHost.tab(mHost.start(MainActivity.class, null), "addressbooks");
		AddressBooksNewActivity.group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.ll_discuss).performClick();
		// The cast assumes the tap replaced the tab's current screen with the group list before
		// this line runs.
		return (GroupListActivity) AddressBooksNewActivity.group.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Clicks, follows and finds; returns whatever find gives back for cls.
	 */
	private <T extends Activity> T open(View v, Class<T> cls) throws Exception {
		v.performClick();
		mHost.follow();
		return mHost.find(cls);
	}

	/** The row of the list whose name is the text. */
	private View row(ListView lv, String name) throws Exception {
		// Polls until some row's tvName shows the name, because lists fill in only after a server
		// reply.
		mHost.waitFor(() -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				if (((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvName)).getText().toString().equals(name)) {
					return true;
				}
			}
			return false;
		});
		// This loop has no bound; it ends because the wait above has just seen the name.
		for (int i = 0; ; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (((TextView) row.findViewById(R.id.tvName)).getText().toString().equals(name)) {
				// Stores the row's position under the tvName key, so callers can read it back and
				// pass it to performItemClick.
				row.setTag(R.id.tvName, i);
				return row;
			}
		}
	}

	private GroupChatActivity chatOpened() throws Exception {
		mHost.waitFor(() -> {
			// follow runs inside the poll, because the chat may be started only after a server
			// reply.
			mHost.follow();
			return mHost.find(GroupChatActivity.class) != null;
		});
		return mHost.find(GroupChatActivity.class);
	}

	@Test
	public void listAndSearchMyGroups() throws Exception {
		newGroup("项目群");
		GroupListActivity list = openGroupList();
		ListView lv = (ListView) list.findViewById(R.id.lv);
		mHost.waitFor(() -> lv.getAdapter() != null);
		row(lv, "项目群");
		((EditText) list.findViewById(R.id.etSearch)).setText("项目");
		// Filtering takes effect as soon as the text is set, with no wait.
		assertEquals(1, lv.getAdapter().getCount());
		// The count label follows the filtered list, not the full one.
		assertEquals("群组(1)", ((TextView) list.findViewById(R.id.txt_groupcount)).getText().toString());
		Group g = (Group) lv.getAdapter().getItem(0);
		assertEquals("项目群", g.getName());
		lv.performItemClick(null, 0, 0);
		mHost.follow();
		// The tapped group opens its chat with the same id.
		assertEquals(g.getId(), mHost.find(GroupChatActivity.class).getMid());
	}

	@Test
	public void createDiscussionFromTheOrgPickerAndFromADepartment() throws Exception {
		GroupListActivity list = openGroupList();
		PersonalInformationActivityTest.titleRight(list);
		mHost.follow();
		AddMemberFromOrgActivity picker = open(mHost.find(CreateGroupFromActivity.class).findViewById(R.id.viewAddFromOrg), AddMemberFromOrgActivity.class);
		ListView lv = (ListView) picker.findViewById(R.id.lv);
		// Tapping the department row opens it; row's tag gives its position.
		lv.performItemClick(null, (Integer) row(lv, "办公室").getTag(R.id.tvName), 0);
		row(lv, "张三").findViewById(R.id.cb).performClick();
		PersonalInformationActivityTest.titleRight(picker);
		GroupChatActivity chat = chatOpened();
		// The new discussion is named after its members joined by 、, with lisi first.
		assertEquals("李四、张三", mZhangsan.getGroupInfo(chat.getMid()).getName());
		chat.finish();
		mHost.follow();

		Intent intent = new Intent(mHost.app(), DetailDepartmentActivity.class).putExtra("id", "2").putExtra("name", "信息科");
		DetailDepartmentActivity dept = mHost.start(DetailDepartmentActivity.class, intent);
		// Waits until both department members are shown before sending, so the discussion has
		// members to name.
		mHost.waitFor(() -> ((android.widget.GridView) dept.findViewById(R.id.gridview_avatar)).getCount() == 2);
		dept.findViewById(R.id.detaildepartment_send).performClick();
		// A discussion started from a department is named after it with 讨论组 appended.
		assertEquals("信息科讨论组", chatOpened().getName());
	}

	@Test
	public void chatInAGroupWithAMentionPickedFromTheMembers() throws Exception {
		String gid = newGroup("聊天群");
		MainActivity main = mHost.start(MainActivity.class, new Intent(mHost.app(), MainActivity.class));
		ListView recents = (ListView) main.getCurrentActivity().findViewById(R.id.lv);
		AppHost.send(mZhangsan, 2, gid, "大家好");
		// The message from zhangsan creates the group's single recent row.
		mHost.waitFor(() -> recents.getAdapter().getCount() == 1);
		recents.performItemClick(null, 0, 0);
		GroupChatActivity chat = chatOpened();
		assertEquals(gid, chat.getMid());
		mHost.waitFor(() -> ((ListView) chat.findViewById(R.id.lv)).getAdapter().getCount() == 1);

		EditText et = (EditText) chat.findViewById(R.id.etTalk);
		et.setText("请");
		// The caret is put after "请", so the @ typed next goes in at position 1.
		et.setSelection(1);
		et.performClick();
		// Inserting "@" is what opens the member picker.
		et.getText().insert(1, "@");
		mHost.follow();
		GroupMemberActivity members = mHost.find(GroupMemberActivity.class);
		ListView lv = (ListView) members.findViewById(R.id.listdepartmember);
		lv.performItemClick(null, (Integer) row(lv, "李四").getTag(R.id.tvName), 0);
		// Picking the signed-in user is refused with a toast, and the picker stays open.
		assertEquals("不能@自己", ShadowToast.getTextOfLatestToast());
		assertFalse(members.isFinishing());
		lv.performItemClick(null, (Integer) row(lv, "张三").getTag(R.id.tvName), 0);
		// The member screen's result intent is passed back to the chat by hand.
		shadowOf(chat).receiveResult(members.getIntent(), Activity.RESULT_OK, shadowOf(members).getResultIntent());
		// The picked name goes in after the @ and is followed by a space.
		assertEquals("请@张三 ", et.getText().toString());

		PacketCollector collector = mZhangsan.createPacketCollector(new GoComPacketFilter(Grp.class, "msg"));
		chat.findViewById(R.id.btnSend).performClick();
		// The text sent to the group matches the box exactly, mention included.
		assertEquals("请@张三 ", ((Grp) collector.nextResult(5000)).getMessageContent("text"));
	}

	private GroupChatInfoActivity openInfo(String gid, String name) throws Exception {
		GroupChatActivity chat = mHost.start(GroupChatActivity.class, new Intent(mHost.app(), GroupChatActivity.class).putExtra("id", gid).putExtra("name", name));
		ViewGroup title = (ViewGroup) chat.findViewById(R.id.viewTitle);
		// The last child of the title bar must be visible before it is tapped.
		mHost.waitFor(() -> title.getChildAt(title.getChildCount() - 1).getVisibility() == View.VISIBLE);
		GroupChatInfoActivity info = open(title.getChildAt(title.getChildCount() - 1), GroupChatInfoActivity.class);
		// Waits until the private mGroup field is set, which shows the info screen has its group.
		mHost.waitFor(() -> getField(info, "mGroup") != null);
		return info;
	}

	private static Object getField(Object o, String name) throws Exception {
		// The field is always looked up on GroupChatInfoActivity, whatever class o has.
		java.lang.reflect.Field f = GroupChatInfoActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Makes lisi a manager of the group too. */
	private void makeLisiManager(String gid) throws Exception {
		// The list is the whole set of managers: the later call with zhangsan alone takes lisi's
		// role away.
		mZhangsan.setGrpManager(Arrays.asList(new User("zhangsan@gocom", "张三"), new User("lisi@gocom", "李四")), gid);
	}

	@Test
	public void seeAGroupsInfoAndMembers() throws Exception {
		String gid = newGroup("信息群");
		GroupChatInfoActivity info = openInfo(gid, "信息群");
		assertEquals("信息群", ((TextView) info.findViewById(R.id.tvName)).getText().toString());
		// lisi is not a manager here, so the dismiss button is hidden.
		assertEquals(View.GONE, info.findViewById(R.id.btnDismissgroup).getVisibility());
		GroupMemberActivity members = open(info.findViewById(R.id.viewViewMembers), GroupMemberActivity.class);
		ListView lv = (ListView) members.findViewById(R.id.listdepartmember);
		mHost.waitFor(() -> lv.getAdapter().getCount() == 3);
		// Only the creator has the manager mark.
		assertEquals(View.VISIBLE, row(lv, "张三").findViewById(R.id.ivIsManager).getVisibility());
		assertEquals(View.GONE, row(lv, "王五").findViewById(R.id.ivIsManager).getVisibility());

		// the group's chat history, kept by the server
		AppHost.send(mZhangsan, 2, gid, "大家好");
		HistoryChatRecordActivity history = open(info.findViewById(R.id.viewViewChatRecord), HistoryChatRecordActivity.class);
		// The history page's URL must end with the group's peer type and id.
		assertTrue(shadowOf(history.mWebView).getLastLoadedUrl().endsWith("&peertype=2&peerid=" + gid));
		mHost.waitFor(() -> SportActivityTest.page(history.mWebView).contains("大家好"));
	}

	@Test
	public void addAndRemoveMembersAndSetAManager() throws Exception {
		String gid = newGroup("管理群");
		makeLisiManager(gid);
		GroupChatInfoActivity info = openInfo(gid, "管理群");
		AddMemberFromOrgActivity picker = open(info.findViewById(R.id.viewAddFromOrg), AddMemberFromOrgActivity.class);
		ListView org = (ListView) picker.findViewById(R.id.lv);
		org.performItemClick(null, (Integer) row(org, "办公室").getTag(R.id.tvName), 0);
		org.performItemClick(null, (Integer) row(org, "信息科").getTag(R.id.tvName), 0);
		row(org, "赵六").findViewById(R.id.cb).performClick();
		PersonalInformationActivityTest.titleRight(picker);
		mHost.waitFor(() -> picker.isFinishing());
		// 办公室 and then 信息科 are opened in turn to reach 赵六; adding one member brings the total to
		// 4.
		assertEquals(4, mZhangsan.getGroupInfo(gid).getTotalCount());

		GroupMemberActivity members = open(info.findViewById(R.id.viewViewMembers), GroupMemberActivity.class);
		ListView lv = (ListView) members.findViewById(R.id.listdepartmember);
		mHost.waitFor(() -> lv.getAdapter().getCount() == 4);
		// Switches the member screen to editing, so each row's delete and set-manager buttons act.
		PersonalInformationActivityTest.titleRight(members);
		row(lv, "王五").findViewById(R.id.btnDelete).performClick();
		mHost.waitFor(() -> lv.getAdapter().getCount() == 3);
		// The server's count drops along with the list.
		assertEquals(3, mZhangsan.getGroupInfo(gid).getTotalCount());
		// a search after the delete does not bring the removed member back
		((EditText) members.findViewById(R.id.etSearch)).setText("王");
		// A search after the delete must not bring the removed member back.
		assertEquals(0, lv.getAdapter().getCount());
		((EditText) members.findViewById(R.id.etSearch)).setText("");
		row(lv, "赵六").findViewById(R.id.btnSetGrpManager).performClick();
		// The toast comes first; the server is then polled until 赵六 shows as a manager.
		mHost.waitFor(() -> "赵六已成为管理员".equals(ShadowToast.getTextOfLatestToast()));
		mHost.waitFor(() -> {
			for (User u : mZhangsan.getGroupMembers(gid).getUsers()) {
				if (u.getName().equals("赵六")) {
					return u.isManager();
				}
			}
			return false;
		});
	}

	@Test
	public void typingInTheSearchBoxBeforeTheGroupsComeShowsThemWhenTheyDo() throws Exception {
		newGroup("早搜群");
		GroupListActivity list = openGroupList();
		((EditText) list.findViewById(R.id.etSearch)).setText("早");
		row((ListView) list.findViewById(R.id.lv), "早搜群");
	}

	@Test
	public void renameTheGroupButNotToAnEmptyName() throws Exception {
		String gid = newGroup("旧名字");
		makeLisiManager(gid);
		GroupChatInfoActivity info = openInfo(gid, "旧名字");
		GroupNameChangeActivity rename = open(info.findViewById(R.id.viewName), GroupNameChangeActivity.class);
		EditText et = (EditText) rename.findViewById(R.id.et);
		et.setText("  ");
		PersonalInformationActivityTest.titleRight(rename);
		// A name of only spaces is refused with a toast and the screen stays open.
		assertEquals("组名不能为空~", ShadowToast.getTextOfLatestToast());
		et.setText("新名字");
		PersonalInformationActivityTest.titleRight(rename);
		mHost.waitFor(() -> rename.isFinishing());
		// The info screen shows the new name once the rename screen closes.
		assertEquals("新名字", ((TextView) info.findViewById(R.id.tvName)).getText().toString());
		assertEquals("新名字", mZhangsan.getGroupInfo(gid).getName());
	}

	@Test
	public void changeTheGroupsAvatar() throws Exception {
		String gid = newGroup("头像群");
		makeLisiManager(gid);
		GroupChatInfoActivity info = openInfo(gid, "头像群");
		Uri picture = Uri.parse("content://media/external/images/2");
		shadowOf(mHost.app().getContentResolver()).registerInputStream(picture,
				new ByteArrayInputStream(Files.readAllBytes(new File("src/main/res/drawable/avatar_group.png").toPath())));
		// The next started activity is the picker that this menu item starts.
		info.onContextItemSelected(new RoboMenuItem(2));
		Intent pick = shadowOf(mHost.app()).getNextStartedActivity();
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		mHost.follow();
		mHost.find(PictureBigClipActivity.class).findViewById(R.id.ok).performClick();
		// Both avatar sizes must reach the server and a local copy must be saved.
		mHost.waitFor(() -> sServer.getAvatar("userbigpic", gid) != null && new File(FilePaths.getAvatarSavePath(gid)).isFile());
		assertTrue(sServer.getAvatar("userpic", gid) != null);
	}

	@Test
	public void aCancelledCameraLeavesTheGroupsAvatar() throws Exception {
		String gid = newGroup("相机群");
		makeLisiManager(gid);
		GroupChatInfoActivity info = openInfo(gid, "相机群");
		PersonalInformationActivityTest.cancelCamera(mHost, info);
		// After the camera is cancelled, the info screen stays open.
		assertFalse(info.isFinishing());
	}

	@Test
	public void muteTheGroupsNotifications() throws Exception {
		String gid = newGroup("静音群");
		GroupChatInfoActivity info = openInfo(gid, "静音群");
		CheckBox notify = (CheckBox) info.findViewById(R.id.cbReciveNewMsg);
		assertTrue(notify.isChecked());
		notify.performClick();
		mHost.waitFor(() -> !ConfigManager.getInstance().isReceiveNewMessageNotify("group", gid));
		// The checkbox change is confirmed with a toast.
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveTheGroupToTheAddressBook() throws Exception {
		String gid = newGroup("通讯录群");
		GroupChatInfoActivity info = openInfo(gid, "通讯录群");
		info.findViewById(R.id.mSlideSwitchViewSaveOrCancel).performClick();
		// The slide switch saves the group, and it is then listed in the address book.
		mHost.waitFor(() -> GCApplication.isInAddressBooks(gid, Discussion.class.getName()));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	private void confirm(GroupChatInfoActivity info, int button) {
		info.findViewById(button).performClick();
		// Clicks the button, then the positive button of the dialog it opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void leaveAGroupAndDismissOneAsItsManager() throws Exception {
		String left = newGroup("要退的群");
		PacketCollector quit = mZhangsan.createPacketCollector(new GoComPacketFilter(Grp.class, "quitgroup"));
		GroupChatInfoActivity info = openInfo(left, "要退的群");
		confirm(info, R.id.btnDelete);
		mHost.waitFor(() -> info.isFinishing());
		// The quit packet names the user as "lisi", without the domain.
		assertEquals("lisi", ((Grp) quit.nextResult(5000)).mAttris.getAttributeValue("userid"));

		String dismissed = newGroup("要解散的群");
		makeLisiManager(dismissed);
		PacketCollector dismiss = mZhangsan.createPacketCollector(new GoComPacketFilter(Grp.class, "dismissgroup"));
		GroupChatInfoActivity info2 = openInfo(dismissed, "要解散的群");
		// Once lisi is a manager, the dismiss button is shown.
		assertEquals(View.VISIBLE, info2.findViewById(R.id.btnDismissgroup).getVisibility());
		confirm(info2, R.id.btnDismissgroup);
		mHost.waitFor(() -> info2.isFinishing());
		// The dismiss packet carries the group's id in its "guid" attribute.
		assertEquals(dismissed, ((Grp) dismiss.nextResult(5000)).mAttris.getAttributeValue("guid"));
	}

	/** Whether the list shows a group of that name. */
	private static boolean shows(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Every item is cast to Group, and names must match exactly.
			if (((Group) lv.getAdapter().getItem(i)).getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theMemberScreensSpinnerEndsWithItsRequest() throws Exception {
		String gid = newGroup("转圈群");
		makeLisiManager(gid);
		GroupMemberActivity members = open(openInfo(gid, "转圈群").findViewById(R.id.viewViewMembers), GroupMemberActivity.class);
		ListView lv = (ListView) members.findViewById(R.id.listdepartmember);
		mHost.waitFor(() -> lv.getAdapter().getCount() == 3);
		PersonalInformationActivityTest.titleRight(members);
		row(lv, "王五").findViewById(R.id.btnDelete).performClick();
		// The progress dialog is showing right after the delete tap, and it closes once the
		// request returns.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		mHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && lv.getAdapter().getCount() == 2);

		// no longer a manager: the server refuses both, and the screen says so
		mZhangsan.setGrpManager(Arrays.asList(new User("zhangsan@gocom", "张三")), gid);
		// the screen has heard the change (editing hides the manager marks)
		mHost.waitFor(() -> !((User) lv.getAdapter().getItem((Integer) row(lv, "李四").getTag(R.id.tvName))).isManager());
		row(lv, "张三").findViewById(R.id.btnSetGrpManager).performClick();
		mHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
		row(lv, "张三").findViewById(R.id.btnDelete).performClick();
		mHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
		// A failed delete leaves the list as it was.
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void openListsFollowInvitationsRemovalsAndLeavers() throws Exception {
		String removed = newGroup("被移出的群");
		GroupListActivity list = openGroupList();
		ListView lv = (ListView) list.findViewById(R.id.lv);
		// The list is open before the next changes, so each one must reach it while it is showing.
		mHost.waitFor(() -> lv.getAdapter() != null && shows(lv, "被移出的群"));
		newGroup("新邀请的群");
		mHost.waitFor(() -> shows(lv, "新邀请的群"));
		// Removing lisi from the group on the server takes the group off the open list.
		mZhangsan.reviseGroup(removed, null, Arrays.asList("lisi@gocom"));
		mHost.waitFor(() -> !shows(lv, "被移出的群"));

		String gid = newGroup("有人退的群");
		GroupMemberActivity members = open(openInfo(gid, "有人退的群").findViewById(R.id.viewViewMembers), GroupMemberActivity.class);
		ListView mlv = (ListView) members.findViewById(R.id.listdepartmember);
		mHost.waitFor(() -> mlv.getAdapter().getCount() == 3);
		// wangwu leaves the group on a separate connection; the open member list drops from 3 to
		// 2.
		GoComConnection wangwu = AppHost.connect("wangwu");
		wangwu.exitGroup(gid);
		wangwu.disconnect();
		mHost.waitFor(() -> mlv.getAdapter().getCount() == 2);
	}

	@Test
	public void aSavedGroupsRowOpensItsDetail() throws Exception {
		String gid = newGroup("存着的群");
		openInfo(gid, "存着的群").findViewById(R.id.mSlideSwitchViewSaveOrCancel).performClick();
		mHost.waitFor(() -> GCApplication.isInAddressBooks(gid, Discussion.class.getName()));
		mHost.tab(mHost.start(MainActivity.class, null), "addressbooks");
		ListView adb = (ListView) AddressBooksNewActivity.group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv);
		// An array so the lambda can record the position; the last matching index is kept.
		int[] pos = {-1};
		mHost.waitFor(() -> {
			for (int i = 0; i < adb.getAdapter().getCount(); i++) {
				if (adb.getAdapter().getItem(i) instanceof Group && ((Group) adb.getAdapter().getItem(i)).getId().equals(gid)) {
					pos[0] = i;
				}
			}
			// The wait ends only once the saved group's row has been found.
			return pos[0] >= 0;
		});
		adb.performItemClick(null, pos[0], 0);
		mHost.follow();
		DetailGroupActivity detail = mHost.find(DetailGroupActivity.class);
		assertEquals("存着的群", ((TextView) detail.findViewById(R.id.group_name)).getText().toString());
		// The grid shows all 3 members' avatars.
		mHost.waitFor(() -> ((android.widget.GridView) detail.findViewById(R.id.gridview_avatar)).getCount() == 3);
		ListView members = (ListView) open(detail.findViewById(R.id.group_lookupmember), GroupMemberActivity.class).findViewById(R.id.listdepartmember);
		mHost.waitFor(() -> members.getAdapter().getCount() == 3);
		// shown as saved, with nothing left to tap
		assertEquals(detail.getString(R.string.detail_group_saved), ((TextView) detail.findViewById(R.id.group_save)).getText().toString());
		// A saved group shows the saved label and the button is disabled.
		assertFalse(detail.findViewById(R.id.group_save).isEnabled());
		// The send button opens the group's chat with the same id.
		assertEquals(gid, open(detail.findViewById(R.id.group_send), GroupChatActivity.class).getMid());
	}

	@Test
	public void theGroupChatsSportsButtonOpensTheSportsPage() throws Exception {
		String gid = newGroup("运动群");
		GroupChatActivity chat = mHost.start(GroupChatActivity.class, new Intent(mHost.app(), GroupChatActivity.class).putExtra("id", gid).putExtra("name", "运动群"));
		SportActivity sport = open(chat.findViewById(R.id.btnExercise), SportActivity.class);
		// The sports page opened from the group chat is the 运动 screen and shows the 30-day
		// check-in section.
		assertTrue(AppHost.describe(sport).contains("[运动]"));
		assertTrue(SportActivityTest.page((WebView) sport.findViewById(R.id.webView)).contains("近30天打卡"));
	}
}
