package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.gocom.AppTestCase;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusinessChatActivityTest extends AppTestCase {

	/** The page that the screen opened last: its URL, after checking the server serves it. */
	private String openedPage() throws Exception {
		mHost.waitFor(() -> mHost.find(NetAppWebViewActivity.class) != null);
		NetAppWebViewActivity page = mHost.find(NetAppWebViewActivity.class);
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		page.finish();
		mHost.follow();
		return url;
	}

	@Test
	public void receiveAChannelArticleAndOpenItsLinkAndMenu() throws Exception {
		SharedPreferenceManager.getSharedPreferences(mHost.app()).edit().putString("language", "CN").commit();
		mHost.signIn(sServer, "zhaoliu");
		MainActivity main = mHost.start(MainActivity.class, new Intent(mHost.app(), MainActivity.class));
		ListView recents = (ListView) main.getCurrentActivity().findViewById(R.id.lv);
		mHost.waitFor(() -> recents.getAdapter().getCount() == 1 && sServer.isBizRead("zhaoliu", "1001"));
		View row = recents.getAdapter().getView(0, null, recents);
		assertEquals("通知公告", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
		recents.performItemClick(row, 0, 0);
		mHost.follow();

		BusinessChatActivity chat = mHost.find(BusinessChatActivity.class);
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		View card = lv.getAdapter().getView(0, null, lv);
		assertEquals("关于开展安全检查的通知", ((TextView) card.findViewById(R.id.title_textview)).getText().toString());
		card.findViewById(R.id.text_linearlayout).performClick();
		String article = openedPage();
		assertTrue(HttpUtils.doGet(article).contains("请各科室于本周五前完成自查。"));

		ViewGroup menu = (ViewGroup) chat.findViewById(R.id.meunview);
		mHost.waitFor(() -> menu.getChildCount() == 1);
		assertEquals("最新通知", ((TextView) menu.getChildAt(0).findViewById(R.id.tv)).getText().toString());
		menu.getChildAt(0).performClick();
		assertTrue(HttpUtils.doGet(openedPage()).contains("关于开展安全检查的通知"));

		ViewGroup title = (ViewGroup) chat.findViewById(R.id.viewTitle);
		mHost.waitFor(() -> title.getChildAt(title.getChildCount() - 1) instanceof ImageButton);
		title.getChildAt(title.getChildCount() - 1).performClick();
		assertTrue(openedPage().endsWith("/biz/announce/list.html"));
	}
}
