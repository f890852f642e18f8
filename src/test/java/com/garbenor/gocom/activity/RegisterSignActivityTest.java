/*
 * Drives the meeting check-in screen end to end under Robolectric against the shared stub server.
 * A user opens the screen from the me tab and waits for the member number and meetings to load.
 * The test then scans a generated QR frame through the capture screen's camera shadow and checks
 * that the meeting state and the history change. The static frame helper builds a camera preview
 * buffer that holds a QR code, and ResumptionActivityTest uses it too. The second test swaps
 * sServer for one built from a one-meeting portal and must restore the shared server afterwards,
 * because later tests expect it on AppHost.IM_PORT.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.AppTestCase;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.HttpUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterSignActivityTest extends AppTestCase {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A camera frame (NV21) showing the QR code of text in its top-left corner. */
	static byte[] frame(String text, int w, int h) throws Exception {
		// NV21 holds a full-size luma plane of w*h bytes followed by interleaved chroma at a
		// quarter of the resolution, w*h/2 bytes; for a 640x480 preview that is 307200 + 153600 =
		// 460800 bytes.
		byte[] data = new byte[w * h * 3 / 2];
		// 128 is neutral chroma, so the image stays grey-scale; the next fill then makes every
		// luma byte white.
		Arrays.fill(data, (byte) 128);
		Arrays.fill(data, 0, w * h, (byte) 255);
		// A square of the shorter side keeps the code inside the frame, and QRCodeWriter scales
		// its modules and quiet zone to fill that square.
		int side = Math.min(w, h);
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (m.get(x, y)) {
					// Dark modules become black luma; rows are w bytes apart, so the index uses
					// the frame width rather than side.
					data[y * w + x] = 0;
				}
			}
		}
		return data;
	}

	@Test
	public void checkInToAMeetingByItsCode() throws Exception {
		SetupActivity me = PersonalInformationActivityTest.me(mHost, sServer, "lisi");
		final RegisterSignActivity sign = PersonalInformationActivityTest.open(mHost, me, R.id.reg_sign, RegisterSignActivity.class);
		mHost.waitFor(() -> text(sign, R.id.wy_number).equals("A1002") && sign.findViewById(R.id.meeting_minutes).getVisibility() == View.VISIBLE);
		assertEquals("第三次全体会议", text(sign, R.id.first_meetingName));
		assertEquals("未签到", text(sign, R.id.first_meetingState));
		// the button works once the user's card is in
		mHost.waitFor(() -> {
			// The click is repeated on each check only while no capture screen exists, so taps
			// that come too early are retried and no second capture screen is opened.
			if (mHost.find(CaptureActivity.class) == null) {
				sign.findViewById(R.id.reg_sign).performClick();
			}
			return mHost.find(CaptureActivity.class) != null;
		});
		CaptureActivity capture = mHost.find(CaptureActivity.class);
		// The frame is built at the preview size the shadow camera reports, so its length matches
		// the buffer the capture screen decodes.
		Camera.Size size = capture.mCamera.getParameters().getPreviewSize();
		shadowOf(capture.mCamera).invokePreviewCallback(frame(sServer.getMeetingCode("1"), size.width, size.height));
		mHost.waitFor(() -> mHost.find(CaptureActivity.class) == null);
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		// back on the check-in screen, which reloads the meetings
		for (ActivityController<? extends Activity> c : mHost.mActivities) {
			// Only the check-in screen's controller is cycled; pausing and resuming it runs its
			// resume path without recreating the activity.
			if (c.get() == sign) {
				c.pause().resume();
			}
		}
		mHost.waitFor(() -> text(sign, R.id.first_meetingState).equals("签到成功"));
		assertEquals("未签到", text(sign, R.id.second_meetingState));
		// the check-in history lists the meeting
		for (View v : sign.findViewById(R.id.viewTitle).getTouchables()) {
			if (v instanceof TextView && ((TextView) v).getText().toString().equals("签到记录")) {
				v.performClick();
			}
		}
		mHost.follow();
		// The WebView loads nothing under Robolectric, so the history URL is trimmed and fetched
		// over HTTP to check the meeting name.
		String history = shadowOf((WebView) mHost.find(ShowHistoryActivity.class).findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(HttpUtils.doGetString(history.trim()).contains("第三次全体会议"));
	}

	/** With fewer than three meetings held, those there are show, and so does the member number. */
	@Test
	public void aSingleMeetingShowsWithTheMemberNumber() throws Exception {
		sServer.stop();
		File dir = mTemp.newFolder("portal");
		Files.copy(new File("stubs/stubserver/data.xml").toPath(), new File(dir, "data.xml").toPath());
		Files.write(new File(dir, "portal.xml").toPath(), ("<portal><member user=\"lisi\" no=\"A1002\"/>"
				+ "<meeting id=\"1\" name=\"第三次全体会议\" days=\"1\"/></portal>").getBytes("UTF-8"));
		sServer = new StubServer(new File(dir, "data.xml"), AppHost.IM_PORT);
		sServer.start();
		try {
			SetupActivity me = PersonalInformationActivityTest.me(mHost, sServer, "lisi");
			final RegisterSignActivity sign = PersonalInformationActivityTest.open(mHost, me, R.id.reg_sign, RegisterSignActivity.class);
			mHost.waitFor(() -> text(sign, R.id.wy_number).equals("A1002") && sign.findViewById(R.id.meeting_minutes).getVisibility() == View.VISIBLE);
			assertEquals("第三次全体会议", text(sign, R.id.first_meetingName));
		} finally {
			sServer.stop();
			sServer = AppHost.startServer(AppHost.IM_PORT);
		}
	}
}
