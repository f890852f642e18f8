/*
 * Shows one conversation in a ListView: onCreate registers the message view providers, then the
 * event listeners, then loads the saved messages and clears the unread count. Incoming, sent,
 * download and voice events arrive through onEventRunEnd, which appends rows or redraws them. Taps
 * and long presses come back from the providers through onViewClicked and onViewLongClicked.
 * Forwarding spans several calls: a long press stores the message and opens RecentUserActivity,
 * and the later INTRANSIT event sends the stored message through forward. Photos shown large are
 * remembered so that only this screen answers their forward event.
 */
package com.garbenor.gocom.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.ChatBackgroundProvider;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.parampool.DBReadMessageParam;
import com.garbenor.gocom.zx.R;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.im.CompositeMsgItem;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.PhotoMessageDownloadProcessor;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.im.messageviewprovider.BizViewProvider;
import com.garbenor.im.messageviewprovider.FileViewLeftProvider;
import com.garbenor.im.messageviewprovider.FileViewRightProvider;
import com.garbenor.im.messageviewprovider.InfoViewLeftProvider;
import com.garbenor.im.messageviewprovider.InfoViewRightProvider;
import com.garbenor.im.messageviewprovider.PhotoViewLeftProvider;
import com.garbenor.im.messageviewprovider.PhotoViewRightProvider;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.im.messageviewprovider.TextViewRightProvider;
import com.garbenor.im.messageviewprovider.VideoViewLeftProvider;
import com.garbenor.im.messageviewprovider.VideoViewRightProvider;
import com.garbenor.im.messageviewprovider.VoiceViewLeftProvider;
import com.garbenor.im.messageviewprovider.VoiceViewRightProvider;
import com.garbenor.utils.StringUitls;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A conversation: its saved history and the messages that arrive while it is open, each drawn by
 * the first view provider that takes it. The conversation is the "id" extra, its title the "name".
 */
public abstract class ChatActivity extends GCBaseActivity implements IMMessageViewProvider.OnViewClickListener {

