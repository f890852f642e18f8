/*
 * Checks the sport check-in screen. It is launched with a URL whose %gcusername% placeholder must
 * be replaced with the signed-in id. For each step the test fetches over HTTP the page the WebView
 * was last told to load, and reads the HTML itself. It follows the page's check-in link, switches
 * between the personal and group ranking tabs, and finally presses refresh with no network.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garbenor.gocom.AppTestCase;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.HttpUtils;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SportActivityTest extends AppTestCase {

	/** What the page that the screen's WebView shows now reads (the test fetches it for the WebView). */
	static String page(WebView web) throws Exception {
		// Newlines are removed from the last loaded URL before it is fetched.
		return HttpUtils.doGetString(shadowOf(web).getLastLoadedUrl().replace("\n", ""));
	}

	@Test
	public void checkInAndSeeTheRankings() throws Exception {
		mHost.signIn(sServer, "lisi");
		// The token is the Base64 of the full user id, without line wrapping. A bare Activity
		// serves only as the context the launch starts from.
		SportActivity.launch(mHost.start(Activity.class, new Intent()), "运动", GCApplication.getAsUrlPrefix()
				+ "WebApp/sportsPunchAction_userPunchPage.do?u=%gcusername%&token=" + Base64.encodeToString("lisi@gocom".getBytes(), Base64.NO_WRAP));
		mHost.follow();
		SportActivity sport = mHost.find(SportActivity.class);
		WebView web = (WebView) sport.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("u=lisi@gocom&"));
		String mine = page(web);
		assertTrue(mine.contains("今日未打卡"));
		// the page's check-in link opens inside the page
		String link = mine.substring(mine.indexOf("href=\"") + 6, mine.indexOf("\">打卡")).replace("&amp;", "&");
		// The relative link is resolved against the current URL and handed to the WebViewClient
		// the way a tap would be. The next check shows that the page loaded into the same WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(new URL(shadowOf(web).getLastLoadedUrl()), link).toString());
		assertTrue(page(web).contains("今日已打卡"));
		sport.findViewById(R.id.personSport).performClick();
		// The page is passed as the assertion message, so a failure shows what was served.
		assertTrue(page(web), page(web).contains("<li>张三 2天</li><li>李四 1天</li>"));
		sport.findViewById(R.id.groupSport).performClick();
		assertTrue(page(web).contains("<li>办公室 3天</li><li>信息科 1天</li>"));
		// refreshing needs the network
		shadowOf((ConnectivityManager) sport.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The refresh button is found by its text among the title bar's touchable views.
		for (View v : sport.findViewById(R.id.viewTitle).getTouchables()) {
			if (v instanceof TextView && ((TextView) v).getText().toString().equals("刷新")) {
				v.performClick();
			}
		}
		assertEquals(sport.getString(R.string.toast_network_disconnect), ShadowToast.getTextOfLatestToast());
	}
}
