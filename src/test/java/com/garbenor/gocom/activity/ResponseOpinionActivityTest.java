package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.zx.R;
import com.garbenor.view.ImagesLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResponseOpinionActivityTest {

	private static StubServer sServer;
	private AppHost mHost = new AppHost();
	private ResponseOpinionActivity mOpinion;

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = AppHost.startServer(AppHost.IM_PORT);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		sServer.stop();
	}

	@Before
	public void setUp() throws Exception {
		mHost.signIn(sServer, "lisi");
		ResponseOpinionActivity.launch(mHost.start(Activity.class, new Intent()));
		mHost.follow();
		mOpinion = mHost.find(ResponseOpinionActivity.class);
	}

	@After
	public void tearDown() {
		mHost.close();
	}

	private void commit() {
		View title = mOpinion.findViewById(R.id.viewTitle);
		for (View v : title.getTouchables()) {
			if (v instanceof TextView && ((TextView) v).getText().toString().equals("提交")) {
				v.performClick();
			}
		}
	}

	@Test
	public void submitAnOpinionWithAPhoto() throws Exception {
		mOpinion.findViewById(R.id.iv_add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(mOpinion).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(mHost.app()).getNextStartedActivity().getAction());
		// the camera writes its photo where it was asked to
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		new File(FilePaths.getCameraSaveFilePath()).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(FilePaths.getCameraSaveFilePath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(mOpinion).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, ((ImagesLayout) mOpinion.findViewById(R.id.layoutImages)).getSelectedImageCount());
		((EditText) mOpinion.findViewById(R.id.et_response_title)).setText("路灯不亮");
		((EditText) mOpinion.findViewById(R.id.et_response_content)).setText("东街路灯坏了一周");
		assertEquals("992", ((TextView) mOpinion.findViewById(R.id.count_tv)).getText().toString());
		commit();
		mHost.waitFor(() -> mHost.find(ResponseOpinionActivity.class) == null);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> o = sServer.getOpinions().get(sServer.getOpinions().size() - 1);
		assertEquals("lisi 路灯不亮 东街路灯坏了一周 1", o.get("user") + " " + o.get("title") + " " + o.get("content") + " " + o.get("photos"));
	}

	@Test
	public void anOpinionNeedsATitleAndTheNetwork() throws Exception {
		((EditText) mOpinion.findViewById(R.id.et_response_content)).setText("内容");
		commit();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) mOpinion.findViewById(R.id.et_response_title)).setText("标题");
		shadowOf((ConnectivityManager) mOpinion.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		commit();
		assertEquals("网络异常，请检测网络", ShadowToast.getTextOfLatestToast());
		assertFalse(mOpinion.isFinishing());
	}
}
