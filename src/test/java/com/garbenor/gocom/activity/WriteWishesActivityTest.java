/*
 * Follows a wish written from a one-to-one chat. The wish button opens the writing screen,
 * prefilled with a greeting and a count of the characters left. An empty wish is refused with a
 * toast and the screen stays open. A sent wish finishes that screen, and its result, handed back
 * to the chat, leads to the text reaching the peer. The collector on the peer's connection is
 * created before sign-in, so the message cannot be missed.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.AppTestCase;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.GoComPacketFilter;
import com.garbenor.gocom.improtocol.Msg;
import com.garbenor.gocom.zx.R;

import org.jivesoftware.smack.PacketCollector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WriteWishesActivityTest extends AppTestCase {

	@Test
	public void aWishWrittenFromAOneToOneChatIsSentThere() throws Exception {
		GoComConnection zhangsan = AppHost.connect("zhangsan");
		PacketCollector collector = zhangsan.createPacketCollector(new GoComPacketFilter(Msg.class, "p2p"));
		mHost.signIn(sServer, "lisi");
		SingleChatActivity chat = mHost.start(SingleChatActivity.class,
				new Intent(mHost.app(), SingleChatActivity.class).putExtra("id", "zhangsan@gocom").putExtra("name", "张三"));
		chat.findViewById(R.id.btnWish).performClick();
		mHost.follow();
		WriteWishesActivity w = mHost.find(WriteWishesActivity.class);
		EditText et = (EditText) w.findViewById(R.id.send_wishes_et);
		assertEquals("李四为示例公司送上祝福", et.getText().toString());
		// With the greeting prefilled, 39 characters remain.
		assertEquals("剩余:39", ((TextView) w.findViewById(R.id.remaining_words_tv)).getText().toString());
		et.setText("");
		w.findViewById(R.id.send_btn).performClick();
		assertEquals("祝福内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
		et.setText("新年快乐\n万事如意");
		w.findViewById(R.id.send_btn).performClick();
		assertTrue(w.isFinishing());
		// The writing screen's result is delivered to the chat against the intent the chat started
		// for a result.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		// The newline in the wish arrives as a single space.
		assertEquals("新年快乐 万事如意", ((Msg) collector.nextResult(5000)).getMessageContent("text"));
		zhangsan.disconnect();
	}
}