	/**
	 * Images of the channels' HTML cards, by URL.
	 */
	public Map<String, SoftReference<Drawable>> urlToDrawable = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * Conversation id from the "id" extra; it is compared case-insensitively with received
	 * messages and exactly with sent ones.
	 */
	protected String mId;
	protected String mName;
	protected ListView mListView;
	/**
	 * Created with the activity so onCreate can fill its providers before the adapter is set on
	 * the list.
	 */
	protected ChatAdapter mAdapter = new ChatAdapter();
	/**
	 * The message being forwarded, while RecentUserActivity picks where to.
	 */
	private XMessage mIntransitMessage;
	/**
	 * Request code of the RecentUserActivity pick, matched in onActivityResult.
	 */
	private static final int REQUESTCODE_FORWARD = 104;
	/**
	 * The photos that this chat showed large: only their forward is this chat's to send.
	 */
	private List<String> mShownPhotoPaths = new ArrayList<String>();
	/**
	 * The conversation on screen, whose messages post no status-bar notification.
	 */
	public static String sOpenChatId;

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// Read here, in the attribute hook, so the title can be set from the name before the
		// screen is built.
		mId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		ba.mTitleText = mName;
		ba.mAddBackButton = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Provider order is priority: getItemViewType picks the first provider whose acceptHandle
		// takes a message, so one listed earlier wins over later ones for the same message. All
		// are added before setAdapter, because ListView reads getViewTypeCount when the adapter is
		// set and sizes its view recycling by it.
		mAdapter.mProviders.add(new TextViewLeftProvider(this));
		mAdapter.mProviders.add(new TextViewRightProvider(this));
		mAdapter.mProviders.add(new PhotoViewLeftProvider(this));
		mAdapter.mProviders.add(new PhotoViewRightProvider(this));
		mAdapter.mProviders.add(new VoiceViewLeftProvider(this));
		mAdapter.mProviders.add(new VoiceViewRightProvider(this));
		mAdapter.mProviders.add(new FileViewLeftProvider(this));
		mAdapter.mProviders.add(new FileViewRightProvider(this));
		mAdapter.mProviders.add(new VideoViewLeftProvider(this));
		mAdapter.mProviders.add(new VideoViewRightProvider(this));
		mAdapter.mProviders.add(new BizViewProvider(this, this));
		mAdapter.mProviders.add(new InfoViewLeftProvider(this, this));
		mAdapter.mProviders.add(new InfoViewRightProvider(this, this));
		mListView = (ListView) findViewById(R.id.lv);
		mListView.setAdapter(mAdapter);
		// Every listener goes through the base class, which removes them all in onDestroy.
		addAndManageEventListener(EventCode.IM_ReceiveMessage);
		addAndManageEventListener(EventCode.IM_SendMessage);
		addAndManageEventListener(EventCode.INTRANSIT_FROMSINGLE);
		addAndManageEventListener(EventCode.INTRANSIT_FROMGROUP);
		for (int code : new int[]{EventCode.DownloadChatFile, EventCode.DownloadChatFilePerChanged, EventCode.VoicePlayStarted,
				EventCode.VoicePlayCompletioned, EventCode.VoicePlayStoped, EventCode.VoicePlayErrored,
				EventCode.LARGE_INTRANSIT_FROMSINGLE, EventCode.LARGE_INTRANSIT_FROMGROUP}) {
			addAndManageEventListener(code);
		}
		// History loads after the listeners are in place, and the unread count is cleared because
		// the conversation is now on screen.
		loadHistory();
		RecentChatManager.getInstance().clearUnreadCount(mId);
		ChatBackgroundProvider.setBackground(mListView);
		onInit();
	}

	/**
	 * Called at the end of onCreate, once the list shows the saved conversation.
	 */
	protected void onInit() {
	}

	/**
	 * The whole saved conversation, oldest first.
	 */
	protected void loadHistory() {
		// The count is read first; a null or zero count skips the read and leaves the list empty.
		Integer count = (Integer) mEventManager.runEvent(EventCode.DB_ReadMessageCount, mId).getReturnParamAtIndex(0);
		if (count != null && count > 0) {
			DBReadMessageParam param = new DBReadMessageParam(mId, getFromType(), count - 1, count);
			mEventManager.runEvent(EventCode.DB_ReadMessage, param);
			// Each loaded message is tagged with this conversation's id as its other side.
			for (XMessage m : param.mMessages) {
				m.setOtherSideId(mId);
			}
			mAdapter.replaceAll(param.mMessages);
			// Scrolls to the last row, the newest message.
			mListView.setSelection(mAdapter.getCount() - 1);
		}
	}

	protected abstract int getFromType();

	/**
	 * Appends one message and scrolls to it; used for messages received while the chat is open.
	 */
	protected void addMessage(XMessage msg) {
		mAdapter.addItem(msg);
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.IM_ReceiveMessage) {
			XMessage msg = (XMessage) event.getParamAtIndex(0);
			// Messages for other conversations are ignored here; one for this conversation is
			// shown and its unread count cleared at once, so it never counts as unread while the
			// chat is open.
			if (mId.equalsIgnoreCase(msg.getOtherSideId())) {
				addMessage(msg);
				RecentChatManager.getInstance().clearUnreadCount(mId);
			}
		} else if (code == EventCode.IM_SendMessage) {
			// A failed send only flags the message; the refresh at the end of this branch redraws
			// it in its failed state.
			if (!event.isSuccess()) {
				((XMessage) event.getParamAtIndex(0)).setSendState(XMessage.SENDSTATE_FAIL);
			}
			// a chat started here (from a card, the organisation) carries the name it was opened with
			if (mId.equals(((XMessage) event.getParamAtIndex(0)).getOtherSideId()) && !TextUtils.isEmpty(mName)) {
				RecentChatManager.getInstance().changeName(mId, mName);
			}
			mAdapter.notifyDataSetChanged();
		} else if (code == EventCode.LARGE_INTRANSIT_FROMSINGLE && mShownPhotoPaths.contains(event.getParamAtIndex(2))) {
			// a photo of this chat, shown large, forwarded to the user chosen in RecentUserActivity
			SingleChatActivity.launchIntransit(this, (String) event.getParamAtIndex(0), (String) event.getParamAtIndex(1),
					(String) event.getParamAtIndex(2), 3, true, null, null, null, null, null, null, null, null, null, true);
		} else if (code == EventCode.LARGE_INTRANSIT_FROMGROUP && mShownPhotoPaths.contains(event.getParamAtIndex(2))) {
			// the same, to the group chosen there
			GroupChatActivity.launchIntransit(this, (String) event.getParamAtIndex(0), (String) event.getParamAtIndex(1),
					(String) event.getParamAtIndex(2), 3, true, null, null, null, null, null, null, null, null, null);
		} else if ((code == EventCode.INTRANSIT_FROMSINGLE || code == EventCode.INTRANSIT_FROMGROUP) && mIntransitMessage != null) {
			// Acts only when this screen started the forward, that is when mIntransitMessage is
			// set; clearing it afterwards keeps a later INTRANSIT event from sending it again.
			// Param 0 is the chosen id, param 1 its name.
			forward(mIntransitMessage, code == EventCode.INTRANSIT_FROMGROUP, (String) event.getParamAtIndex(0), (String) event.getParamAtIndex(1));
			mIntransitMessage = null;
		} else if (code == EventCode.START_WEBVIEW) {
			WebViewActivity.launch(this, (String) event.getParamAtIndex(0), (String) event.getParamAtIndex(1));
		} else if (code == EventCode.DownloadChatFile && !event.isSuccess()) {
			// A successful DownloadChatFile does not enter this branch and falls to the refresh
			// below.
			mToastManager.show(R.string.file_fail);
		} else {
			// Download progress, voice play state and the other registered events only redraw the
			// rows.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a pick backed out of forwards nothing, now or later
		if (requestCode == REQUESTCODE_FORWARD && resultCode != RESULT_OK) {
			mIntransitMessage = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set while in the foreground and cleared in onPause, so a chat paused behind another
		// screen no longer holds back notifications.
		sOpenChatId = mId;
	}

	@Override
	protected void onPause() {
		super.onPause();
		sOpenChatId = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any voice playback so it does not outlast the screen.
		VoicePlayProcessor.getInstance().stop();
	}

	/**
	 * A tap on a voice plays it; a received video or file is downloaded by a tap (a file's button)
	 * and opened once it is here; a channel's or an information card opens its link.
	 */
	@Override
	public void onViewClicked(XMessage message, int viewId) {
		// Types 7 to 9 open their link from any tapped view, passing ext string 0 and ext string 2
		// at 0 in the same order as the head item's title and URL below.
		if (message.getType() >= 7 && message.getType() <= 9) {
			mEventManager.pushEvent(EventCode.START_WEBVIEW, ((GCMessage) message).getExtString(0), ((GCMessage) message).getExtString2(0));
		} else if (viewId == R.id.ll_head) {
			// The head of a composite card: ext string 0 is turned back into a CompositeMsgItem,
			// and its first item gives the title and link.
			CompositeMsgItem head = ((CompositeMsgItem) StringUitls.getObjectFromString(((GCMessage) message).getExtString(0))).getCompositeMsgItems().get(0);
			mEventManager.pushEvent(EventCode.START_WEBVIEW, head.getTitle(), head.getUrl());
		} else if (viewId == R.id.viewContent && message.getType() == 15) {
			NetAppWebViewActivity.launch(this, ((GCMessage) message).getExtString(0), ((GCMessage) message).getExtString2(0));
		} else if (viewId == R.id.viewContent && message.getType() == 3) {
			// every photo of this conversation, shown large from the one tapped
			DBReadMessageParam param = new DBReadMessageParam(mId, getFromType(), 0, 0);
			mEventManager.runEvent(EventCode.DB_ReadPhotosMessage, param);
			ArrayList<String> urls = new ArrayList<String>(), paths = new ArrayList<String>();
			int position = 0;
			for (XMessage m : param.mMessages) {
				// position becomes the index of the tapped message among the photos, e.g. the
				// third photo read gives 2; if the tapped id is not among them it stays 0.
				position = m.getId().equals(message.getId()) ? urls.size() : position;
				urls.add(GCApplication.getDownloadFileUrl(m.getFileName()));
				paths.add(m.getFilePath());
			}
			// Replaced on every opening, so only the latest set of large photos can be forwarded
			// from this screen.
			mShownPhotoPaths = paths;
			ShowChatPhotosActivity.launch(this, position, urls.size(), urls, paths);
		} else if (viewId == R.id.viewContent && message.getType() == 2) {
			VoicePlayProcessor.getInstance().play(message);
		} else if ((viewId == R.id.btn || viewId == R.id.viewContent) && (message.getType() == 4 || message.getType() == 5)) {
			// A file or video already on the device opens; a missing one is downloaded only if it
			// was received, and the refresh lets the row show the download; a missing one sent
			// from here does nothing.
			if (message.isFileExists()) {
				openFile(message.getFilePath(), null);
			} else if (!message.isFromSelf()) {
				PhotoMessageDownloadProcessor.getInstance().requestDownload(message, false);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * A long press on a message offers copy (a text), forward (a text, voice, photo or card) and
	 * delete.
	 */
	@Override
	public boolean onViewLongClicked(final XMessage message, int viewId) {
		// Returning false leaves the avatar's long press unhandled here.
		if (viewId == R.id.ivAvatar) {
			return false;
		}
		int type = message.getType();
		// Voice and photo forward their local file, so they are offered only when it exists; text,
		// the 7 to 9 cards and type 15 always are.
		boolean forwardable = type == 1 || ((type == 2 || type == 3) && message.isFileExists()) || (type >= 7 && type <= 9) || type == 15;
		// Holds the string ids in menu order so the dialog's index maps back to an action: a text
		// gives copy, forward, delete, so which 1 is forward; a photo without its file gives only
		// delete at 0.
		final List<Integer> items = new ArrayList<Integer>();
		if (type == 1) {
			items.add(R.string.copy_message);
		}
		if (forwardable) {
			items.add(R.string.intransit_message);
		}
		items.add(R.string.deletemessage);
		String[] texts = new String[items.size()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = getString(items.get(i));
		}
		new AlertDialog.Builder(this).setItems(texts, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int item = items.get(which);
				if (item == R.string.copy_message) {
					((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, message.getContent()));
				} else if (item == R.string.intransit_message) {
					// The message waits here until the pick comes back as an INTRANSIT event, or
					// is dropped in onActivityResult if the pick is backed out of.
					mIntransitMessage = message;
					SharedPreferenceManager.getSharedPreferences(ChatActivity.this).edit().putString("intransit", "intransit").commit();
					startActivityForResult(new Intent(ChatActivity.this, RecentUserActivity.class).putExtra("isintransit", true), REQUESTCODE_FORWARD);
				} else {
					// Removed from the list first, then from the database.
					mAdapter.removeItem(message);
					mEventManager.runEvent(EventCode.DB_DeleteMessage, message);
				}
			}
		}).show();
		return true;
	}

	/**
	 * Sends the message again to the user or group chosen in RecentUserActivity, from its chat.
	 */
	private void forward(XMessage m, boolean group, String id, String name) {
		GCMessage msg = (GCMessage) m;
		// Voice and photo forward their local file path, the other types their content; the ext
		// strings are carried over unchanged.
		String content = m.getType() == 2 || m.getType() == 3 ? m.getFilePath() : m.getContent();
		if (group) {
			GroupChatActivity.launchIntransit(this, id, name, content, m.getType(), true, msg.getExtString(0), msg.getExtString(1),
					msg.getExtString2(0), msg.getExtString2(1), msg.getExtString(2), msg.getExtString(3), null, msg.getExtString(4), null);
		} else {
			SingleChatActivity.launchIntransit(this, id, name, content, m.getType(), true, msg.getExtString(0), msg.getExtString(1),
					msg.getExtString2(0), msg.getExtString2(1), msg.getExtString(2), msg.getExtString(3), null, msg.getExtString(4), null, true);
		}
	}

	/**
	 * The messages, each drawn by the first provider whose acceptHandle takes it.
	 */
	protected static class ChatAdapter extends SetBaseAdapter<XMessage> {

		public final List<IMMessageViewProvider> mProviders = new ArrayList<IMMessageViewProvider>();

		@Override
		public int getViewTypeCount() {
			// One view type per provider, which is why all providers must be in place before the
			// adapter is set.
			return mProviders.size();
		}

		@Override
		public int getItemViewType(int position) {
			XMessage msg = getItem(position);
			for (int i = 0; i < mProviders.size(); i++) {
				if (mProviders.get(i).acceptHandle(msg)) {
					return i;
				}
			}
			// No provider takes the message: ListView does not recycle this type, and getView
			// draws an empty View for it.
			return IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (type == IGNORE_ITEM_VIEW_TYPE) {
				return new View(parent.getContext());
			}
			// ListView passes only a convertView of the same type, so any recycled view came from
			// this same provider.
			return mProviders.get(type).getView(getItem(position), convertView, parent);
		}
	}

	/**
	 * What a chat screen's subclass sets up about its chat.
	 */
	public static class ChatAttribute {
	}
}
