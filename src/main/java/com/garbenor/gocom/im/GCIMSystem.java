package com.garbenor.gocom.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.GoComPacketFilter;
import com.garbenor.gocom.improtocol.Msg;
import com.garbenor.gocom.improtocol.AddressBooks;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.Discussion;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.improtocol.Whitelist;
import com.garbenor.gocom.FilePaths;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.HttpUtils;
import com.garbenor.im.XMessage;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The IM service: holds the connection to the GoCom server and runs the IM event codes against it.
 * Started with "login" it signs in with the saved settings.
 */
public class GCIMSystem extends Service implements EventManager.OnEventRunner {

	private static final int[] CODES = {EventCode.IM_Login, EventCode.IM_SendMessage,
			EventCode.GC_GetORG, EventCode.GC_SearchORG, EventCode.GC_GetAddressBooks, EventCode.GC_AddAddressBooks,
			EventCode.GC_DeleteAddressBooks, EventCode.IM_LoadVCard, EventCode.GC_DownloadAvatar,
			EventCode.GC_RequestWhitelist, EventCode.GC_WhitelistApprove, EventCode.GC_GetWhitelist, EventCode.MODIFYWHITELIST};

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
		GCApplication.setIMConnection(null);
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
		} else if (code == EventCode.GC_GetORG) {
			Departmember dm = (Departmember) event.getParamAtIndex(1);
			event.addReturnParam(mConnection.getDepartmembers((String) event.getParamAtIndex(0), dm == null ? null : dm.getDomain()));
			event.setSuccess(true);
		} else if (code == EventCode.GC_SearchORG) {
			event.addReturnParam(mConnection.searchDepartmembers((String) event.getParamAtIndex(0)));
			event.setSuccess(true);
		} else if (code == EventCode.GC_GetAddressBooks) {
			AddressBooks adb = mConnection.getAddressBooks();
			GCApplication.setAddressBooks(adb);
			event.addReturnParam(adb);
			event.setSuccess(true);
		} else if (code == EventCode.GC_AddAddressBooks || code == EventCode.GC_DeleteAddressBooks) {
			modifyAddressBooks(event, code == EventCode.GC_AddAddressBooks);
		} else if (code == EventCode.IM_LoadVCard) {
			GoComVCard vcard = mConnection.getVCard((String) event.getParamAtIndex(0));
			VCardProvider.getInstance().saveVCard(vcard);
			event.addReturnParam(vcard);
			event.setSuccess(true);
		} else if (code == EventCode.GC_DownloadAvatar) {
			String id = (String) event.getParamAtIndex(0);
			HttpUtils.doGetFile(GCApplication.getUrlPrefix() + "/userpic/" + id + ".head", FilePaths.getAvatarSavePath(id));
			event.setSuccess(true);
		} else if (code == EventCode.GC_RequestWhitelist) {
			mConnection.requestWhitelist((String) event.getParamAtIndex(0), (String) event.getParamAtIndex(1));
			event.setSuccess(true);
		} else if (code == EventCode.GC_WhitelistApprove) {
			WhitelistValidate request = (WhitelistValidate) event.getParamAtIndex(0);
			mConnection.WhitelistApprove(request.getUserId());
			request.setIsDone(1);
			AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveWhitelistValidate, request);
			event.setSuccess(true);
		} else if (code == EventCode.GC_GetWhitelist) {
			event.addReturnParam(mConnection.getWhitelist((String) event.getParamAtIndex(0)));
			event.setSuccess(true);
		} else if (code == EventCode.MODIFYWHITELIST) {
			mConnection.modifyWhiteList((ArrayList<String>) event.getParamAtIndex(0), (ArrayList<String>) event.getParamAtIndex(1));
			event.setSuccess(true);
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
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				onWhitelist((Whitelist) packet);
			}
		}, new PacketTypeFilter(Whitelist.class));
		GCApplication.setIMConnection(connection);
		event.setSuccess(true);
		new Thread() {
			@Override
			public void run() {
				try {
					GCApplication.setAddressBooks(connection.getAddressBooks());
				} catch (XMPPException e) {
					e.printStackTrace();
				}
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
			Msg unread = connection.getUnreadMessages();
			for (Msg request : unread.getUnreadBuddyMsgs()) {
				onWhitelist(request);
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
	 * Adds an entry to the address book or removes it (id and class name of User, Departmember,
	 * Group or Discussion), reads the book again and tells the screens.
	 */
	private void modifyAddressBooks(Event event, boolean add) throws XMPPException {
		String cls = (String) event.getParamAtIndex(1);
		List<String> ids = new ArrayList<String>();
		ids.add((String) event.getParamAtIndex(0));
		List<String> d = cls.equals(Departmember.class.getName()) ? ids : null;
		List<String> u = cls.equals(User.class.getName()) ? ids : null;
		List<String> g = cls.equals(Group.class.getName()) ? ids : null;
		List<String> s = cls.equals(Discussion.class.getName()) ? ids : null;
		if (add) {
			mConnection.modifyAddressBooks(d, u, g, s, null, null, null, null);
		} else {
			mConnection.modifyAddressBooks(null, null, null, null, d, u, g, s);
		}
		GCApplication.setAddressBooks(mConnection.getAddressBooks());
		event.setSuccess(true);
		AndroidEventManager.getInstance().pushEvent(EventCode.GC_AddressBooksChanged);
	}

	/**
	 * A contact request from another user (also one kept while signed out) is kept for the validate
	 * screen; the approval of one's own request has put that user in the address book. Replies
	 * (with a result) are not for here.
	 */
	private void onWhitelist(Msg packet) {
		String type = packet.mAttris.getAttributeValue("type");
		if (packet.mAttris.getAttributeValue("result") != null) {
			return;
		}
		if ("whitelistrequest".equals(type)) {
			String from = packet.mAttris.getAttributeValue("fromid");
			AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveWhitelistValidate, new WhitelistValidate(
					packet.mAttris.getAttributeValue("id"), from, packet.mAttris.getAttributeValue("fromname"),
					packet.mAttris.getAttributeValue("memo")));
		} else if ("whitelistapprove".equals(type)) {
			try {
				GCApplication.setAddressBooks(mConnection.getAddressBooks());
			} catch (XMPPException e) {
				e.printStackTrace();
			}
			AndroidEventManager.getInstance().runEvent(EventCode.GC_WhitelistApproved, packet.mAttris.getAttributeValue("toid"));
			AndroidEventManager.getInstance().runEvent(EventCode.GC_AddressBooksChanged);
		}
	}
}
