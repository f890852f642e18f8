/*
 * Drives the monthly ranking screen under Robolectric. A signed-in user opens it from the personal
 * page and swipes between months, and in the second test the test server is stopped and restarted
 * so that load failures appear and then clear. fling sends one down, move and up gesture straight
 * to the activity. names flattens the list's ResumptionStar rows into name-and-score tokens so
 * that a whole month can be compared as one string. Loads finish asynchronously, so each check
 * either polls with mHost.waitFor or reads a toast.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.AppTestCase;
import com.garbenor.gocom.improtocol.ResumptionStar;
import com.garbenor.gocom.zx.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResumptionStarActivityTest extends AppTestCase {

	/** A horizontal swipe of dx pixels in 100 ms. */
	static void fling(Activity a, float dx) {
		// All three events share t as their down time, so the activity sees them as one gesture.
		// The event times of 0, 50 and 100 ms give the swipe its speed.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400 + dx / 2, 300, 0));
		// The finger ends at x = 400 + dx, so a dx of 300 ends at 700 and a dx of -300 ends at
		// 100.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
	}

	static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items of any other type are skipped, so only ranking rows count.
			if (item instanceof ResumptionStar) {
				// Each row becomes the username followed directly by the total score, with a space
				// after it, so the whole list reads like "李四4 张三3 王五1".
				sb.append(((ResumptionStar) item).getStatUsername()).append(((ResumptionStar) item).getTotalScore()).append(' ');
			}
		}
		// trim drops the trailing space, so an empty list gives "". A wait on length() > 0
		// therefore means the first month has loaded.
		return sb.toString().trim();
	}

	@Test
	public void monthlyRankingWithPreviousAndNextMonth() throws Exception {
		SetupActivity me = PersonalInformationActivityTest.me(mHost, sServer, "lisi");
		final ResumptionStarActivity star = PersonalInformationActivityTest.open(mHost, me, R.id.tv_ranking, ResumptionStarActivity.class);
		final ListView list = (ListView) star.findViewById(R.id.listview);
		mHost.waitFor(() -> names(list).length() > 0);
		// it opens on last month
		Calendar c = Calendar.getInstance();
		// The expected heading is built from the clock. In January, add(-1) rolls back to December
		// of the previous year. MONTH is 0-based, so adding 1 gives 12.
		c.add(Calendar.MONTH, -1);
		assertEquals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月", ((TextView) star.findViewById(R.id.tv_yearand_month)).getText().toString());
		assertEquals("李四4 张三3 王五1", names(list));
		// A swipe to the right (positive dx) moves back one month, and that month holds a single
		// entry.
		fling(star, 300);
		mHost.waitFor(() -> names(list).equals("张三2"));
		// Swiping back past the last month that has data leaves the list as it was and only raises
		// a toast.
		fling(star, 300);
		assertEquals("上个月暂无数据", ShadowToast.getTextOfLatestToast());
		// Swiping left moves forward, first to the starting month and then to the month after it.
		fling(star, -300);
		mHost.waitFor(() -> names(list).equals("李四4 张三3 王五1"));
		fling(star, -300);
		mHost.waitFor(() -> names(list).equals("李四2"));
		// The month after that has no data, so again only a toast appears.
		fling(star, -300);
		assertEquals("下个月暂无数据", ShadowToast.getTextOfLatestToast());
	}

	/** A load that fails says so, also when opened, and the next month that loads hides it again. */
	@Test
	public void aFailedLoadShowsTheFailureUntilAMonthLoads() throws Exception {
		SetupActivity me = PersonalInformationActivityTest.me(mHost, sServer, "lisi");
		// The server is stopped before the screen opens, so the very first load fails.
		sServer.stop();
		ResumptionStarActivity down = PersonalInformationActivityTest.open(mHost, me, R.id.tv_ranking, ResumptionStarActivity.class);
		// Both conditions are required: the failure view must be shown and the loading view gone,
		// so the wait cannot pass while the load is still running.
		mHost.waitFor(() -> down.findViewById(R.id.fail_load).getVisibility() == View.VISIBLE && down.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
		down.finish();
		// sServer is reassigned so that the later stop and the rest of the test use the running
		// server.
		sServer = AppHost.startServer(AppHost.IM_PORT);
		final ResumptionStarActivity star = PersonalInformationActivityTest.open(mHost, me, R.id.tv_ranking, ResumptionStarActivity.class);
		final ListView list = (ListView) star.findViewById(R.id.listview);
		mHost.waitFor(() -> names(list).length() > 0);
		// The server is stopped only after the first month has loaded, so only the swipe's load
		// fails.
		sServer.stop();
		fling(star, 300);
		mHost.waitFor(() -> star.findViewById(R.id.fail_load).getVisibility() == View.VISIBLE && star.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
		sServer = AppHost.startServer(AppHost.IM_PORT);
		fling(star, -300);
		// Swiping forward reloads the starting month from the restarted server. Both views must be
		// gone, which shows that a successful load hides a failure shown earlier.
		mHost.waitFor(() -> star.findViewById(R.id.ll_loading).getVisibility() == View.GONE && star.findViewById(R.id.fail_load).getVisibility() == View.GONE);
		assertEquals("李四4 张三3 王五1", names(list));
	}
}
