/*
 * A started service that registers itself with AndroidEventManager as the runner of every code in
 * CODES. It carries each code out against mConnection, the single live server connection, and
 * fills in the event's success, failure and return params. An intent with the login extra pushes
 * IM_Login. login opens and signs in a new connection, attaches the packet listeners, and then
 * fetches the address book and offline messages on a thread of its own. Incoming packets become
 * stored GCMessages, recent-chat updates, IM_ReceiveMessage events and status-bar notices, or
 * other events the screens listen for.
 */
package com.garbenor.gocom.im;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.VersionManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.BaseMsg;
import com.garbenor.gocom.improtocol.Biz;
import com.garbenor.gocom.MomentRunner;
import com.garbenor.gocom.activity.BusinessChatActivity;
import com.garbenor.gocom.activity.ChatActivity;
import com.garbenor.gocom.activity.GroupChatActivity;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.SingleChatActivity;
import com.garbenor.gocom.improtocol.Blog;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.GoComPacketFilter;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.Grp;
import com.garbenor.gocom.improtocol.Msg;
import com.garbenor.gocom.improtocol.AddressBooks;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.Discussion;
import com.garbenor.gocom.improtocol.Notify;
import com.garbenor.gocom.improtocol.Sys;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.improtocol.Whitelist;
import com.garbenor.im.CompositeMsgItem;
import com.garbenor.im.ConfigManager;
import com.garbenor.im.VCardProvider;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.PhotoMessageDownloadProcessor;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.StringUitls;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.AttributeHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The IM service: holds the connection to the GoCom server and runs the IM event codes against it.
 * Started with "login" it signs in with the saved settings.
 */
public class GCIMSystem extends Service implements EventManager.OnEventRunner {

	/**
	 * Every code routed to onEventRun. A code missing here never reaches this service, and a
	 * registered code without its own branch falls through to runGroupEvent. Result_Chang_PWD is
	 * run by the changepwd packet listener, not by the screens.
	 */
	private static final int[] CODES = {EventCode.IM_Login, EventCode.IM_SendMessage,
			EventCode.IM_LoadVCard, EventCode.IM_SaveVCard, EventCode.GC_SetSign, EventCode.Chang_PWD, EventCode.Result_Chang_PWD,
			EventCode.GC_UploadAvatar, EventCode.GC_UploadBigAvatar, EventCode.GC_UploadGroupAvatar, EventCode.GC_UploadGroupBigAvatar, EventCode.GC_DownloadAvatar, EventCode.UPDATE_TIMESTAMP,
			EventCode.GC_GetReciveMessageSetting, EventCode.GC_SetReciveMessageSetting, EventCode.APP_Updata,
			EventCode.IM_GetGroup, EventCode.IM_GetGroupInfo, EventCode.IM_GetGroupMembersForDetail, EventCode.IM_IsSelfInGroup,
			EventCode.IM_CreateGroup, EventCode.IM_AddGroupMember, EventCode.IM_DeleteGroupMember, EventCode.IM_SetGrpManager,
			EventCode.IM_ChangeGroupInfo, EventCode.IM_ChangeGroupName, EventCode.IM_ExitGroup, EventCode.IM_DismissGroup,
			EventCode.GC_GetORG, EventCode.GC_SearchORG, EventCode.GC_GetAddressBooks, EventCode.GC_AddAddressBooks,
			EventCode.GC_DeleteAddressBooks,
			EventCode.GC_RequestWhitelist, EventCode.GC_WhitelistApprove, EventCode.GC_GetWhitelist, EventCode.MODIFYWHITELIST, EventCode.BIZ_DownloadMeun, EventCode.BIZ_DownloadRightImage};

	/**
	 * Set only by a successful login and cleared by onDestroy or by the next login. Most codes
	 * call it directly, so they need a signed-in connection first.
	 */
	private GoComConnection mConnection;

