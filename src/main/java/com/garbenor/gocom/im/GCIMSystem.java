package com.garbenor.gocom.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.MomentRunner;
import com.garbenor.gocom.improtocol.Blog;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.GoComPacketFilter;
import com.garbenor.gocom.improtocol.Msg;
import com.garbenor.im.XMessage;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.AttributeHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The IM service: holds the connection to the GoCom server and runs the IM event codes against it.
 * Started with "login" it signs in with the saved settings.
 */
public class GCIMSystem extends Service implements EventManager.OnEventRunner {

	private static final int[] CODES = {EventCode.IM_Login, EventCode.IM_SendMessage};

	private GoComConnection mConnection;

	@Override
	public void onCreate() {
		super.onCreate();
		for (int code : CODES) {
			AndroidEventManager.getInstance().registerEventRunner(code, this);
		}
		startService(new Intent(this, DefendService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getBooleanExtra("login", false)) {
			AndroidEventManager.getInstance().pushEvent(EventCode.IM_Login);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (int code : CODES) {
			AndroidEventManager.getInstance().registerEventRunner(code, null);
		}
		final GoComConnection connection = mConnection;
		mConnection = null;
		GCApplication.setConnection(null);
		if (connection != null) {
			new Thread() {
				@Override
				public void run() {
					connection.loginOut();
					connection.disconnect();
				}
			}.start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		int code = event.getEventCode();
		if (code == EventCode.IM_Login) {
			login(event);
		} else if (code == EventCode.IM_SendMessage) {
			sendMessage(event);
		}
	}

	/**
	 * Connects and signs in with the saved settings. A connection that can't be made fails by net;
	 * a refusal fails with the server's reason.
	 */
	private synchronized void login(Event event) throws XMPPException {
		GoComIMConfig config = GCApplication.getGoComIMConfig();
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
		GoComConnection connection = new GoComConnection(new ConnectionConfiguration(config.getIP(), config.getPort()));
		try {
			connection.connect();
		} catch (XMPPException e) {
			event.setFailByNet(true);
			throw e;
		}
		try {
			connection.login(config.getUsername(), config.getPwd(), "android");
		} catch (XMPPException e) {
			connection.disconnect();
			throw e;
		}
		mConnection = connection;
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				Msg msg = (Msg) packet;
				if (onReceiveMessage(msg)) {
					connection.updateMsg(msg);
				}
			}
		}, new GoComPacketFilter(Msg.class, "p2p"));
		GCApplication.setConnection(connection);
		listenBlogs(connection);
		event.setSuccess(true);
		new Thread() {
			@Override
			public void run() {
				receiveOfflineMessages();
			}
		}.start();
	}

	/**
	 * Sends one's own message; it shows in recent chats at once and is saved with how the sending
	 * went.
	 */
	private void sendMessage(Event event) {
		XMessage msg = (XMessage) event.getParamAtIndex(0);
		RecentChatManager.getInstance().onMessage(msg, false);
		GoComConnection connection = mConnection;
		boolean sent = connection != null && connection.isConnected() && connection.isLogined();
		if (sent) {
			connection.sendMessage(msg);
		}
		msg.setSendState(sent ? XMessage.SENDSTATE_SUCCESS : XMessage.SENDSTATE_FAIL);
		msg.updateDB();
		event.setSuccess(sent);
	}

	/**
	 * The messages kept for this user while signed out, from each sender in turn; acknowledged
	 * once all are saved.
	 */
	private void receiveOfflineMessages() {
		GoComConnection connection = mConnection;
		try {
			String maxId = null;
			for (Msg entry : connection.getUnreadMessages().getUnreadMsgs()) {
				for (Msg msg : connection.getOfflineMessages(entry).getUnreadMsgs()) {
					if (onReceiveMessage(msg)) {
						maxId = msg.mAttris.getAttributeValue("id");
					}
				}
			}
			if (maxId != null) {
				connection.updateOfflineMsg(maxId, "msg");
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves a one-to-one message from another user, counts it unread in recent chats and tells the
	 * screens with IM_ReceiveMessage. False for what is not such a message.
	 */
	private boolean onReceiveMessage(Msg packet) {
		if (!"p2p".equals(packet.mAttris.getAttributeValue("type"))) {
			return false;
		}
		String id = packet.mAttris.getAttributeValue("id");
		GCMessage msg = new GCMessage(id != null ? id : packet.mAttris.getAttributeValue("tag"), 1);
		String from = packet.mAttris.getAttributeValue("from");
		msg.setFromType(1);
		msg.setOtherSideId(from);
		msg.setUserId(from);
		msg.setUserName(packet.mAttris.getAttributeValue("fromname"));
		msg.setContent(packet.getMessageContent("text"));
		try {
			msg.setSendTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(packet.mAttris.getAttributeValue("datetime")).getTime());
		} catch (Exception e) {
			msg.setSendTime(System.currentTimeMillis());
		}
		msg.updateDB();
		RecentChatManager.getInstance().onMessage(msg, true);
		AndroidEventManager.getInstance().runEvent(EventCode.IM_ReceiveMessage, msg);
		return true;
	}

	/**
	 * The server's blog notices start MomentRunner's polls: "newblog" for new moments in range,
	 * "notify" for comments, praises and deletions that concern this user; both run once at
	 * sign-in for what came while signed out.
	 */
	private void listenBlogs(GoComConnection connection) {
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if ("newblog".equals(((Blog) packet).mAttris.getAttributeValue("type"))) {
					MomentRunner.getHasNewBlogs(GCApplication.getLocalUser());
				} else {
					MomentRunner.getMyBlogsNotify(GCApplication.getLocalUser());
				}
			}
		}, new GoComPacketFilter(Blog.class, new AttributeHelper()));
		MomentRunner.getHasNewBlogs(GCApplication.getLocalUser());
		MomentRunner.getMyBlogsNotify(GCApplication.getLocalUser());
	}
}
