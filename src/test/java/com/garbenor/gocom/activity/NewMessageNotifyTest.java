/*
 * Signs in one user against the shared stub server, has a second connection send texts, and reads
 * the notifications kept by Robolectric's NotificationManager shadow. receive waits until the app
 * lists the message as a recent chat and its notice work is done, so each check after it sees a
 * settled state. setting changes a receive setting on the server and flush reads the settings
 * back, so the next message is judged by the new value.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.ZhangsanTestCase;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * New-message notifications as the settings say, and shake to clear the unread counts.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMessageNotifyTest extends ZhangsanTestCase {

	private NotificationManager mNm;

	@Before
	public void setUp() throws Exception {
		mHost.signIn(sServer, "lisi");
		mNm = (NotificationManager) mHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		// the settings' cache outlives the app
		ConfigManager.getInstance().setReceiveNewMessageVibrateNotify(true);
	}

	/** zhangsan sends a text to lisi (fromType 1) or to group g1 (2); the app has it, and its notice is done, when this returns. */
	private void receive(int fromType, String text) throws Exception {
		AppHost.send(mZhangsan, fromType, fromType == 2 ? "g1" : "lisi@gocom", text);
		// The recent chat is keyed by the sender for a direct text and by the group for a group
		// text.
		String id = fromType == 2 ? "g1" : "zhangsan@gocom";
		mHost.waitFor(() -> {
			for (RecentChat rc : RecentChatManager.getInstance().getAllRecentChat()) {
				if (rc.getId().equals(id) && text.equals(rc.getContent())) {
					return true;
				}
			}
			return false;
		});
		// the notice is made after the recent chat, on the thread that hands on the connection's packets
		Object connection = ReflectionHelpers.getField(mHost.mServices.get(GCIMSystem.class).get(), "mConnection");
		((ExecutorService) ReflectionHelpers.getField(connection, "mListenerExecutor")).submit(() -> { }).get();
	}

	private String latestText() {
		// Returns the content text of the first notification the shadow lists, or null when there
		// is none.
		List<Notification> all = shadowOf(mNm).getAllNotifications();
		return all.isEmpty() ? null : shadowOf(all.get(0)).getContentText().toString();
	}

	/**
	 * Reads the settings back from the server.
	 */
	private void flush() {
		AndroidEventManager.getInstance().runEvent(EventCode.GC_GetReciveMessageSetting, "lisi@gocom");
	}

	private void setting(String id, String type, boolean on) {
		// The value goes as the string "true" or "false"; the type says what the id is: global,
		// user or group.
		AndroidEventManager.getInstance().runEvent(EventCode.GC_SetReciveMessageSetting, id, type, String.valueOf(on));
		flush();
	}

	@Test
	public void aMessageOutsideItsChatIsNotifiedAndTheNoticeOpensIt() throws Exception {
		// The main screen is in front, so the message arrives outside its chat.
		mHost.start(MainActivity.class, new Intent(mHost.app(), MainActivity.class));
		// Vibration is off, so the notice's defaults hold sound alone.
		ConfigManager.getInstance().setReceiveNewMessageVibrateNotify(false);
		receive(1, "你好");
		// the sender's name as the app has it (this process's outside connection names itself as the local user)
		String name = RecentChatManager.getInstance().getAllRecentChat().get(0).getName();
		mHost.waitFor(() -> (name + ": 你好").equals(latestText()));
		assertEquals(Notification.DEFAULT_SOUND, shadowOf(mNm).getAllNotifications().get(0).defaults);
		receive(1, "在吗");
		// A second message from the same sender turns the notice into a count, here 2.
		mHost.waitFor(() -> (name + "发来2条新消息").equals(latestText()));
		// Sending the notice's intent opens the single chat with the sender's id.
		shadowOf(mNm).getAllNotifications().get(0).contentIntent.send();
		mHost.follow();
		assertEquals("zhangsan@gocom", mHost.find(SingleChatActivity.class).getIntent().getStringExtra("id"));

		mNm.cancelAll();
		// With that chat now in front, its own message makes no notice, while a group message
		// still does.
		receive(1, "看到了");
		assertNull(latestText());
		receive(2, "开会");
		mHost.waitFor(() -> latestText() != null && latestText().endsWith(": 开会"));
	}

	@Test
	public void noNoticeWhenNotificationsAreOffOrTheChatOrGroupIsMuted() throws Exception {
		// Each message arrives while its kind of notice is off. The setting is switched back only
		// after receive has returned, so no notice may appear.
		setting("lisi@gocom", "global", false);
		receive(1, "全部关闭");
		setting("lisi@gocom", "global", true);
		assertNull(latestText());
		setting("zhangsan@gocom", "user", false);
		receive(1, "静音的人");
		setting("g1", "group", false);
		assertNull(latestText());
		receive(2, "静音的群");
		setting("zhangsan@gocom", "user", true);
		assertNull(latestText());
		receive(1, "打开了");
		// The one notice that shows sums all four messages from the two senders, the muted ones
		// included.
		mHost.waitFor(() -> "2个联系人和群组发来4条新消息".equals(latestText()));
	}

	@Test
	public void shakingClearsTheUnreadCountsWhenSwitchedOn() throws Exception {
		SensorManager sm = (SensorManager) mHost.app().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		MainActivity main = mHost.start(MainActivity.class, new Intent(mHost.app(), MainActivity.class));
		ListView recents = (ListView) main.getCurrentActivity().findViewById(R.id.lv);
		receive(1, "未读");
		receive(2, "群未读");
		// At the setting's starting value, this mild reading leaves both unread messages, one per
		// chat.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{3f, 9.8f, 0f}).build());
		assertEquals(2, RecentChatManager.getInstance().getUnreadMessageCount());
		// With shakeclear false, even a strong shake keeps the count; once it is set true, the
		// same shake clears it.
		SharedPreferenceManager.getSharedPreferences(main).edit().putBoolean("shakeclear", false).commit();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{22f, 9.8f, 4f}).build());
		assertEquals(2, RecentChatManager.getInstance().getUnreadMessageCount());
		SharedPreferenceManager.getSharedPreferences(main).edit().putBoolean("shakeclear", true).commit();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{22f, 9.8f, 4f}).build());
		assertEquals(0, RecentChatManager.getInstance().getUnreadMessageCount());
		// The recent-chat row's count badge is hidden once the list redraws.
		mHost.waitFor(() -> recents.getAdapter().getView(0, null, recents).findViewById(R.id.tvNumber).getVisibility() == View.GONE);
	}
}