	@Override
	public void onCreate() {
		super.onCreate();
		for (int code : CODES) {
			// onDestroy registers null for these same codes, so the manager stops calling a
			// destroyed service.
			AndroidEventManager.getInstance().registerEventRunner(code, this);
		}
		startService(new Intent(this, DefendService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// When the system restarts a sticky service it passes a null intent, which does not sign
		// in again.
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
		// The field and the app-wide reference are cleared first, so nothing else picks up the
		// closing connection. Logout and disconnect do network work, which is moved off the main
		// thread that onDestroy runs on.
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

	/**
	 * Exceptions from the connection are thrown on to the event manager. A branch that never calls
	 * setSuccess leaves the event's success as it was.
	 */
	@Override
	public void onEventRun(Event event) throws Exception {
		int code = event.getEventCode();
		if (code == EventCode.IM_Login) {
			login(event);
		} else if (code == EventCode.IM_SendMessage) {
			sendMessage(event);
		} else if (code == EventCode.IM_LoadVCard) {
			// p0 is the user id; the card is cached through VCardProvider and returned as return
			// param 0.
			GoComVCard vcard = mConnection.getVCard((String) event.getParamAtIndex(0));
			VCardProvider.getInstance().saveVCard(vcard);
			event.addReturnParam(vcard);
			event.setSuccess(true);
		} else if (code == EventCode.IM_SaveVCard) {
			// The server is written first, so a throw there leaves the cached card unchanged.
			mConnection.setVCard((GoComVCard) event.getParamAtIndex(0));
			VCardProvider.getInstance().saveVCard((GoComVCard) event.getParamAtIndex(0));
			event.setSuccess(true);
		} else if (code == EventCode.GC_SetSign) {
			mConnection.setSign((String) event.getParamAtIndex(0));
			event.setSuccess(true);
		} else if (code == EventCode.Chang_PWD) {
			changePassword(event);
		} else if (code == EventCode.Result_Chang_PWD) {
			// p0 is the server's changepwd reply. Its reason attribute becomes the fail message
			// whether or not the change succeeded.
			Sys sys = (Sys) event.getParamAtIndex(0);
			event.setSuccess(sys.isResultAttrOk());
			event.setFailMessage(sys.mAttris.getAttributeValue("reason"));
		} else if (code == EventCode.GC_UploadAvatar) {
			// The small avatar is saved locally only when the upload returned HTTP 200; the big
			// one is only uploaded.
			uploadAvatar(event, "userpic", GCApplication.getLocalUser(), (String) event.getParamAtIndex(0));
			if (event.isSuccess()) {
				GCUserBaseInfoProvider.getInstance().saveBitmapFile(GCApplication.getLocalUser(), (String) event.getParamAtIndex(0));
			}
		} else if (code == EventCode.GC_UploadBigAvatar) {
			uploadAvatar(event, "userbigpic", GCApplication.getLocalUser(), (String) event.getParamAtIndex(0));
		} else if (code == EventCode.GC_UploadGroupAvatar || code == EventCode.GC_UploadGroupBigAvatar) {
			// p0 is the group id and p1 the image path; as with one's own avatar, only the small
			// kind is saved locally.
			String gid = (String) event.getParamAtIndex(0);
			uploadAvatar(event, code == EventCode.GC_UploadGroupAvatar ? "userpic" : "userbigpic", gid, (String) event.getParamAtIndex(1));
			if (event.isSuccess() && code == EventCode.GC_UploadGroupAvatar) {
				GCUserBaseInfoProvider.getInstance().saveBitmapFile(gid, (String) event.getParamAtIndex(1));
			}
		} else if (code == EventCode.GC_DownloadAvatar) {
			downloadAvatar(event);
		} else if (code == EventCode.UPDATE_TIMESTAMP) {
			String id = (String) event.getParamAtIndex(0);
			// An empty id selects the form of updateTimestamp that takes no argument.
			if (id.length() == 0) {
				mConnection.updateTimestamp();
			} else {
				mConnection.updateTimestamp(id);
			}
			event.setSuccess(true);
		} else if (code == EventCode.GC_GetReciveMessageSetting) {
			getReceiveMessageSetting(event);
		} else if (code == EventCode.GC_SetReciveMessageSetting) {
			mConnection.setReceiveNewMessageNotify((String) event.getParamAtIndex(0), (String) event.getParamAtIndex(1),
					(String) event.getParamAtIndex(2), GCApplication.getLocalUser());
			event.setSuccess(true);
		} else if (code == EventCode.APP_Updata) {
			// The server answers later with a mobileversion Sys packet, which the listener
			// attached in login turns into APP_Updata_Handle.
			mConnection.appUpdata(VersionManager.getVersionManager().getNow_version());
			event.setSuccess(true);
		} else if (code == EventCode.GC_GetORG) {
			// p1 is optional; without a Departmember, the domain passed is null.
			Departmember dm = (Departmember) event.getParamAtIndex(1);
			event.addReturnParam(mConnection.getDepartmembers((String) event.getParamAtIndex(0), dm == null ? null : dm.getDomain()));
			event.setSuccess(true);
		} else if (code == EventCode.GC_SearchORG) {
			event.addReturnParam(mConnection.searchDepartmembers((String) event.getParamAtIndex(0)));
			event.setSuccess(true);
		} else if (code == EventCode.GC_GetAddressBooks) {
			AddressBooks adb = mConnection.getAddressBooks();
			// The book is cached app-wide as well as returned, so other screens read the same
			// copy.
			GCApplication.setAddressBooks(adb);
			event.addReturnParam(adb);
			event.setSuccess(true);
		} else if (code == EventCode.GC_AddAddressBooks || code == EventCode.GC_DeleteAddressBooks) {
			modifyAddressBooks(event, code == EventCode.GC_AddAddressBooks);
		} else if (code == EventCode.GC_RequestWhitelist) {
			mConnection.requestWhitelist((String) event.getParamAtIndex(0), (String) event.getParamAtIndex(1));
			event.setSuccess(true);
		} else if (code == EventCode.GC_WhitelistApprove) {
			WhitelistValidate request = (WhitelistValidate) event.getParamAtIndex(0);
			// Once the server accepts, the request is marked done (1) and saved through
			// DB_SaveWhitelistValidate; that save is what makes WhitelistValidateActivity reload.
			// A throw from the server leaves the request unmarked.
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
		} else if (code == EventCode.BIZ_DownloadMeun) {
			downloadMenu(event);
		} else if (code == EventCode.BIZ_DownloadRightImage) {
			// p0 is the image URL and p1 the name that FilePaths turns into the local file;
			// success is the download's own result.
			event.setSuccess(HttpUtils.doDownload((String) event.getParamAtIndex(0),
					FilePaths.getBizImageFilePath((String) event.getParamAtIndex(1)), null, null, null));
		} else {
			runGroupEvent(code, event);
		}
	}

	/**
	 * Connects and signs in with the saved settings. A connection that can't be made fails by net;
	 * a refusal fails with the server's reason.
	 */
	private synchronized void login(Event event) throws XMPPException {
		// The method is synchronized, so overlapping IM_Login runs take turns, and any earlier
		// connection is dropped before a new one is built.
		GoComIMConfig config = GCApplication.getGoComIMConfig();
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
		GoComConnection connection = new GoComConnection(new ConnectionConfiguration(config.getIP(), config.getPort()));
		try {
			connection.connect();
		} catch (XMPPException e) {
			// A failure to connect is marked as a network failure; the rethrown exception still
			// ends the event.
			event.setFailByNet(true);
			throw e;
		}
		try {
			connection.login(config.getUsername(), config.getPwd(), "android");
		} catch (XMPPException e) {
			// A refused sign-in closes the new connection, so mConnection stays null and the other
			// codes cannot use a half-open link.
			connection.disconnect();
			throw e;
		}
		mConnection = connection;
		// Records the host:port of the file server that the connection reports; avatar and menu
		// requests read the same pair from mConnection.
		GCApplication.setFileServer(connection.getHttpIp() + ":" + connection.getHttpPort());
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				Msg msg = (Msg) packet;
				// Only a message that onReceiveMessage accepted is passed to updateMsg.
				if (onReceiveMessage(msg)) {
					connection.updateMsg(msg);
				}
			}
		}, new GoComPacketFilter(Msg.class, "p2p"));
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				AndroidEventManager.getInstance().runEvent(EventCode.APP_Updata_Handle, packet);
			}
		}, new GoComPacketFilter(Sys.class, "mobileversion"));
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				AndroidEventManager.getInstance().runEvent(EventCode.Result_Chang_PWD, packet);
			}
		}, new GoComPacketFilter(Sys.class, "changepwd"));
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				Grp grp = (Grp) packet;
				if (onReceiveMessage(grp)) {
					connection.updateMsg(grp);
				} else {
					onGroupNotice(grp);
				}
			}
		}, new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				// Grp packets that carry a result attribute are excluded. The rest are taken as
				// chat messages or, when onReceiveMessage refuses them, as group notices.
				return packet instanceof Grp && ((Grp) packet).mAttris.getAttributeValue("result") == null;
			}
		});
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				onWhitelist((Whitelist) packet);
			}
		}, new PacketTypeFilter(Whitelist.class));
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// The business article is stored before updateMsgForNews is sent for it.
				onReceiveBiz((Biz) packet);
				connection.updateMsgForNews((Biz) packet);
			}
		}, new GoComPacketFilter(Biz.class, "b2p"));
		// Published to the rest of the app only after all listeners are in place.
		GCApplication.setIMConnection(connection);
		listenBlogs(connection);
		event.setSuccess(true);
		// The address book and offline messages load on a separate thread started after success is
		// set, so the sign-in does not wait for them. A failed book fetch is only printed, and the
		// offline messages are still read.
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
		// Recent chats get the message first, with false where received messages pass true, so it
		// shows even if sending fails.
		RecentChatManager.getInstance().onMessage(msg, false);
		GoComConnection connection = mConnection;
		// Sending needs a connection that is both connected and logged in; otherwise the message
		// is saved as failed without any attempt.
		boolean sent = connection != null && connection.isConnected() && connection.isLogined();
		if (sent) {
			connection.sendMessage(msg);
		}
		// SENDSTATE_SUCCESS means the message was handed to the connection, not that the server
		// confirmed it.
		msg.setSendState(sent ? XMessage.SENDSTATE_SUCCESS : XMessage.SENDSTATE_FAIL);
		msg.updateDB();
		event.setSuccess(sent);
	}

	/**
	 * The menu of a business channel (param 0, its id) from the file server: its XML is return
	 * param 0.
	 */
	private void downloadMenu(Event event) {
		// p0 is encoded with Uri.encode for the bizid query; a null from HttpUtils.doGet marks the
		// event failed.
		String xml = HttpUtils.doGet("http://" + mConnection.getHttpIp() + ":" + mConnection.getHttpPort() + "/biz/menu?bizid="
				+ Uri.encode((String) event.getParamAtIndex(0)));
		event.addReturnParam(xml);
		event.setSuccess(xml != null);
	}

	/**
	 * A business channel's article: a text (7), image (8), HTML (9) or composite (11) card, with its
	 * title and description, or its composite items, and its link and picture. The picture of an
	 * image card and those of a composite card's items (each under an id of its own) are downloaded.
	 */
	private void onReceiveBiz(BaseMsg packet) {
		String msgType = packet.mAttris.getAttributeValue("msgtype");
		// Any msgtype other than text, image or html, including a missing one, is treated as
		// composite; for example, msgtype news gives 11.
		int type = "text".equals(msgType) ? 7 : "image".equals(msgType) ? 8 : "html".equals(msgType) ? 9 : 11;
		GCMessage msg = new GCMessage(packet.mAttris.getAttributeValue("id"), type);
		String appId = packet.mAttris.getAttributeValue("appid");
		// Source type 5 marks a business channel, for which notifyNewMessage opens
		// BusinessChatActivity; the app id stands in as sender, chat and group.
		msg.setFromType(5);
		msg.setOtherSideId(appId);
		msg.setUserId(appId);
		msg.setUserName(packet.mAttris.getAttributeValue("appname"));
		msg.setGroupId(appId);
		msg.setGroupName(packet.mAttris.getAttributeValue("appname"));
		List<CompositeMsgItem> items = packet.compositeMsgItem.getCompositeMsgItems();
		// A composite card's content is its first item's title; other kinds use the title
		// attribute.
		msg.setContent(type == 11 ? items.get(0).getTitle() : packet.mAttris.getAttributeValue("title"));
		for (int i = 0; i < items.size(); i++) {
			// Each item gets the card id plus its index, so card abc gives abc_0, abc_1 and so on.
			// A type-11 picture message under that id, with the image URL as both parts, queues
			// the item's download.
			items.get(i).addMsgInfo(msg.getId() + "_" + i, msg.getUserName(), appId);
			GCMessage picture = new GCMessage(items.get(i).getMsgId(), 11);
			picture.setExtString2(GCMessage.joinParts(items.get(i).getImageurl(), items.get(i).getImageurl()));
			PhotoMessageDownloadProcessor.getInstance().requestDownload(picture, true);
		}
		// The composite object is stored whole through StringUitls; other kinds store
		// title|description, for example Hi|More.
		msg.setExtString(type == 11 ? StringUitls.getStringFromObject(packet.compositeMsgItem)
				: packet.mAttris.getAttributeValue("title") + "|" + packet.mAttris.getAttributeValue("description"));
		msg.setExtString2(GCMessage.joinParts(packet.mAttris.getAttributeValue("href"), packet.mAttris.getAttributeValue("thumb")));
		// Only an image card whose thumb (part 1 of the href and thumb pair) is not empty gets a
		// download.
		if (type == 8 && msg.getExtString2(1).length() > 0) {
			PhotoMessageDownloadProcessor.getInstance().requestDownload(msg, true);
		}
		onReceive(msg, packet);
	}

	/**
	 * The messages kept for this user while signed out, from each sender in turn; acknowledged
	 * once all are saved.
	 */
	private void receiveOfflineMessages() {
		// Reads the field once so the whole pass uses one connection; this runs on the thread that
		// login starts.
		GoComConnection connection = mConnection;
		try {
			String maxId = null;
			Msg unread = connection.getUnreadMessages();
			// Contact requests come first, then business articles, then each sender's chat
			// messages, fetched one unread entry at a time.
			for (Msg request : unread.getUnreadBuddyMsgs()) {
				onWhitelist(request);
			}
			for (Msg biz : unread.getUnreadBizMsgs()) {
				onReceiveBiz(biz);
				connection.updateMsgForNews(biz);
			}
			for (Msg entry : unread.getUnreadMsgs()) {
				for (Msg msg : connection.getOfflineMessages(entry).getUnreadMsgs()) {
					if (onReceiveMessage(msg)) {
						// maxId ends as the id of the last accepted chat message across all
						// senders; ids 10 and 11 from one sender and 12 from the next give 12.
						maxId = msg.mAttris.getAttributeValue("id");
					}
				}
			}
			if (maxId != null) {
				// One acknowledgement covers every chat message. Nothing is sent when none was
				// accepted, and a throw before this point skips it.
				connection.updateOfflineMsg(maxId, "msg");
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves a one-to-one or group message from another user, counts it unread in recent chats and
	 * tells the screens with IM_ReceiveMessage. False for what is not such a message.
	 */
	private boolean onReceiveMessage(Msg packet) {
		boolean group = packet instanceof Grp;
		String type = packet.mAttris.getAttributeValue("type");
		// Group packets must have type msg and one-to-one packets type p2p. Anything else returns
		// false, and the Grp listener then handles it as a group notice.
		if (group ? !"msg".equals(type) : !"p2p".equals(type)) {
			return false;
		}
		String id = packet.mAttris.getAttributeValue("id");
		// A packet without an id attribute uses its tag attribute instead.
		GCMessage msg = buildMessage(id != null ? id : packet.mAttris.getAttributeValue("tag"), packet);
		String from = packet.mAttris.getAttributeValue("from");
		String gid = packet.mAttris.getAttributeValue("guid");
		// Type 2 is a group chat keyed by guid and type 1 a one-to-one chat keyed by the sender;
		// in both, the sender is the message's user.
		msg.setFromType(group ? 2 : 1);
		msg.setOtherSideId(group ? gid : from);
		if (group) {
			msg.setGroupId(gid);
			msg.setGroupName(packet.mAttris.getAttributeValue("name"));
		}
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
			// A missing or malformed datetime makes parse throw, and the message then takes the
			// time of arrival.
			msg.setSendTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(packet.mAttris.getAttributeValue("datetime")).getTime());
		} catch (Exception e) {
			msg.setSendTime(System.currentTimeMillis());
		}
		msg.updateDB();
		// true counts the message as unread; this must run before notifyNewMessage, which reads
		// the unread counts.
		RecentChatManager.getInstance().onMessage(msg, true);
		if (msg.getFromType() == 2) {
			RecentChatManager.getInstance().changeName(msg.getGroupId(), msg.getGroupName());
		}
		AndroidEventManager.getInstance().runEvent(EventCode.IM_ReceiveMessage, msg);
		notifyNewMessage(msg);
	}

	/**
	 * The one status-bar notice of new messages.
	 */
	private static final int NOTIFY_NEWMESSAGE = 1;

	/**
	 * A status-bar notice of a message whose chat is not open, unless new-message notices are off
	 * (MessageNotificationActivity) or the chat or group is muted, with sound and vibration as the
	 * settings say. A tap opens the chat, or the recent chats when several have unread messages.
	 */
	private void notifyNewMessage(GCMessage msg) {
		ConfigManager cm = ConfigManager.getInstance();
		String id = msg.getOtherSideId();
		// The open chat is compared ignoring case. The global setting with an empty id switches
		// all notices, then the group or user setting is checked for this chat id.
		if (id.equalsIgnoreCase(ChatActivity.sOpenChatId) || !cm.isReceiveNewMessageNotify("global", "")
				|| !cm.isReceiveNewMessageNotify(msg.getFromType() == 2 ? "group" : "user", id)) {
			return;
		}
		// chats counts chats that have unread messages and count sums those messages. users stays
		// true only while every such chat has activity type 1. unread and name come from this
		// chat's own entry.
		int chats = 0, count = 0, unread = 0;
		boolean users = true;
		String name = msg.getFromType() == 2 ? msg.getGroupName() : msg.getUserName();
		for (RecentChat rc : RecentChatManager.getInstance().getAllRecentChat()) {
			if (rc.getUnreadMessageCount() > 0) {
				chats++;
				count += rc.getUnreadMessageCount();
				users &= rc.getActivityType() == 1;
			}
			if (rc.getId().equalsIgnoreCase(id)) {
				unread = rc.getUnreadMessageCount();
				// The recent chat's name is preferred over the packet's whenever it is not empty.
				name = TextUtils.isEmpty(rc.getName()) ? name : rc.getName();
			}
		}
		String text;
		Intent intent;
		// For example, this chat alone with 3 unread gives the multi-message text with 3. Two
		// chats with 3 and 2 unread give chats 2 and count 5 and open MainActivity. Zero or one
		// chat with unread messages both take the single-chat branch.
		if (chats <= 1) {
			text = unread > 1 ? getString(R.string.statusbar_singleusermultimessagenotify, name, unread)
					: msg.getType() == 2 ? getString(R.string.statusbar_singleuservoicenotify, name)
					: getString(R.string.statusbar_singleusertextnotify, name, msg.getContent());
			// Group chats open GroupChatActivity, type 5 opens BusinessChatActivity and all others
			// open SingleChatActivity, each with the chat id and name as extras.
			intent = new Intent(this, msg.getFromType() == 2 ? GroupChatActivity.class : msg.getFromType() == 5 ? BusinessChatActivity.class
					: SingleChatActivity.class).putExtra("id", id).putExtra("name", name);
		} else {
			text = getString(users ? R.string.statusbar_multiusernotify : R.string.statusbar_multigroupnotify, chats, count);
			intent = new Intent(this, MainActivity.class);
		}
		// Needed because the activity is started from a service, outside any task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		boolean sound = cm.isReceiveNewMessageSoundNotify(), vibrate = cm.isReceiveNewMessageVibrateNotify();
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// a channel's sound and vibration can't change once made: one channel for each choice
			String channel = "msg" + sound + vibrate;
			NotificationChannel nc = new NotificationChannel(channel, getString(R.string.setup_msg_notify), NotificationManager.IMPORTANCE_HIGH);
			nc.enableVibration(vibrate);
			if (!sound) {
				nc.setSound(null, null);
			}
			nm.createNotificationChannel(nc);
			builder = new Notification.Builder(this, channel);
		} else {
			builder = new Notification.Builder(this);
		}
		// setDefaults carries sound and vibration on systems without channels; where channels
		// exist, the channel decides.
		builder.setSmallIcon(R.drawable.notify).setContentTitle(getString(R.string.app_name)).setContentText(text).setTicker(text)
				.setAutoCancel(true).setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0))
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// Every notice uses the same id and request code 0, so each one replaces the last, and
		// FLAG_UPDATE_CURRENT swaps in the newest intent's extras.
		nm.notify(NOTIFY_NEWMESSAGE, builder.build());
	}

	/**
	 * A message of the packet's kind: an information card, whose thumbnail is fetched, a file
	 * ("offline_send"), else the photo, video or voice of
	 * its rich text, else its text. A voice's name on the server is its url without ".amr".
	 */
	private GCMessage buildMessage(String id, BaseMsg packet) {
		// Message types built here are 15 information, 5 file, 3 photo, 4 video, 2 voice and 1
		// text.
		if ("information".equals(packet.mAttris.getAttributeValue("msgtype"))) {
			BaseMsg.BaseInfoContent info = packet.getInfoContent();
			GCMessage msg = new GCMessage(id, 15);
			msg.setContent(info.title);
			// The five parts are title, description, sourceid, source and memo, in that order;
			// href and thumb go to ExtString2.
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
			// filesize must be a number, or parseLong throws.
			msg.setFileSize(Long.parseLong(packet.mAttris.getAttributeValue("filesize")));
			// The url serves as both the server name and the local file name.
			return onReceiveFile(msg, packet.mAttris.getAttributeValue("url"), packet.mAttris.getAttributeValue("url"));
		}
		// The first image, movie or sound content wins, and later contents are not looked at.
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
				// Only the local name keeps the extension: url v1.amr gives server name v1 and
				// local name v1.amr, since the cut is at the last dot.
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
		// A received file starts marked as uploaded, and its path is where FilePaths puts chat
		// files under the local name.
		msg.setUploadSuccess(true);
		return msg;
	}

	/**
	 * Asks the server to change the password (p0 old, p1 new); its answer comes as Result_Chang_PWD.
	 */
	private void changePassword(Event event) {
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "changepwd");
		sys.mAttris.addAttribute("uid", mConnection.getUser());
		sys.mAttris.addAttribute("oldpwd", (String) event.getParamAtIndex(0));
		sys.mAttris.addAttribute("newpwd", (String) event.getParamAtIndex(1));
		mConnection.changPWD(sys);
		// Success here means only that the request was sent.
		event.setSuccess(true);
	}

	/**
	 * The group codes: each runs the GoComConnection request that it names, with the group id as
	 * its first param unless the screens pass otherwise; IM_ChangeGroupName (gid, name) only tells
	 * of a name that changed.
	 */
	@SuppressWarnings("unchecked")
	private void runGroupEvent(int code, Event event) throws XMPPException {
		GoComConnection c = mConnection;
		// Without a connection, every group code fails as a network failure before any param is
		// read.
		if (c == null) {
			event.setFailByNet(true);
			return;
		}
		Object p0 = event.getParamAtIndex(0);
		if (code == EventCode.IM_GetGroup) {
			event.addReturnParam(c.getGroups());
		} else if (code == EventCode.IM_GetGroupInfo) {
			Group g = c.getGroupInfo((String) p0);
			RecentChatManager.getInstance().changeName(g.getId(), g.getName());
			event.addReturnParam(g);
		} else if (code == EventCode.IM_GetGroupMembersForDetail) {
			// The members are copied into a new ArrayList of User for the return param.
			event.addReturnParam(new ArrayList<User>(c.getGroupMembers((String) p0).getUsers()));
		} else if (code == EventCode.IM_IsSelfInGroup) {
			// Nothing is returned; success means only that getGroupInfo did not throw.
			c.getGroupInfo((String) p0);
		} else if (code == EventCode.IM_CreateGroup) {
			// p0 is a string, p1 a list of strings and p2 a map, passed to createGroup as they
			// are; the result is return param 0.
			event.addReturnParam(c.createGroup((String) p0, (List<String>) event.getParamAtIndex(1),
					(HashMap<String, String>) event.getParamAtIndex(2)));
		} else if (code == EventCode.IM_AddGroupMember) {
			// reviseGroup takes ids to add and ids to remove: adding passes only the first, and
			// deleting passes one id as the second.
			c.reviseGroup((String) p0, (Collection<String>) event.getParamAtIndex(1), null);
		} else if (code == EventCode.IM_DeleteGroupMember) {
			c.reviseGroup((String) p0, null, Collections.singletonList((String) event.getParamAtIndex(1)));
		} else if (code == EventCode.IM_SetGrpManager) {
			c.setGrpManager((List<User>) p0, (String) event.getParamAtIndex(1));
		} else if (code == EventCode.IM_ChangeGroupInfo) {
			Group g = (Group) event.getParamAtIndex(1);
			// Here p0 is the new name and p1 the group. The recent chat is renamed, and
			// IM_ChangeGroupName is run with (gid, name); as a registered code it comes back
			// through runGroupEvent, which only marks it successful.
			c.changeGroupInfo((String) p0, g);
			RecentChatManager.getInstance().changeName(g.getId(), (String) p0);
			AndroidEventManager.getInstance().runEvent(EventCode.IM_ChangeGroupName, g.getId(), p0);
		} else if (code == EventCode.IM_ExitGroup) {
			c.exitGroup((String) p0);
		} else if (code == EventCode.IM_DismissGroup) {
			c.dismissGroup((String) p0);
		}
		event.setSuccess(true);
	}

	/**
	 * The server's address for the avatars of a kind ("userpic" small, "userbigpic" big) of a user.
	 */
	private URL avatarUrl(String kind, String userId) throws IOException {
		// For kind userpic and user u@d the path is host:port/userpic/u%40d.head, with the id
		// URL-encoded as UTF-8.
		return new URL("http://" + mConnection.getHttpIp() + ":" + mConnection.getHttpPort() + "/" + kind + "/"
				+ URLEncoder.encode(userId, "UTF-8") + ".head");
	}

	/**
	 * Posts the file of an avatar of a user or group (id) to the server.
	 */
	private void uploadAvatar(Event event, String kind, String id, String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) avatarUrl(kind, id).openConnection();
		// setDoOutput turns the request into a POST, and the whole file is read into memory and
		// sent as the body.
		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		os.write(Files.readAllBytes(new File(path).toPath()));
		os.close();
		// Only HTTP 200 counts as success.
		event.setSuccess(conn.getResponseCode() == HttpURLConnection.HTTP_OK);
	}

	/**
	 * Fetches the avatar of a user (p0) into its file; fails when the user has none.
	 */
	private void downloadAvatar(Event event) throws IOException {
		String id = (String) event.getParamAtIndex(0);
		HttpURLConnection conn = (HttpURLConnection) avatarUrl("userpic", id).openConnection();
		// Any other status leaves the event without success and any older file in place.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			File file = new File(FilePaths.getAvatarSavePath(id));
			// The avatar folder may not exist yet; REPLACE_EXISTING then overwrites an older copy.
			file.getParentFile().mkdirs();
			InputStream is = conn.getInputStream();
			Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			is.close();
			event.setSuccess(true);
		}
	}

	/**
	 * Keeps the server's notification settings of a user (p0) as ConfigManager reads them:
	 * "global#users$groups%group2s", the lists being who is not notified.
	 */
	private void getReceiveMessageSetting(Event event) throws XMPPException {
		Notify notify = mConnection.getReceiveNewMessageNotify((String) event.getParamAtIndex(0));
		// For example, global 1, users A and B, group g1 and no group2 ids give 1#a,b$g1%; only
		// the user ids are lowercased.
		ConfigManager.getInstance().setDontReceiveNewMessageNotify(notify.mGlobal + "#" + TextUtils.join(",", notify.mUserids).toLowerCase()
				+ "$" + TextUtils.join(",", notify.mGroupids) + "%" + TextUtils.join(",", notify.mGroup2ids));
		event.setSuccess(true);
	}

	/**
	 * What the server tells the members when a group changes, as the events the screens hear.
	 */
	private void onGroupNotice(Grp grp) {
		String type = grp.mAttris.getAttributeValue("type");
		String gid = grp.mAttris.getAttributeValue("guid");
		boolean aboutMe = false;
		// String.valueOf turns a missing userid into the text null. Each listed id is compared by
		// the part before @, ignoring case, so amy@x matches a local user Amy@y.
		for (String user : String.valueOf(grp.mAttris.getAttributeValue("userid")).split(",")) {
			aboutMe |= user.split("@")[0].equalsIgnoreCase(GCApplication.getLocalUser().split("@")[0]);
		}
		AndroidEventManager em = AndroidEventManager.getInstance();
		// Invites and removals matter only when they name this user. Dismissals, manager or quit
		// changes and renames reach the screens for any member, and other types are ignored.
		if ("invite".equals(type) && aboutMe) {
			em.runEvent(EventCode.IM_SelfInvitedDiscussion, gid);
		} else if ("removeuser".equals(type) && aboutMe) {
			em.runEvent(EventCode.IM_SelfKickedDiscussion, gid);
		} else if ("dismissgroup".equals(type)) {
			em.runEvent(EventCode.IM_ExitToDismissGroup, gid);
		} else if ("updatemanager".equals(type) || "quitgroup".equals(type)) {
			em.runEvent(EventCode.IM_UpdateGM, gid);
		} else if ("updategroup".equals(type)) {
			String name = grp.mAttris.getAttributeValue("name");
			RecentChatManager.getInstance().changeName(gid, name);
			em.runEvent(EventCode.IM_ChangeGroupName, gid, name);
		}
	}

	/**
	 * Adds an entry to the address book or removes it (id and class name of User, Departmember,
	 * Group or Discussion), reads the book again and tells the screens.
	 */
	private void modifyAddressBooks(Event event, boolean add) throws XMPPException {
		String cls = (String) event.getParamAtIndex(1);
		List<String> ids = new ArrayList<String>();
		ids.add((String) event.getParamAtIndex(0));
		// The single id goes in the list slot for its class. The first four slots add departments,
		// users, groups and discussions, and the last four remove them. An unknown class leaves
		// every slot null.
		List<String> d = cls.equals(Departmember.class.getName()) ? ids : null;
		List<String> u = cls.equals(User.class.getName()) ? ids : null;
		List<String> g = cls.equals(Group.class.getName()) ? ids : null;
		List<String> s = cls.equals(Discussion.class.getName()) ? ids : null;
		if (add) {
			mConnection.modifyAddressBooks(d, u, g, s, null, null, null, null);
		} else {
			mConnection.modifyAddressBooks(null, null, null, null, d, u, g, s);
		}
		// The book is read back after the change so the cache matches the server, and the change
		// event is pushed rather than run.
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
			// Stored as WhitelistValidate(id, fromid, fromname, memo); this save is what
			// WhitelistValidateActivity reloads on.
			AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveWhitelistValidate, new WhitelistValidate(
					packet.mAttris.getAttributeValue("id"), from, packet.mAttris.getAttributeValue("fromname"),
					packet.mAttris.getAttributeValue("memo")));
		} else if ("whitelistapprove".equals(type)) {
			try {
				// A failed book fetch is only printed; GC_WhitelistApproved with toid and
				// GC_AddressBooksChanged are run either way.
				GCApplication.setAddressBooks(mConnection.getAddressBooks());
			} catch (XMPPException e) {
				e.printStackTrace();
			}
			AndroidEventManager.getInstance().runEvent(EventCode.GC_WhitelistApproved, packet.mAttris.getAttributeValue("toid"));
			AndroidEventManager.getInstance().runEvent(EventCode.GC_AddressBooksChanged);
		}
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
				// Any Blog type other than newblog goes to getMyBlogsNotify.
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
