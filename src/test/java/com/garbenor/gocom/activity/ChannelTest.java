/*
 * Tests of channel chats that reuse BusinessChatActivityTest.channel to sign in and open a channel
 * from the recent chats. One test waits on the list adapter until card pictures and thumbnails
 * exist on disk, then opens the history page from the title's right button. The other publishes an
 * article while the chat is open and checks it reaches both the chat and the recent chats row. It
 * then checks that text sent in the channel is recorded by the stub server.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.AppTestCase;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.XMessage;
import com.garbenor.utils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The channels dynamic, notification and schedule: live articles, picture cards, writing to a channel, history. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest extends AppTestCase {

	private static XMessage item(ListView lv, int position) {
		// Callers rely on the chat adapter holding XMessage items; anything else fails the cast.
		return (XMessage) lv.getAdapter().getItem(position);
	}

	@Test
	public void picturesOfTheCardsShowAndTheHistoryListsTheArticles() throws Exception {
		BusinessChatActivity chat = BusinessChatActivityTest.channel(mHost, sServer, "zhaoliu", "工作动态", "3002");
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		// The wait covers both downloads: the first card's image file and the second card's
		// thumbnail, saved as its id plus _1.thumb in the chat file folder.
		mHost.waitFor(() -> lv.getAdapter().getCount() == 2 && ((GCMessage) item(lv, 0)).isImageFileExists()
				&& new File(FilePaths.getChatFileSavePath(item(lv, 1).getId() + "_1.thumb")).exists());
		assertTrue(((ImageView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.imageview)).getDrawable() instanceof BitmapDrawable);
		View composite = lv.getAdapter().getView(1, null, lv);
		assertEquals("全会精神学习会召开", ((TextView) composite.findViewById(R.id.title_textview)).getText().toString());
		assertTrue(((ImageView) composite.findViewById(R.id.imageview)).getDrawable() instanceof BitmapDrawable);
		// the item's 160x48 picture keeps its shape at its smaller width
		Bitmap picture = ((BitmapDrawable) ((ImageView) composite.findViewById(R.id.ivitem)).getDrawable()).getBitmap();
		// The item picture keeps the 160:48 ratio. For example, a width of 80 must give a height
		// of 80 * 48 / 160 = 24.
		assertEquals(picture.getWidth() * 48 / 160, picture.getHeight());

		PersonalInformationActivityTest.titleRight(chat);
		mHost.follow();
		// Newlines are removed from the history URL before it is fetched, as the intent extra can
		// contain them.
		String page = HttpUtils.doGet(mHost.find(ShowHistoryActivity.class).getIntent().getStringExtra("url").replace("\n", ""));
		assertTrue(page, page.contains("新机房投入使用") && page.contains("本周要闻"));
	}

	@Test
	public void anArticlePublishedWhileSignedInShowsAtOnceAndWhatTheUserWritesReachesTheChannel() throws Exception {
		BusinessChatActivity chat = BusinessChatActivityTest.channel(mHost, sServer, "wangwu", "通知", "4001");
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		ListView recents = (ListView) mHost.find(MainActivity.class).getCurrentActivity().findViewById(R.id.lv);
		sServer.publishBiz("notification", "4002", "停电通知", "周六全天停电。");
		// The article published during the session must appear as the second row and also be
		// marked read on the server.
		mHost.waitFor(() -> lv.getAdapter().getCount() == 2 && sServer.isBizRead("wangwu", "4002"));
		assertEquals("停电通知", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.title_textview)).getText().toString());
		// The recent chats row of the channel must show the new title as its last message.
		mHost.waitFor(() -> ((TextView) recents.getAdapter().getView(BusinessChatActivityTest.row(recents, "通知"), null, recents)
				.findViewById(R.id.tvMessage)).getText().toString().contains("停电通知"));

		((EditText) chat.findViewById(R.id.etTalk)).setText("收到");
		chat.findViewById(R.id.btnSend).performClick();
		mHost.waitFor(() -> sServer.getBizWritten("notification").contains("wangwu: 收到"));
		// The sent text is the third row, after the two articles.
		assertEquals(XMessage.SENDSTATE_SUCCESS, item(lv, 2).getSendState());
	}
}
