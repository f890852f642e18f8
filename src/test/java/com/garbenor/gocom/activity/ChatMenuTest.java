/*
 * Robolectric tests that sign in as lisi and drive a one-to-one chat with zhangsan@gocom through
 * its screens: the chat's info screen, the long-press message menu, deleting a recent
 * conversation, and the name a chat started from a contact card carries. The peer connection
 * mZhangsan sends messages and collects packets, so the tests can check what the app sent as well
 * as what it shows. A message that should already be in the chat must come in through receive
 * before openChat runs. menu is static and package-visible, so any test that has a ListView of
 * messages can call it.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.ZhangsanTestCase;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.improtocol.GoComPacketFilter;
import com.garbenor.gocom.improtocol.Msg;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.ConfigManager;
import com.garbenor.im.XMessage;

import org.jivesoftware.smack.PacketCollector;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * A one-to-one chat's info screen, the message menu, deleting a conversation and a chat's name.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMenuTest extends ZhangsanTestCase {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test acts as lisi and starts from a fresh sign-in.
		mHost.signIn(sServer, "lisi");
	}

	private void receive(String text) throws Exception {
		// the screens have heard it, so that a chat opened next does not hear it again
		boolean[] heard = new boolean[1];
		// A one-element array lets the lambda set the flag from inside. The |= keeps it true once
		// the text has been seen, so a later event for other text cannot reset it. The cast
		// assumes the event's first parameter is an XMessage.
		EventManager.OnEventListener l = e -> heard[0] |= text.equals(((XMessage) e.getParamAtIndex(0)).getContent());
		// The listener is added before the send, so the event cannot arrive before anyone is
		// listening.
		AndroidEventManager.getInstance().addEventListener(EventCode.IM_ReceiveMessage, l, false);
		AppHost.send(mZhangsan, 1, "lisi@gocom", text);
		mHost.waitFor(() -> heard[0]);
		// Removed after the wait, so this listener does not linger into later steps of the test.
		AndroidEventManager.getInstance().removeEventListener(EventCode.IM_ReceiveMessage, l);
	}

	private static RecentChat recent(String id) {
		// A linear scan that returns the first chat with that id, or null when there is none.
		for (RecentChat rc : RecentChatManager.getInstance().getAllRecentChat()) {
			if (rc.getId().equals(id)) {
				return rc;
			}
		}
		return null;
	}

	private SingleChatActivity openChat() {
		// Every chat in these tests is with zhangsan@gocom, passed in the "id" and "name" extras.
		return mHost.start(SingleChatActivity.class, new Intent(mHost.app(), SingleChatActivity.class)
				.putExtra("id", "zhangsan@gocom").putExtra("name", "张三"));
	}

	/** Long-presses row i's content and taps the menu item named by textId. */
	static void menu(ListView lv, int i, int textId) {
		// getView(i, null, lv) builds a new row view from the adapter, so this works even when row
		// i is not laid out on screen.
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.viewContent).performLongClick();
		// Assumes the long-press opened a dialog; the cast fails if the latest dialog is not an
		// AlertDialog.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		for (int k = 0; k < d.getListView().getAdapter().getCount(); k++) {
			// Items are matched by comparing their text with the string resource, so a menu item
			// with a different label is not found.
			if (d.getContext().getString(textId).equals(d.getListView().getAdapter().getItem(k))) {
				shadowOf(d).clickOnItem(k);
				return;
			}
		}
		// Reached only when no item matched; the test then fails and names the missing label.
		throw new AssertionError("no item " + d.getContext().getString(textId));
	}

	@Test
	public void titleRightOpensTheChatsInfo() throws Exception {
		SingleChatActivity chat = openChat();
		ViewGroup title = (ViewGroup) chat.findViewById(R.id.viewTitle);
		// Clicks every ImageButton in the title bar, not just the first one found.
		for (int i = 0; i < title.getChildCount(); i++) {
			if (title.getChildAt(i) instanceof ImageButton) {
				title.getChildAt(i).performClick();
			}
		}
		mHost.follow();
		CreateGroupFromActivity info = mHost.find(CreateGroupFromActivity.class);
		info.findViewById(R.id.viewViewChatRecord).performClick();
		// getNextStartedActivity takes started intents in order, so each one is read right after
		// the click that started it.
		Intent record = shadowOf(mHost.app()).getNextStartedActivity();
		assertEquals(HistoryChatRecordActivity.class.getName(), record.getComponent().getClassName());
		info.findViewById(R.id.viewAddFromOrg).performClick();
		Intent org = shadowOf(mHost.app()).getNextStartedActivity();
		assertEquals(AddMemberFromOrgActivity.class.getName(), org.getComponent().getClassName());
		// Starts the picker from the captured intent, so it gets the extras the info screen put in
		// it.
		AddMemberFromOrgActivity picker = mHost.start(AddMemberFromOrgActivity.class, org);
		PersonalInformationActivityTest.titleRight(picker);
		mHost.waitFor(() -> mHost.find(GroupChatActivity.class) != null);
		// a discussion with that user, named after its members (the user by name once the app has their card)
		GroupChatActivity discussion = mHost.find(GroupChatActivity.class);
		// The "null" check catches a member whose name is not known yet being shown as the word
		// null.
		assertTrue(discussion.getName().startsWith("李四、") && !discussion.getName().contains("null"));
		// The name the app shows must match the name the server stores for the group.
		assertEquals(discussion.getName(), mZhangsan.getGroupInfo(discussion.getMid()).getName());

		CheckBox newMsg = (CheckBox) info.findViewById(R.id.cbReciveNewMsg);
		assertTrue(newMsg.isChecked());
		newMsg.performClick();
		// Polled, because the setting may change only after the click has been handled.
		mHost.waitFor(() -> !ConfigManager.getInstance().isReceiveNewMessageNotify("user", "zhangsan@gocom"));
	}

	@Test
	public void longPressCopiesForwardsAndDeletesAMessage() throws Exception {
		// Received before the chat opens, so it is row 0 and the message sent next is row 1.
		receive("转给你");
		SingleChatActivity chat = openChat();
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		((EditText) chat.findViewById(R.id.etTalk)).setText("第二条");
		chat.findViewById(R.id.btnSend).performClick();
		// Waits for row 1 to report a successful send before using the menu on row 0.
		mHost.waitFor(() -> ((XMessage) lv.getAdapter().getItem(1)).getSendState() == XMessage.SENDSTATE_SUCCESS);

		menu(lv, 0, R.string.copy_message);
		ClipboardManager cm = (ClipboardManager) mHost.app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("转给你", cm.getPrimaryClip().getItemAt(0).getText().toString());

		// The collector exists before the forward, so the outgoing packet cannot be missed.
		PacketCollector collector = mZhangsan.createPacketCollector(new GoComPacketFilter(Msg.class, "p2p"));
		menu(lv, 0, R.string.intransit_message);
		mHost.follow();
		RecentUserActivity picker = mHost.find(RecentUserActivity.class);
		ListView users = (ListView) picker.findViewById(R.id.lv);
		for (int i = 0; i < users.getAdapter().getCount(); i++) {
			if (users.getAdapter().getItem(i) instanceof User) {
				// Clicks every row that holds a User and skips rows of any other type.
				users.performItemClick(null, i, 0);
			}
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Forwarding opens another SingleChatActivity; the wait ends once the one found is no
		// longer this chat.
		mHost.waitFor(() -> mHost.find(SingleChatActivity.class) != chat);
		// nextResult waits up to 5000 ms; the forwarded packet must carry the original text.
		assertEquals("转给你", ((Msg) collector.nextResult(5000)).getMessageContent("text"));

		menu(lv, 0, R.string.deletemessage);
		// Deleting row 0 leaves only the message sent from this screen.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("第二条", ((XMessage) lv.getAdapter().getItem(0)).getContent());
		chat.finish();
		mHost.follow();
		// The stored message count for the conversation is read only after the chat has been
		// closed.
		assertEquals(2, AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadMessageCount, "zhangsan@gocom").getReturnParamAtIndex(0));
	}

	@Test
	public void longPressOnARecentChatDeletesIt() throws Exception {
		receive("旧会话");
		MainActivity main = mHost.start(MainActivity.class, new Intent(mHost.app(), MainActivity.class));
		ListView recents = (ListView) main.getCurrentActivity().findViewById(R.id.lv);
		mHost.waitFor(() -> recents.getAdapter().getCount() == 1);
		// Calls the long-click listener directly with a null view; only the position 0 is used.
		recents.getOnItemLongClickListener().onItemLongClick(recents, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		mHost.waitFor(() -> recents.getAdapter().getCount() == 0);
		// Removing the conversation empties the stored recent-chat list.
		assertEquals(0, ((List<?>) AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadRecentChat).getReturnParamAtIndex(0)).size());
		// The conversation's one message is still stored after the recent chat is deleted.
		assertEquals(1, AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadMessageCount, "zhangsan@gocom").getReturnParamAtIndex(0));
	}

	@Test
	public void aChatStartedFromACardCarriesItsName() throws Exception {
		// The picker is started first, so it is already open when the chat and its recent entry
		// are created.
		RecentUserActivity picker = mHost.start(RecentUserActivity.class, new Intent(mHost.app(), RecentUserActivity.class));
		DetailUserActivity card = mHost.start(DetailUserActivity.class, new Intent(mHost.app(), DetailUserActivity.class).putExtra("id", "zhaoliu@gocom"));
		// Waits until the card has loaded the name, so the chat started from the card is given
		// that name.
		mHost.waitFor(() -> "赵六".equals(((TextView) card.findViewById(R.id.detaildepartmember_name)).getText().toString()));
		card.findViewById(R.id.detaildepartmember_send).performClick();
		mHost.follow();
		SingleChatActivity chat = mHost.find(SingleChatActivity.class);
		((EditText) chat.findViewById(R.id.etTalk)).setText("你好");
		chat.findViewById(R.id.btnSend).performClick();
		// The recent entry is created by the send and must carry the card's name.
		mHost.waitFor(() -> recent("zhaoliu@gocom") != null && "赵六".equals(recent("zhaoliu@gocom").getName()));
		((EditText) picker.findViewById(R.id.etSearch)).setText("赵");
		ListView users = (ListView) picker.findViewById(R.id.lv);
		mHost.waitFor(() -> users.getAdapter().getCount() == 2);
		// Row 1 is cast to User; row 0 is not inspected.
		assertEquals("赵六", ((User) users.getAdapter().getItem(1)).getName());
	}
}
