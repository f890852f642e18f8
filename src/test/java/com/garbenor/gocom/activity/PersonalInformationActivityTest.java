/*
 * Checks the profile screens reached from the main screen's setup tab: the card shown, editing its
 * fields, changing the password, and picking a new avatar from the gallery or the camera. Its
 * static helpers are shared with other screen tests. Each of them clicks a view, lets AppHost
 * follow any started activity, and finds it. Edits are checked by reopening the profile or by
 * reading the card through another connection, and waits cover work the app does off the test
 * thread.
 */
package com.garbenor.gocom.activity;

import static com.garbenor.gocom.activity.RegisterActivityTest.text;
import static com.garbenor.gocom.activity.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.AppTestCase;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.zx.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.IntFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalInformationActivityTest extends AppTestCase {

	/** Signs in and shows the "me" tab. */
	static SetupActivity me(AppHost host, StubServer server, String user) throws Exception {
		host.signIn(server, user);
		MainActivity main = host.start(MainActivity.class, new Intent(host.app(), MainActivity.class));
		// tab returns the activity behind the named tab; for setup it is cast to SetupActivity.
		return (SetupActivity) host.tab(main, "setup");
	}

	static <T extends Activity> T open(AppHost host, Activity from, int rowId, Class<T> cls) throws Exception {
		from.findViewById(rowId).performClick();
		host.follow();
		return host.find(cls);
	}

	static void titleRight(Activity a) {
		ViewGroup title = (ViewGroup) a.findViewById(R.id.viewTitle);
		// The title bar's last child is the action these screens use to save or go on.
		title.getChildAt(title.getChildCount() - 1).performClick();
	}

	private PersonalInformationActivity profile(SetupActivity me, String name) throws Exception {
		PersonalInformationActivity p = open(mHost, me, R.id.viewHead, PersonalInformationActivity.class);
		// The card loads after the screen opens, so wait until the name field holds the expected
		// name.
		mHost.waitFor(() -> text(p, R.id.name).equals(name));
		return p;
	}

	/** Shows the screen again after the one above it went, as Android does. */
	static void back(AppHost host, Activity a) throws Exception {
		// Only a's own controller is paused and resumed, so it runs its resume work again.
		host.follow();
		for (org.robolectric.android.controller.ActivityController<? extends Activity> c : host.mActivities) {
			if (c.get() == a) {
				c.pause().resume();
			}
		}
	}

	/** Edits one field of the card on its screen, saves, and waits for the profile to show it. */
	private void edit(PersonalInformationActivity p, int rowId, Class<? extends Activity> cls, int editId, String value, int okId, int fieldId) throws Exception {
		Activity editor = open(mHost, p, rowId, cls);
		type(editor, editId, value);
		titleRight(editor);
		// The editor saves and reports with a toast. Only after its ok text shows is the editor
		// finished and the profile brought back.
		mHost.waitFor(() -> editor.getString(okId).equals(ShadowToast.getTextOfLatestToast()));
		editor.finish();
		back(mHost, p);
		mHost.waitFor(() -> text(p, fieldId).equals(value));
	}

	/**
	 * Clicks a view that asks with a managed dialog, and says yes. Robolectric's showDialog calls
	 * only onCreateDialog(int), so the dialog is made here as Android makes it.
	 */
	static void confirm(Activity a, int viewId, IntFunction<Dialog> create) {
		a.findViewById(viewId).performClick();
		// getLastShownDialogId is the id the click asked to show. The dialog must be shown before
		// getButton returns its buttons.
		AlertDialog d = (AlertDialog) create.apply(shadowOf(a).getLastShownDialogId());
		d.show();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Signs out from the "me" tab and waits for the login screen. */
	static LoginActivity signOut(AppHost host, StubServer server, SetupActivity me, String user) throws Exception {
		confirm(me, R.id.setup_exit, id -> me.onCreateDialog(id, null));
		// Signing out counts as done only when the login screen is up and the server has dropped
		// the session.
		host.waitFor(() -> host.find(LoginActivity.class) != null && server.getSession(user) == null);
		return host.find(LoginActivity.class);
	}

	@Test
	public void myProfileShowsMyCard() throws Exception {
		SetupActivity me = me(mHost, sServer, "lisi");
		// The tab's own name line shows the card's name before the profile opens.
		assertEquals("李四", text(me, R.id.nametv));
		PersonalInformationActivity p = profile(me, "李四");
		assertEquals("女", text(p, R.id.sex));
		assertEquals("13800000002", text(p, R.id.cellphone));
		assertEquals("科员", text(p, R.id.duty));
		assertEquals("办公室", text(p, R.id.department));
	}

	@Test
	public void genderSignMobileMailAndDutyAreSeenAgainAfterReopening() throws Exception {
		SetupActivity me = me(mHost, sServer, "zhaoliu");
		PersonalInformationActivity p = profile(me, "赵六");
		SexSetActivity sex = open(mHost, p, R.id.sex_relativelayout, SexSetActivity.class);
		sex.findViewById(R.id.man_relativeLayout).performClick();
		// Choosing a gender closes the sex screen by itself, so the test waits for that instead of
		// finishing it.
		mHost.waitFor(() -> mHost.find(SexSetActivity.class) == null);
		back(mHost, p);
		mHost.waitFor(() -> text(p, R.id.sex).equals("男"));
		edit(p, R.id.autograph_relativelayout, SignActivity.class, R.id.signEdit, "天天向上", R.string.sign_signSuccess, R.id.autograph);
		edit(p, R.id.cellphone_relativelayout, CellphoneActivity.class, R.id.cellphoneEdit, "13900000009", R.string.cellphone_savesuccess, R.id.cellphone);
		edit(p, R.id.emil_relativelayout, EmailActivity.class, R.id.emailEdit, "zl@example.com", R.string.email_savesuccess, R.id.emil);
		// The duty editor reuses the signEdit id for its field.
		edit(p, R.id.rr_duty, DutyActivity.class, R.id.signEdit, "组长", R.string.duty_dutySuccess, R.id.duty);
		// The profile is closed and opened again, so the fields below come from a fresh load.
		p.finish();
		mHost.follow();
		PersonalInformationActivity again = profile(me, "赵六");
		assertEquals("男", text(again, R.id.sex));
		assertEquals("组长", text(again, R.id.duty));
		assertEquals("天天向上", text(again, R.id.autograph));
		assertEquals("13900000009", text(again, R.id.cellphone));
		assertEquals("zl@example.com", text(again, R.id.emil));
	}

	@Test
	public void savingTheMailKeepsTheRestOfTheCard() throws Exception {
		PersonalInformationActivity p = profile(me(mHost, sServer, "lisi"), "李四");
		edit(p, R.id.emil_relativelayout, EmailActivity.class, R.id.emailEdit, "ls@example.com", R.string.email_savesuccess, R.id.emil);
		// A second connection reads the card from the server. The gender set earlier is still
		// there after only the mail was saved.
		GoComConnection zhangsan = AppHost.connect("zhangsan");
		assertEquals("女", zhangsan.getVCard("lisi@gocom").mSex);
		zhangsan.disconnect();
	}

	@Test
	public void malformedMailIsRefused() throws Exception {
		PersonalInformationActivity p = profile(me(mHost, sServer, "lisi"), "李四");
		EmailActivity mail = open(mHost, p, R.id.emil_relativelayout, EmailActivity.class);
		type(mail, R.id.emailEdit, "lisi@");
		titleRight(mail);
		// An address with nothing after @ is refused at once with the fail toast, without any
		// wait.
		assertEquals(mail.getString(R.string.email_changefail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changedPasswordSignsIn() throws Exception {
		SetupActivity me = me(mHost, sServer, "wangwu");
		PersonalInformationActivity p = profile(me, "王五");
		ChangPasswordActivity pwd = open(mHost, p, R.id.my_password_rl, ChangPasswordActivity.class);
		// A wrong old password is refused before the new fields are filled.
		type(pwd, R.id.old_Edit, "111111");
		titleRight(pwd);
		assertEquals(pwd.getString(R.string.old_pwd_fail), ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.old_Edit, "123456");
		type(pwd, R.id.new_Edit, "abc1234");
		type(pwd, R.id.re_new_Edit, "abc1234");
		titleRight(pwd);
		// The screen closes itself on success; the toast and the server's stored password confirm
		// the change.
		mHost.waitFor(() -> mHost.find(ChangPasswordActivity.class) == null);
		assertEquals(pwd.getString(R.string.chang_pwd_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("abc1234", sServer.getPassword("wangwu"));
		LoginActivity login = signOut(mHost, sServer, me, "wangwu");
		// Only the password is typed, so the login screen must have kept the user name for the
		// session to appear.
		type(login, R.id.etPwd, "abc1234");
		login.findViewById(R.id.btnSignIn).performClick();
		mHost.waitFor(() -> sServer.getSession("wangwu") != null);
	}

	/** A picture on the device, as the gallery or the camera hands it over. */
	private void picture(Uri uri) throws Exception {
		// The content resolver shadow serves the app's default avatar image bytes for this uri, so
		// opening it yields a real picture.
		shadowOf(mHost.app().getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(Files.readAllBytes(new File("src/main/res/drawable/avatar_user.png").toPath())));
	}

	/** Picks a picture from the gallery on the profile and returns the cropping screen. */
	private PictureBigClipActivity pick(PersonalInformationActivity p) throws Exception {
		Uri picture = Uri.parse("content://media/external/images/1");
		picture(picture);
		// Menu item 2 is the gallery choice, as the ACTION_PICK check shows; its result comes back
		// with the picture's uri.
		p.onContextItemSelected(new RoboMenuItem(2));
		Intent pick = shadowOf(mHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		mHost.follow();
		return mHost.find(PictureBigClipActivity.class);
	}

	@Test
	public void newAvatarIsUploadedAndShown() throws Exception {
		SetupActivity me = me(mHost, sServer, "zhangsan");
		PersonalInformationActivity p = profile(me, "张三");
		PictureBigClipActivity clip = pick(p);
		clip.findViewById(R.id.ok).performClick();
		mHost.waitFor(() -> mHost.find(PictureBigClipActivity.class) == null);
		// Both the small and the big picture must reach the server, and a copy is kept at the
		// avatar path.
		mHost.waitFor(() -> sServer.getAvatar("userpic", "zhangsan") != null && sServer.getAvatar("userbigpic", "zhangsan") != null);
		assertTrue(new File(FilePaths.getAvatarSavePath("zhangsan@gocom")).isFile());
		ImageView head = (ImageView) me.findViewById(R.id.headPicture);
		// The head view is waited on until its bitmap is no longer the one loadAvatar("") returns.
		mHost.waitFor(() -> ((BitmapDrawable) head.getDrawable()).getBitmap() != GCUserBaseInfoProvider.getInstance().loadAvatar(""));
	}

	@Test
	public void failedAvatarUploadLeavesTheCroppingScreenUsable() throws Exception {
		PictureBigClipActivity clip = pick(profile(me(mHost, sServer, "lisi"), "李四"));
		// the network goes down
		sServer.stop();
		try {
			clip.findViewById(R.id.ok).performClick();
			// Only the failure toast is waited for, and no progress dialog may still be showing
			// after it.
			mHost.waitFor(() -> ShadowToast.showedToast(clip.getString(R.string.toast_upload_avatar_fail)));
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				assertFalse(d instanceof ProgressDialog && d.isShowing());
			}
		} finally {
			// The shared server is started again on its usual port so later tests still have one.
			sServer = AppHost.startServer(AppHost.IM_PORT);
		}
	}

	@Test
	public void cancelledPhotoSendsNoOldPictureToCropping() throws Exception {
		cancelCamera(mHost, me(mHost, sServer, "zhaoliu"));
	}

	@Test
	public void cameraLeftWithoutAPhotoKeepsTheProfile() throws Exception {
		PersonalInformationActivity p = profile(me(mHost, sServer, "zhangsan"), "张三");
		cancelCamera(mHost, p);
		assertFalse(p.isFinishing());
	}

	/** The screen's camera (menu item 1) is left without a photo while an earlier one is still where it writes: no cropping screen opens. */
	static void cancelCamera(AppHost host, Activity screen) throws Exception {
		// External storage reads as mounted before the camera item is chosen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen.onContextItemSelected(new RoboMenuItem(1));
		Intent camera = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A picture is registered at the camera's output uri, as if an earlier photo were left
		// there. A cancelled result with no data must still open no cropping screen.
		shadowOf(host.app().getContentResolver()).registerInputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				new ByteArrayInputStream(Files.readAllBytes(new File("src/main/res/drawable/avatar_user.png").toPath())));
		shadowOf(screen).receiveResult(camera, Activity.RESULT_CANCELED, null);
		host.follow();
		assertNull(host.find(PictureBigClipActivity.class));
	}
}
