/*
 * Tests photos, voice, files, videos and information cards in chats against a stub server. The app
 * is signed in as one account, and a scripted client in mZhangsan acts as the other side. Outgoing
 * media go through the screen's buttons and pickers, and picker results are handed back with
 * receiveResult through answer or chooseFile. What is sent is checked both by packet collectors on
 * mZhangsan and by reading the uploaded bytes back from the server. Incoming media come from
 * sendFrom, which uploads a file and sends a GCMessage of the matching type. Tests wait on adapter
 * counts and send states because these change only after uploads and deliveries complete.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.ZhangsanTestCase;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.improtocol.BaseMsg;
import com.garbenor.gocom.improtocol.GoComPacketFilter;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.Grp;
import com.garbenor.gocom.improtocol.Msg;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.utils.HttpUtils;

import org.jivesoftware.smack.PacketCollector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest extends ZhangsanTestCase {

	private File write(String name, String content) throws Exception {
		// Writes UTF-8 content into the app's cache folder, replacing any file of that name.
		return write(new File(mHost.app().getCacheDir(), name), content);
	}

	private static File write(File f, String content) throws Exception {
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f;
	}

	private static String upload(String stored, File f) {
		// Posts the file as the multipart field upfile under the stored name. The returned string
		// is what comes after /file/ in the stored file's URL.
		return HttpUtils.doPost("http://127.0.0.1:" + sServer.getHttpPort() + "/upload", Collections.singletonMap("filename", stored),
				Collections.singletonMap("upfile", f.getPath()), null, null, null);
	}

	/** Zhangsan uploads the file as the app does and sends a message of the type naming it. */
	private void sendFrom(String fileName, int type, String content, int seconds) throws Exception {
		File f = write(fileName, content);
		// Type 2 (voice) is stored without its extension, so zs.amr is uploaded as zs; other types
		// keep the full name.
		String stored = type == 2 ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
		upload(stored, f);
		GCMessage msg = new GCMessage(XMessage.buildMessageId(), type);
		msg.setFromType(1);
		msg.setOtherSideId("lisi@gocom");
		msg.setFileName(stored);
		msg.setDisplayName(fileName);
		msg.setFileSize(f.length());
		msg.setVoiceSeconds(seconds);
		// Both durations are set whatever the type, so one helper serves voice (3 s) and video (65
		// s).
		msg.setVideoSeconds(seconds);
		mZhangsan.sendMessage(msg);
	}

	private SingleChatActivity openChat() throws Exception {
		mHost.signIn(sServer, "lisi");
		Intent intent = new Intent(mHost.app(), SingleChatActivity.class).putExtra("id", "zhangsan@gocom").putExtra("name", "张三");
		return mHost.start(SingleChatActivity.class, intent);
	}

	/** What the picker that the screen started hands back. */
	private void answer(Activity activity, Intent result) throws Exception {
		// getNextStartedActivity takes the picker intent the click started, so each answer
		// consumes one started activity. A null result suits the camera, which writes to its
		// output URI instead.
		shadowOf(activity).receiveResult(shadowOf(mHost.app()).getNextStartedActivity(), Activity.RESULT_OK, result);
		mHost.follow();
	}

	private static XMessage item(ListView lv, int position) {
		return (XMessage) lv.getAdapter().getItem(position);
	}

	@Test
	public void sendPickedAndTakenPhotosForwardOneLargeAndReceiveOne() throws Exception {
		SingleChatActivity chat = openChat();
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		File picked = write("picked.png", "photo of lisi");
		chat.findViewById(R.id.btnPhoto).performClick();
		answer(chat, new Intent().setData(Uri.fromFile(picked)));
		// The collector must exist before the send click, or the packet could pass before it
		// listens.
		PacketCollector collector = mZhangsan.createPacketCollector(new GoComPacketFilter(Msg.class, "p2p"));
		mHost.find(ShowPhotoActivity.class).findViewById(R.id.sendphoto).performClick();
		mHost.waitFor(() -> lv.getAdapter().getCount() == 1 && item(lv, 0).getSendState() == XMessage.SENDSTATE_SUCCESS);
		// nextResult waits up to 5000 ms for the packet; its first content names the uploaded
		// file.
		BaseMsg.BaseMsgContent range = ((Msg) collector.nextResult(5000)).getMsgContents().get(0);
		assertEquals("image", range.Type);
		assertArrayEquals("photo of lisi".getBytes("UTF-8"), sServer.getUploadedFile(range.url));

		chat.findViewById(R.id.btnCamera).performClick();
		// peek leaves the camera intent in place for answer to consume. Its EXTRA_OUTPUT path is
		// where the test writes the photo bytes before answering.
		Intent camera = shadowOf(mHost.app()).peekNextStartedActivity();
		write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), "taken by lisi");
		answer(chat, null);
		mHost.find(ShowPhotoActivity.class).findViewById(R.id.sendphoto).performClick();
		mHost.waitFor(() -> lv.getAdapter().getCount() == 2 && item(lv, 1).getSendState() == XMessage.SENDSTATE_SUCCESS);
		assertArrayEquals("taken by lisi".getBytes("UTF-8"), sServer.getUploadedFile(item(lv, 1).getFileName()));

		// the photo shown large from the chat and forwarded to a user chosen among the recent chats
		forwardFirstPhoto(lv);
		ListView users = (ListView) mHost.find(RecentUserActivity.class).findViewById(R.id.lv);
		// Row 1 of the picker is chosen, and the confirm dialog's positive button sends the
		// forward.
		users.performItemClick(users.getAdapter().getView(1, null, users), 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The forward opens the target chat on top, so the wait ends once a different chat screen
		// is found.
		mHost.waitFor(() -> mHost.find(SingleChatActivity.class) != chat);
		ListView forwarded = (ListView) mHost.find(SingleChatActivity.class).findViewById(R.id.lv);
		// zhangsan's chat: the two photos sent, then the one forwarded
		mHost.waitFor(() -> forwarded.getAdapter().getCount() == 3 && item(forwarded, 2).getSendState() == XMessage.SENDSTATE_SUCCESS);
		assertArrayEquals("photo of lisi".getBytes("UTF-8"), sServer.getUploadedFile(item(forwarded, 2).getFileName()));
		// The static that holds the photo to forward must be empty again once it is sent.
		assertEquals("", ShowChatPhotosActivity.LARGEPHOTOTOINTRANSIT);
		((Activity) forwarded.getContext()).finish();
		mHost.follow();

		sendFrom("zs.png", 3, "photo of zhangsan", 0);
		mHost.waitFor(() -> lv.getAdapter().getCount() == 3);
		View row = lv.getAdapter().getView(2, null, lv);
		// The row is built before the download finishes and rebuilt from that same view
		// afterwards. This checks that a reused row hides its progress bar.
		mHost.waitFor(() -> item(lv, 2).isFileExists() && !item(lv, 2).isThumbPhotoDownloading());
		assertEquals("photo of zhangsan", new String(Files.readAllBytes(new File(item(lv, 2).getFilePath()).toPath()), "UTF-8"));
		row = lv.getAdapter().getView(2, row, lv);
		assertEquals(View.GONE, row.findViewById(R.id.progressBar).getVisibility());
	}

	/** In the file chooser that the screen started, picks the file of that name and confirms. */
	static ChooseFileActivity chooseFile(AppHost host, String name) throws Exception {
		// Following first lets the host see the chooser that the file button started.
		host.follow();
		ChooseFileActivity choose = host.find(ChooseFileActivity.class);
		ListView files = (ListView) choose.findViewById(R.id.lv);
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if (((FileItem) files.getAdapter().getItem(i)).getName().equals(name)) {
				// Every row of that name is clicked, then the title's right button confirms the
				// choice.
				files.performItemClick(null, i, i);
			}
		}
		PersonalInformationActivityTest.titleRight(choose);
		return choose;
	}

	/** Shows the chat's first photo large and taps its 转发: the forward's picker opens. */
	private ShowChatPhotosActivity forwardFirstPhoto(ListView lv) throws Exception {
		// Tapping the first row's content opens the large view; its forward button starts the
		// recent-user picker.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.viewContent).performClick();
		mHost.follow();
		ShowChatPhotosActivity photos = mHost.find(ShowChatPhotosActivity.class);
		photos.findViewById(R.id.intransit_btn).performClick();
		mHost.follow();
		return photos;
	}

	/** A photo taken with the camera, shown and sent; waits for its message. */
	private void shoot(SingleChatActivity chat, String content) throws Exception {
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		// The count is taken before the shot, so the new message is expected at that index.
		int count = lv.getAdapter().getCount();
		chat.findViewById(R.id.btnCamera).performClick();
		Intent camera = shadowOf(mHost.app()).peekNextStartedActivity();
		write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), content);
		answer(chat, null);
		mHost.find(ShowPhotoActivity.class).findViewById(R.id.sendphoto).performClick();
		mHost.waitFor(() -> lv.getAdapter().getCount() == count + 1 && item(lv, count).getSendState() == XMessage.SENDSTATE_SUCCESS);
	}

	@Test
	public void aPhotoGoesOnlyToTheChatThatShowedItAndEachShotKeepsItsFile() throws Exception {
		mHost.signIn(sServer, "lisi");
		// The group chat is started first and stays under the single chat, so the test can check
		// the photos do not land in it.
		GroupChatActivity group = mHost.start(GroupChatActivity.class, new Intent(mHost.app(), GroupChatActivity.class).putExtra("id", "g1").putExtra("name", "办公室群"));
		SingleChatActivity chat = mHost.start(SingleChatActivity.class, new Intent(mHost.app(), SingleChatActivity.class).putExtra("id", "zhangsan@gocom").putExtra("name", "张三"));
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		shoot(chat, "first shot");
		shoot(chat, "second shot");
		assertEquals(0, ((ListView) group.findViewById(R.id.lv)).getAdapter().getCount());
		// The first shot's file still holds its own content after the second shot, so each shot
		// gets its own file.
		assertEquals("first shot", new String(Files.readAllBytes(new File(item(lv, 0).getFilePath()).toPath()), "UTF-8"));
		assertArrayEquals("first shot".getBytes("UTF-8"), sServer.getUploadedFile(item(lv, 0).getFileName()));
		assertArrayEquals("second shot".getBytes("UTF-8"), sServer.getUploadedFile(item(lv, 1).getFileName()));
	}

	/** Zhangsan greets group g1, which so stands among lisi's recent chats. */
	private void helloToTheGroup() throws Exception {
		AppHost.send(mZhangsan, 2, "g1", "大家好");
	}

	/** Picks the group among the recent chats in the forward's picker and confirms. */
	private void forwardToTheGroup() throws Exception {
		ListView users = (ListView) mHost.find(RecentUserActivity.class).findViewById(R.id.lv);
		// The picker lists three rows, and the group's position depends on their order, so the
		// group is found by type at position 1 or 2.
		mHost.waitFor(() -> users.getAdapter().getCount() == 3);
		int g = users.getAdapter().getItem(1) instanceof Group ? 1 : 2;
		users.performItemClick(users.getAdapter().getView(g, null, users), g, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aLargePhotoIsForwardedToAGroup() throws Exception {
		SingleChatActivity chat = openChat();
		helloToTheGroup();
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		shoot(chat, "photo for the group");
		forwardFirstPhoto(lv);
		// Listens for group packets before the forward so the message sent to g1 is caught.
		PacketCollector collector = mZhangsan.createPacketCollector(new GoComPacketFilter(Grp.class, "msg"));
		forwardToTheGroup();
		mHost.waitFor(() -> mHost.find(GroupChatActivity.class) != null);
		Grp got = (Grp) collector.nextResult(5000);
		// The guid attribute names the group that the forward reached.
		assertEquals("g1", got.mAttris.getAttributeValue("guid"));
		assertArrayEquals("photo for the group".getBytes("UTF-8"), sServer.getUploadedFile(got.getMsgContents().get(0).url));
		assertEquals("", ShowChatPhotosActivity.LARGEPHOTOTOINTRANSIT);
	}

	@Test
	public void forwardsBackedOutOfSendNothingAndTheNextSendsOnlyItsMessage() throws Exception {
		SingleChatActivity chat = openChat();
		helloToTheGroup();
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		shoot(chat, "photo not forwarded");
		// the photo's forward from its large view, then the message's, each backed out of
		ShowChatPhotosActivity photos = forwardFirstPhoto(lv);
		// Backing out of both pickers, with the cancel result handed back by hand, must leave
		// nothing queued to send.
		mHost.find(RecentUserActivity.class).onBackPressed();
		photos.finish();
		mHost.follow();
		ChatMenuTest.menu(lv, 0, R.string.intransit_message);
		mHost.follow();
		RecentUserActivity picker = mHost.find(RecentUserActivity.class);
		picker.onBackPressed();
		mHost.follow();
		shadowOf(chat).receiveResult(picker.getIntent(), Activity.RESULT_CANCELED, null);
		// the group's chat, opened on top, forwards its own message to the group
		GroupChatActivity group = mHost.start(GroupChatActivity.class, new Intent(mHost.app(), GroupChatActivity.class).putExtra("id", "g1").putExtra("name", "办公室群"));
		ListView glv = (ListView) group.findViewById(R.id.lv);
		// The group chat's only row is the greeting, which is then forwarded to the same group.
		mHost.waitFor(() -> glv.getAdapter().getCount() == 1);
		PacketCollector collector = mZhangsan.createPacketCollector(new GoComPacketFilter(Grp.class, "msg"));
		ChatMenuTest.menu(glv, 0, R.string.intransit_message);
		mHost.follow();
		forwardToTheGroup();
		mHost.waitFor(() -> mHost.find(GroupChatActivity.class) != group);
		// The text received is the greeting, not the photo whose forwards were abandoned.
		assertEquals("大家好", ((Grp) collector.nextResult(5000)).getMessageContent("text"));
		// one chat opened to send it, and no other
		assertEquals(2, mHost.mActivities.stream().filter(c -> c.get() instanceof GroupChatActivity).count());
	}

	@Test
	public void sendAndReceiveAVoiceAndPlayItOnTheEarphone() throws Exception {
		SingleChatActivity chat = openChat();
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		View record = chat.findViewById(R.id.btnRecord);
		// ACTION_DOWN starts recording. The target path is read by reflection and filled with
		// bytes, as no real recorder writes it.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		String path = ReflectionHelpers.getField(ReflectionHelpers.getField(chat.findViewById(R.id.chatEditView), "mRecordViewHelper"), "mPath");
		Files.write(new File(path).toPath(), "voice of lisi".getBytes("UTF-8"));
		// Advancing the main looper by two seconds gives the recording its length, which arrives
		// below as 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		PacketCollector collector = mZhangsan.createPacketCollector(new GoComPacketFilter(Msg.class, "p2p"));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		mHost.waitFor(() -> lv.getAdapter().getCount() == 1 && item(lv, 0).getSendState() == XMessage.SENDSTATE_SUCCESS);
		BaseMsg.BaseMsgContent range = ((Msg) collector.nextResult(5000)).getMsgContents().get(0);
		assertEquals("sound", range.Type);
		assertEquals("2", range.length);
		// The sent URL carries .amr, while the upload was stored under the name without it.
		assertArrayEquals("voice of lisi".getBytes("UTF-8"), sServer.getUploadedFile(range.url.replace(".amr", "")));

		sendFrom("zs.amr", 2, "voice of zhangsan", 3);
		mHost.waitFor(() -> lv.getAdapter().getCount() == 2);
		XMessage voice = item(lv, 1);
		// ShadowMediaPlayer needs media info for the file before it can play: a 3000 ms duration
		// and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getFilePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// With the speaker off, playback must use communication mode with the speakerphone off, as
		// the asserts below check.
		VoicePlayProcessor.getInstance().setSpeakerOn(false);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("3\"", ((TextView) row.findViewById(R.id.tvVoice)).getText().toString());
		row.findViewById(R.id.viewContent).performClick();
		mHost.waitFor(() -> VoicePlayProcessor.getInstance().isPlaying(voice));
		AudioManager am = (AudioManager) mHost.app().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
		assertFalse(am.isSpeakerphoneOn());
		// Waiting for playback to end keeps the player from still running when the test finishes.
		mHost.waitFor(() -> !VoicePlayProcessor.getInstance().isPlaying(voice));
	}

	@Test
	public void aTooShortRecordingIsNotSent() throws Exception {
		SingleChatActivity chat = openChat();
		View record = chat.findViewById(R.id.btnRecord);
		// Down and up with no time passed gives a zero-length recording, which is not sent but
		// reported with a toast.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(0, ((ListView) chat.findViewById(R.id.lv)).getAdapter().getCount());
		assertEquals(chat.getString(R.string.prompt_record_fail), ShadowToast.getTextOfLatestToast());
	}

	/** Sends a file of the device's storage the way a user does: the file button, a tick, "send". */
	private File chooseAndSend(SingleChatActivity chat, String name, boolean bRemoveFirst) throws Exception {
		// Each file holds "file " plus its name, which the upload checks compare against.
		File file = write(new File(Environment.getExternalStorageDirectory(), name), "file " + name);
		chat.findViewById(R.id.btnFile).performClick();
		ChooseFileActivity choose = chooseFile(mHost, name);
		if (bRemoveFirst) {
			// Deleting after the choice but before the result means the upload finds no file,
			// which drives the failure path.
			file.delete();
		}
		shadowOf(chat).receiveResult(choose.getIntent(), Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		mHost.follow();
		return file;
	}

	private static String buttonText(ListView lv, int position) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.btn)).getText().toString();
	}

	@Test
	public void sendAndReceiveAFileAndOpenIt() throws Exception {
		SingleChatActivity chat = openChat();
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		PacketCollector collector = mZhangsan.createPacketCollector(new GoComPacketFilter(Msg.class, "p2p"));
		chooseAndSend(chat, "report.pdf", false);
		mHost.waitFor(() -> lv.getAdapter().getCount() == 1 && item(lv, 0).getSendState() == XMessage.SENDSTATE_SUCCESS);
		Msg got = (Msg) collector.nextResult(5000);
		assertEquals("report.pdf", got.mAttris.getAttributeValue("filename"));
		assertArrayEquals("file report.pdf".getBytes("UTF-8"), sServer.getUploadedFile(got.mAttris.getAttributeValue("url")));

		sendFrom("notes.txt", 5, "notes of zhangsan", 0);
		mHost.waitFor(() -> lv.getAdapter().getCount() == 2);
		// A received file first shows a receive button; after its download the same button opens
		// the file.
		assertEquals(chat.getString(R.string.receive), buttonText(lv, 1));
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn).performClick();
		mHost.waitFor(() -> item(lv, 1).isFileExists() && !item(lv, 1).isFileDownloading());
		assertEquals(chat.getString(R.string.open_file), buttonText(lv, 1));
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn).performClick();
		// The open intent's data path is the downloaded file, so its content is read back
		// directly.
		Intent open = shadowOf(mHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("notes of zhangsan", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void sendAndReceiveAVideoAndOpenIt() throws Exception {
		SingleChatActivity chat = openChat();
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		PacketCollector collector = mZhangsan.createPacketCollector(new GoComPacketFilter(Msg.class, "p2p"));
		chooseAndSend(chat, "clip.mp4", false);
		mHost.waitFor(() -> lv.getAdapter().getCount() == 1 && item(lv, 0).getSendState() == XMessage.SENDSTATE_SUCCESS);
		BaseMsg.BaseMsgContent range = ((Msg) collector.nextResult(5000)).getMsgContents().get(0);
		assertEquals("movie", range.Type);
		assertArrayEquals("file clip.mp4".getBytes("UTF-8"), sServer.getUploadedFile(range.url));

		sendFrom("zs.mp4", 4, "video of zhangsan", 65);
		mHost.waitFor(() -> lv.getAdapter().getCount() == 2);
		// 65 seconds shows as 1:05: one whole minute and 5 seconds, padded to two digits.
		assertEquals("1:05", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.viewContent).findViewById(R.id.tvTime)).getText().toString());
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.viewContent).performClick();
		mHost.waitFor(() -> item(lv, 1).isFileExists() && !item(lv, 1).isVideoDownloading());
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.viewContent).performClick();
		Intent open = shadowOf(mHost.app()).getNextStartedActivity();
		assertEquals("video/*", open.getType());
		assertEquals("video of zhangsan", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void aVideoBeingUploadedIsCancelledByItsButton() throws Exception {
		SingleChatActivity chat = openChat();
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		File clip = new File(Environment.getExternalStorageDirectory(), "long.mp4");
		// An empty file is written first so the chooser lists it.
		write(clip, "");
		chat.findViewById(R.id.btnFile).performClick();
		ChooseFileActivity choose = chooseFile(mHost, "long.mp4");
		// a pipe in its place: the upload waits on it until the test writes
		clip.delete();
		// A FIFO blocks a reader until something writes to it, so the upload stays in progress
		// while the cancel button is checked and clicked. This needs the mkfifo command to exit
		// with 0.
		assertEquals(0, new ProcessBuilder("mkfifo", clip.getPath()).start().waitFor());
		shadowOf(chat).receiveResult(choose.getIntent(), Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		mHost.follow();
		assertTrue(item(lv, 0).isVideoUploading());
		View button = lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// Writing to the pipe releases any reader still waiting. The thread is a daemon so a write
		// that never completes cannot keep the JVM alive.
		Thread writer = new Thread(() -> {
			try {
				Files.write(clip.toPath(), "video".getBytes("UTF-8"));
			} catch (Exception e) {
				// the upload gave up before it read
			}
		});
		writer.setDaemon(true);
		writer.start();
		mHost.waitFor(() -> item(lv, 0).getSendState() == XMessage.SENDSTATE_FAIL);
		// The cancelled upload ends as failed, starts no screen and stores nothing on the server.
		assertEquals(null, shadowOf(mHost.app()).getNextStartedActivity());
		assertEquals(null, sServer.getUploadedFile(item(lv, 0).getFileName()));
	}

	@Test
	public void aForwardedLinkGoesAsAnInformationCardAndOpens() throws Exception {
		mHost.signIn(sServer, "lisi");
		MainActivity main = mHost.start(MainActivity.class, new Intent(mHost.app(), MainActivity.class));
		PacketCollector collector = mZhangsan.createPacketCollector(new GoComPacketFilter(Msg.class, "p2p"));
		String link = "http://127.0.0.1:" + sServer.getHttpPort() + "/biz/announce/list.html";
		// Opens a chat and sends a link as an information card with source id material. The href
		// and source label are checked below.
		SingleChatActivity.launchIntransit(main, "zhangsan@gocom", "张三", "icon", 9, false, "学习资料", "第一章", link, "",
				"material", "资料中心", null, "资料中心", "material", true);
		mHost.follow();
		ListView lv = (ListView) mHost.find(SingleChatActivity.class).findViewById(R.id.lv);
		mHost.waitFor(() -> lv.getAdapter().getCount() == 1 && item(lv, 0).getSendState() == XMessage.SENDSTATE_SUCCESS);
		Msg got = (Msg) collector.nextResult(5000);
		assertEquals("material", got.mAttris.getAttributeValue("sourceid"));
		assertEquals(link, got.getInfoContent().href);
		View row = lv.getAdapter().getView(0, null, lv);
		// The source label is shown in square brackets on the card.
		assertEquals("【资料中心】", ((TextView) row.findViewById(R.id.information_source_textview)).getText().toString());
		row.findViewById(R.id.viewContent).performClick();
		mHost.follow();
		assertEquals(link, mHost.find(NetAppWebViewActivity.class).getIntent().getStringExtra("url"));

		// The card's thumbnail URL is /file/ plus the string returned by the upload of card.png.
		String thumb = "http://127.0.0.1:" + sServer.getHttpPort() + "/file/" + upload("card.png", write("card.png", "card picture"));
		GCMessage card = new GCMessage(XMessage.buildMessageId(), 15);
		card.setFromType(1);
		card.setOtherSideId("lisi@gocom");
		// Card fields are separated by |: title, body, source id and source label in the first
		// string, then link and thumbnail URL in the second.
		card.setExtString("新闻|正文|news|新闻中心|");
		card.setExtString2(link + "|" + thumb);
		mZhangsan.sendMessage(card);
		mHost.waitFor(() -> lv.getAdapter().getCount() == 2 && item(lv, 1).isThumbPhotoFileExists());
		assertEquals("新闻", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.information_title_textview)).getText().toString());
	}

	@Test
	public void aReusedCardRowShowsTheSourceOfItsNextCard() throws Exception {
		SingleChatActivity chat = openChat();
		ListView received = (ListView) chat.findViewById(R.id.lv);
		String link = "http://127.0.0.1:" + sServer.getHttpPort() + "/biz/announce/list.html";
		// One incoming card without a source, then one with a source, giving rows 0 and 1.
		for (String source : new String[] { "", "新闻中心" }) {
			GCMessage card = new GCMessage(XMessage.buildMessageId(), 15);
			card.setFromType(1);
			card.setOtherSideId("lisi@gocom");
			card.setExtString("新闻|正文|notification|" + source + "|");
			card.setExtString2(link + "|");
			mZhangsan.sendMessage(card);
			mHost.waitFor(() -> received.getAdapter().getCount() == (source.isEmpty() ? 1 : 2));
		}
		// The same for outgoing cards, which become rows 2 and 3.
		for (String source : new String[] { "", "资料中心" }) {
			SingleChatActivity.launchIntransit(chat, "zhangsan@gocom", "张三", "icon", 9, false, "学习资料", "第一章", link, "",
					"notification", source, null, "", "notification", true);
			mHost.follow();
			ListView lv = (ListView) mHost.find(SingleChatActivity.class).findViewById(R.id.lv);
			int n = source.isEmpty() ? 3 : 4;
			mHost.waitFor(() -> lv.getAdapter().getCount() == n && item(lv, n - 1).getSendState() == XMessage.SENDSTATE_SUCCESS);
		}
		// the list hands the row of a card without a source to the next card of the same side
		ListView lv = (ListView) mHost.find(SingleChatActivity.class).findViewById(R.id.lv);
		// For i = 0 and 2, the row built for the card without a source is reused for the next
		// card, whose source label must then show.
		for (int i = 0; i < 4; i += 2) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(View.GONE, row.findViewById(R.id.information_source_textview).getVisibility());
			row = lv.getAdapter().getView(i + 1, row, lv);
			assertEquals(View.VISIBLE, row.findViewById(R.id.information_source_textview).getVisibility());
		}
	}

	@Test
	public void aForwardedDiscussionCardGetsItsIconFromTheServer() throws Exception {
		// A text from the peer first makes it one of the two rows in the forward picker.
		AppHost.send(mZhangsan, 1, "lisi@gocom", "你好");
		mHost.signIn(sServer, "lisi");
		MainActivity main = mHost.start(MainActivity.class, new Intent(mHost.app(), MainActivity.class));
		ResumptionActivity r = (ResumptionActivity) mHost.tab(main, "resumption");
		// The tab is ready once its title has text, before the discussion entry is opened.
		mHost.waitFor(() -> ((TextView) r.findViewById(R.id.tv_title)).getText().length() > 0);
		WebViewActivity topic = PersonalInformationActivityTest.open(mHost, r, R.id.ll_discuss, SubjectDetailWebViewActivity.class);
		ResumptionActivityTest.follow(topic.mWebView, "讨论");
		mHost.follow();
		ResumptionActivityTest.follow((WebView) mHost.find(CommentWebViewActivity.class).findViewById(R.id.webView), "转发");
		mHost.follow();
		ListView users = (ListView) mHost.find(RecentUserActivity.class).findViewById(R.id.lv);
		mHost.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 2);
		users.performItemClick(users.getAdapter().getView(1, null, users), 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mHost.waitFor(() -> mHost.find(SingleChatActivity.class) != null);
		ListView lv = (ListView) mHost.find(SingleChatActivity.class).findViewById(R.id.lv);
		// The chat holds the greeting and the forwarded card, which must have been sent.
		mHost.waitFor(() -> lv.getAdapter().getCount() == 2 && item(lv, 1).getSendState() == XMessage.SENDSTATE_SUCCESS);
		lv.getAdapter().getView(1, null, lv);
		mHost.waitFor(() -> item(lv, 1).isThumbPhotoFileExists());
		// After the icon file exists, the card row shows no warning mark.
		assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.ivWarning).getVisibility());
	}

	@Test
	public void aFileGoneBeforeItsUploadShowsRetryAndIsSentByIt() throws Exception {
		SingleChatActivity chat = openChat();
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		File plan = chooseAndSend(chat, "plan.doc", true);
		// The file removed before upload leaves the message failed, with a retry button and the
		// failure status.
		mHost.waitFor(() -> lv.getAdapter().getCount() == 1 && item(lv, 0).getSendState() == XMessage.SENDSTATE_FAIL);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(chat.getString(R.string.retry), ((TextView) row.findViewById(R.id.btn)).getText().toString());
		assertEquals(chat.getString(R.string.msg_receive_fail), ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());

		// Writing the file back lets the retry find it; success hides the button and stores the
		// content.
		write(plan, "file plan.doc");
		row.findViewById(R.id.btn).performClick();
		mHost.waitFor(() -> item(lv, 0).getSendState() == XMessage.SENDSTATE_SUCCESS);
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn).getVisibility());
		assertArrayEquals("file plan.doc".getBytes("UTF-8"), sServer.getUploadedFile(item(lv, 0).getFileName()));
	}
}
