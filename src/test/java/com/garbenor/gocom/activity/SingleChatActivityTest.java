/*
 * Exercises one-to-one chat as seen by a signed-in user. It covers a message from the mZhangsan
 * connection arriving in the recent-chats list and then being read and answered, messages sent
 * while the user was signed out arriving at sign-in, history reappearing when a chat is reopened,
 * and blank or failed sends. The helpers open a chat through intent extras, send text through the
 * input box and the send button, read a row's message text, and look up a recent chat by id in the
 * RecentChatManager singleton. Sending and delivery are asynchronous, so send states and counts
 * are polled with mHost.waitFor.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.ZhangsanTestCase;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.improtocol.GoComPacketFilter;
import com.garbenor.gocom.improtocol.Msg;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.XMessage;

import org.jivesoftware.smack.PacketCollector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleChatActivityTest extends ZhangsanTestCase {

	private SingleChatActivity openChat(String id, String name) {
		// The peer is passed as the "id" and "name" extras.
		Intent intent = new Intent(mHost.app(), SingleChatActivity.class).putExtra("id", id).putExtra("name", name);
		return mHost.start(SingleChatActivity.class, intent);
	}

	private void type(SingleChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.etTalk)).setText(text);
		chat.findViewById(R.id.btnSend).performClick();
	}

	private static String rowText(ListView lv, int position) {
		// Asks the adapter for a new row with no view to reuse, so the check does not depend on
		// the ListView's layout. The text is taken from the first child of viewContent.
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) ((android.view.ViewGroup) row.findViewById(R.id.viewContent)).getChildAt(0)).getText().toString();
	}

	private RecentChat recent(String id) {
		for (RecentChat rc : RecentChatManager.getInstance().getAllRecentChat()) {
			if (rc.getId().equals(id)) {
				return rc;
			}
		}
		// Returns null when no recent chat has that id, so callers test for null before reading
		// it.
		return null;
	}

	@Test
	public void receiveInRecentChatsReadAndReply() throws Exception {
		mHost.signIn(sServer, "lisi");
		MainActivity main = mHost.start(MainActivity.class, new Intent(mHost.app(), MainActivity.class));
		ListView recents = (ListView) main.getCurrentActivity().findViewById(R.id.lv);
		AppHost.send(mZhangsan, 1, "lisi@gocom", "你好");
		mHost.waitFor(() -> recents.getAdapter().getCount() == 1);
		View row = recents.getAdapter().getView(0, null, recents);
		// After one incoming message, the row shows 1 in tvNumber and the message text in
		// tvMessage.
		assertEquals("1", ((TextView) row.findViewById(R.id.tvNumber)).getText().toString());
		assertEquals("你好", ((TextView) row.findViewById(R.id.tvMessage)).getText().toString());

		recents.performItemClick(row, 0, 0);
		mHost.follow();
		SingleChatActivity chat = mHost.find(SingleChatActivity.class);
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		assertEquals("你好", rowText(lv, 0));
		// Opening the chat brings the unread count kept by RecentChatManager down to 0.
		assertEquals(0, recent("zhangsan@gocom").getUnreadMessageCount());

		// The collector is created before the reply is sent, so the reply cannot arrive before
		// anything is listening.
		PacketCollector collector = mZhangsan.createPacketCollector(new GoComPacketFilter(Msg.class, "p2p"));
		type(chat, "收到");
		// The reply is the second adapter item, after the received message at index 0.
		XMessage sent = (XMessage) lv.getAdapter().getItem(1);
		mHost.waitFor(() -> sent.getSendState() == XMessage.SENDSTATE_SUCCESS);
		View sentRow = lv.getAdapter().getView(1, null, lv);
		// After a successful send, the row hides both its progress bar and its warning icon.
		assertEquals(View.GONE, sentRow.findViewById(R.id.pbSending).getVisibility());
		assertEquals(View.GONE, sentRow.findViewById(R.id.ivWarning).getVisibility());
		// nextResult waits up to 5000 ms and returns null on timeout, in which case the next line
		// fails.
		Msg got = (Msg) collector.nextResult(5000);
		assertEquals("收到", got.getMessageContent("text"));
		assertEquals("lisi@gocom", got.mAttris.getAttributeValue("from"));
		// The server also records the received message, item 0, as read.
		assertTrue(sServer.isRead("lisi", ((XMessage) lv.getAdapter().getItem(0)).getId()));
	}

	@Test
	public void messagesToASignedOutUserArriveAtSignIn() throws Exception {
		AppHost.send(mZhangsan, 1, "lisi@gocom", "离线一");
		AppHost.send(mZhangsan, 1, "lisi@gocom", "离线二");
		// Waiting until the server holds both messages ensures they are queued before the user
		// signs in.
		mHost.waitFor(() -> sServer.getPendingCount("lisi") == 2);
		mHost.signIn(sServer, "lisi");
		mHost.waitFor(() -> recent("zhangsan@gocom") != null && recent("zhangsan@gocom").getUnreadMessageCount() == 2);
		// The recent chat keeps the later of the two messages as its content.
		assertEquals("离线二", recent("zhangsan@gocom").getContent());
		// Once the messages are delivered, the server's pending queue for the user empties.
		mHost.waitFor(() -> sServer.getPendingCount("lisi") == 0);
	}

	@Test
	public void reopenedChatShowsSavedHistory() throws Exception {
		mHost.signIn(sServer, "lisi");
		SingleChatActivity chat = openChat("zhangsan@gocom", "张三");
		type(chat, "第一条");
		mHost.waitFor(() -> ((XMessage) ((ListView) chat.findViewById(R.id.lv)).getAdapter().getItem(0)).getSendState() == XMessage.SENDSTATE_SUCCESS);
		chat.finish();
		mHost.follow();
		// This is a new activity, so its single row can only come from the saved history.
		SingleChatActivity again = openChat("zhangsan@gocom", "张三");
		ListView lv = (ListView) again.findViewById(R.id.lv);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("第一条", rowText(lv, 0));
	}

	@Test
	public void emptyTextIsNotSentAndAFailedSendShowsItsWarningInTheFontSizeSet() throws Exception {
		// Font size 19 is stored under "fontsizes" before the chat opens.
		SharedPreferenceManager.getSharedPreferences(mHost.app()).edit().putInt("fontsizes", 19).commit();
		// This test never signs in, and the send below is expected to end in SENDSTATE_FAIL.
		SingleChatActivity chat = openChat("zhangsan@gocom", "张三");
		// Text made only of spaces adds no row.
		type(chat, "   ");
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		assertEquals(0, lv.getAdapter().getCount());
		type(chat, "大字");
		mHost.waitFor(() -> ((XMessage) lv.getAdapter().getItem(0)).getSendState() == XMessage.SENDSTATE_FAIL);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ivWarning).getVisibility());
		TextView tv = (TextView) ((android.view.ViewGroup) row.findViewById(R.id.viewContent)).getChildAt(0);
		// The setting is in sp, so getTextSize returns 19 × scaledDensity pixels, for example 28.5
		// at a scaled density of 1.5. The 0.01 delta absorbs float rounding.
		assertEquals(19 * chat.getResources().getDisplayMetrics().scaledDensity, tv.getTextSize(), 0.01);
	}
}
