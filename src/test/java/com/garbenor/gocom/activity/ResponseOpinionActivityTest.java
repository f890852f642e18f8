/*
 * Exercises the opinion form. setUp signs lisi in and opens the form through its static launch
 * from a bare activity, and commit taps the title bar's submit label. The first test attaches one
 * photo from the camera and one from the gallery, handing each result back by hand, then submits.
 * It checks what the stub server stored and that the opinion opens from the opinions page. The
 * second test checks that a missing title and then a missing network both keep the form open with
 * a toast.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garbenor.gocom.AppTestCase;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.HttpUtils;
import com.garbenor.view.ImagesLayout;
import com.garbenor.view.sendmorephoto.PhotoSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResponseOpinionActivityTest extends AppTestCase {

	private ResponseOpinionActivity mOpinion;

	@Before
	public void setUp() throws Exception {
		mHost.signIn(sServer, "lisi");
		ResponseOpinionActivity.launch(mHost.start(Activity.class, new Intent()));
		mHost.follow();
		mOpinion = mHost.find(ResponseOpinionActivity.class);
	}

	private void commit() {
		View title = mOpinion.findViewById(R.id.viewTitle);
		// Submit is a TextView among the title bar's touchables rather than a view looked up by
		// id, so it is found by its label, and every match is clicked.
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
		// The request intent is kept so that the result can later be delivered against it; the
		// camera action is checked on the application's queue of started activities.
		Intent camera = shadowOf(mOpinion).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(mHost.app()).getNextStartedActivity().getAction());
		// the camera writes its photo where it was asked to
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The directory of the save path may not exist yet, so it is created before a 40x30 JPEG
		// is written there, as the camera would do.
		new File(FilePaths.getCameraSaveFilePath()).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(FilePaths.getCameraSaveFilePath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result carries no data, so the form must find the photo at the path it asked the
		// camera to use.
		shadowOf(mOpinion).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, ((ImagesLayout) mOpinion.findViewById(R.id.layoutImages)).getSelectedImageCount());
		// and one from the gallery
		final MatrixCursor gallery = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE});
		// The row points at the camera file already written, with DATE_ADDED 1 and SIZE 20000, so
		// the selector lists an image that exists.
		gallery.addRow(new Object[] {FilePaths.getCameraSaveFilePath(), 1, 20000});
		// Registering a provider under MediaStore.AUTHORITY makes every media query return this
		// one-row cursor, whatever its arguments.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return gallery; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		mOpinion.findViewById(R.id.iv_add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		mHost.follow();
		PhotoSelectorActivity selector = mHost.find(PhotoSelectorActivity.class);
		GridView grid = (GridView) selector.findViewById(R.id.gv_photos_ar);
		((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.cb_photo_lpsi)).setChecked(true);
		selector.findViewById(R.id.btn_right_lh).performClick();
		// The selector's result code and intent are read from its shadow and delivered to the form
		// with the intent the form started, standing in for the system's result routing.
		shadowOf(mOpinion).receiveResult(shadowOf(mOpinion).getNextStartedActivityForResult().intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		assertEquals(2, ((ImagesLayout) mOpinion.findViewById(R.id.layoutImages)).getSelectedImageCount());
		((EditText) mOpinion.findViewById(R.id.et_response_title)).setText("路灯不亮");
		((EditText) mOpinion.findViewById(R.id.et_response_content)).setText("东街路灯坏了一周");
		// 992 is 1000 less the eight characters of the content typed above.
		assertEquals("992", ((TextView) mOpinion.findViewById(R.id.count_tv)).getText().toString());
		commit();
		mHost.waitFor(() -> mHost.find(ResponseOpinionActivity.class) == null);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The newest stored opinion is the last in the server's list, and photos holds the count:
		// 2, for the camera and gallery images.
		Map<String, String> o = sServer.getOpinions().get(sServer.getOpinions().size() - 1);
		assertEquals("lisi 路灯不亮 东街路灯坏了一周 2", o.get("user") + " " + o.get("title") + " " + o.get("content") + " " + o.get("photos"));
		// the row of my opinions opens it
		Activity r = mHost.tab(mHost.start(MainActivity.class, new Intent(mHost.app(), MainActivity.class)), "resumption");
		// The opinions page lists the entry under its title; following that link opens the
		// opinion's page, whose URL the test then fetches itself.
		ResumptionActivityTest.follow(PersonalInformationActivityTest.open(mHost, r, R.id.ll_wdsq, SocialOpinionWebViewActivity.class).mWebView, "路灯不亮");
		mHost.follow();
		String url = shadowOf(mHost.find(SocialOpinionWebViewActivity.class).mWebView).getLastLoadedUrl();
		assertTrue(HttpUtils.doGetString(url).contains("东街路灯坏了一周"));
	}

	@Test
	public void anOpinionNeedsATitleAndTheNetwork() throws Exception {
		((EditText) mOpinion.findViewById(R.id.et_response_content)).setText("内容");
		commit();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) mOpinion.findViewById(R.id.et_response_title)).setText("标题");
		// A null active network means the form sees no connection; the title was checked first, so
		// the earlier toast came from the empty title alone.
		shadowOf((ConnectivityManager) mOpinion.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		commit();
		assertEquals("网络异常，请检测网络", ShadowToast.getTextOfLatestToast());
		// Neither failed submit finishes the form, so the typed text stays for another try.
		assertFalse(mOpinion.isFinishing());
	}
}
