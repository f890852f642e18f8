package com.garbenor.gocom.im;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.improtocol.BaseMsg;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.GoComPacketFilter;
import com.garbenor.gocom.improtocol.Msg;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.PhotoMessageDownloadProcessor;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.StringUitls;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The IM service: holds the connection to the GoCom server and runs the IM event codes against it.
 * Started with "login" it signs in with the saved settings.
 */
public class GCIMSystem extends Service implements EventManager.OnEventRunner {

	private static final int[] CODES = {EventCode.IM_Login, EventCode.IM_SendMessage, EventCode.BIZ_DownloadMeun,
			EventCode.BIZ_DownloadRightImage};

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
		} else if (code == EventCode.BIZ_DownloadMeun) {
			downloadMenu(event);
		} else if (code == EventCode.BIZ_DownloadRightImage) {
			event.setSuccess(HttpUtils.doDownload((String) event.getParamAtIndex(0),
					FilePaths.getBizImageFilePath((String) event.getParamAtIndex(1)), null, null, null));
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
		GCApplication.setFileServer(connection.getHttpIp() + ":" + connection.getHttpPort());
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				Msg msg = (Msg) packet;
				if (onReceiveMessage(msg)) {
					connection.updateMsg(msg);
				}
			}
		}, new GoComPacketFilter(Msg.class, "p2p"));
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
	 * The menu of a business channel (param 0, its id) from the file server: its XML is return
	 * param 0.
	 */
	private void downloadMenu(Event event) {
		String xml = HttpUtils.doGet("http://" + mConnection.getHttpIp() + ":" + mConnection.getHttpPort() + "/biz/menu?bizid="
				+ Uri.encode((String) event.getParamAtIndex(0)));
		event.addReturnParam(xml);
		event.setSuccess(xml != null);
	}

	/**
	 * A business channel's article: a text (7), image (8), HTML (9) or composite (11) card, with its
	 * title and description, or its composite items, and its link.
	 */
	private void onReceiveBiz(Msg packet) {
		String msgType = packet.mAttris.getAttributeValue("msgtype");
		int type = "text".equals(msgType) ? 7 : "image".equals(msgType) ? 8 : "html".equals(msgType) ? 9 : 11;
		GCMessage msg = new GCMessage(packet.mAttris.getAttributeValue("id"), type);
		String appId = packet.mAttris.getAttributeValue("appid");
		msg.setFromType(5);
		msg.setOtherSideId(appId);
		msg.setUserId(appId);
		msg.setUserName(packet.mAttris.getAttributeValue("appname"));
		msg.setGroupId(appId);
		msg.setGroupName(packet.mAttris.getAttributeValue("appname"));
		msg.setContent(packet.mAttris.getAttributeValue("title"));
		msg.setExtString(type == 11 ? StringUitls.getStringFromObject(packet.compositeMsgItem)
				: packet.mAttris.getAttributeValue("title") + "|" + packet.mAttris.getAttributeValue("description"));
		msg.setExtString2(packet.mAttris.getAttributeValue("href"));
		onReceive(msg, packet);
	}

	/**
	 * The messages kept for this user while signed out, from each sender in turn; acknowledged
	 * once all are saved.
	 */
	private void receiveOfflineMessages() {
		GoComConnection connection = mConnection;
		try {
			String maxId = null;
			Msg unread = connection.getUnreadMessages();
			for (Msg biz : unread.getUnreadBizMsgs()) {
				onReceiveBiz(biz);
				connection.updateMsgForNews(biz);
			}
			for (Msg entry : unread.getUnreadMsgs()) {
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
		GCMessage msg = buildMessage(id != null ? id : packet.mAttris.getAttributeValue("tag"), packet);
		String from = packet.mAttris.getAttributeValue("from");
		msg.setFromType(1);
		msg.setOtherSideId(from);
		msg.setUserId(from);
		msg.setUserName(packet.mAttris.getAttributeValue("fromname"));
		onReceive(msg, packet);
		return true;
	}

	/**
	 * Saves a received message, counts it unread in recent chats and tells the screens.
	 */
	private void onReceive(GCMessage msg, BaseMsg packet) {
		try {
			msg.setSendTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(packet.mAttris.getAttributeValue("datetime")).getTime());
		} catch (Exception e) {
			msg.setSendTime(System.currentTimeMillis());
		}
		msg.updateDB();
		RecentChatManager.getInstance().onMessage(msg, true);
		AndroidEventManager.getInstance().runEvent(EventCode.IM_ReceiveMessage, msg);
	}

	/**
	 * A message of the packet's kind: an information card, whose thumbnail is fetched, a file
	 * ("offline_send"), else the photo, video or voice of
	 * its rich text, else its text. A voice's name on the server is its url without ".amr".
	 */
	private GCMessage buildMessage(String id, BaseMsg packet) {
		if ("information".equals(packet.mAttris.getAttributeValue("msgtype"))) {
			BaseMsg.BaseInfoContent info = packet.getInfoContent();
			GCMessage msg = new GCMessage(id, 15);
			msg.setContent(info.title);
			msg.setExtString(GCMessage.joinParts(info.title, info.description, packet.mAttris.getAttributeValue("sourceid"),
					packet.mAttris.getAttributeValue("source"), packet.mAttris.getAttributeValue("memo")));
			msg.setExtString2(GCMessage.joinParts(info.href, info.thumb));
			if (info.thumb.length() > 0) {
				PhotoMessageDownloadProcessor.getInstance().requestDownload(msg, true);
			}
			return msg;
		}
		if ("offline_send".equals(packet.mAttris.getAttributeValue("msgtype"))) {
			GCMessage msg = new GCMessage(id, 5);
			msg.setContent(getString(R.string.msg_file));
			msg.setDisplayName(packet.mAttris.getAttributeValue("filename"));
			msg.setFileSize(Long.parseLong(packet.mAttris.getAttributeValue("filesize")));
			return onReceiveFile(msg, packet.mAttris.getAttributeValue("url"), packet.mAttris.getAttributeValue("url"));
		}
		for (BaseMsg.BaseMsgContent c : packet.getMsgContents()) {
			if (c.Type.equals("image")) {
				GCMessage msg = new GCMessage(id, 3);
				msg.setContent(getString(R.string.msg_photo));
				return onReceiveFile(msg, c.url, c.url);
			} else if (c.Type.equals("movie")) {
				GCMessage msg = new GCMessage(id, 4);
				msg.setContent(getString(R.string.msg_video));
				msg.setVideoSeconds(Integer.parseInt(c.length));
				return onReceiveFile(msg, c.url, c.url);
			} else if (c.Type.equals("sound")) {
				GCMessage msg = new GCMessage(id, 2);
				msg.setContent(getString(R.string.msg_voice));
				msg.setVoiceSeconds(Integer.parseInt(c.length));
				return onReceiveFile(msg, c.url.substring(0, c.url.lastIndexOf('.')), c.url);
			}
		}
		GCMessage msg = new GCMessage(id, 1);
		msg.setContent(packet.getMessageContent("text"));
		return msg;
	}

	private GCMessage onReceiveFile(GCMessage msg, String fileName, String localName) {
		msg.setFileName(fileName);
		msg.setFilePath(FilePaths.getChatFileSavePath(localName));
		msg.setUploadSuccess(true);
		return msg;
	}
}
