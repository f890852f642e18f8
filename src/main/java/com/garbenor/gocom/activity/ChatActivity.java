package com.garbenor.gocom.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.parampool.DBReadMessageParam;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.im.messageviewprovider.TextViewRightProvider;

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

	protected String mId;
	protected String mName;
	protected ListView mListView;
	protected ChatAdapter mAdapter = new ChatAdapter();

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		mId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		ba.mTitleText = mName;
		ba.mAddBackButton = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter.mProviders.add(new TextViewLeftProvider(this));
		mAdapter.mProviders.add(new TextViewRightProvider(this));
		mListView = (ListView) findViewById(R.id.lv);
		mListView.setAdapter(mAdapter);
		addAndManageEventListener(EventCode.IM_ReceiveMessage);
		addAndManageEventListener(EventCode.IM_SendMessage);
		loadHistory();
		RecentChatManager.getInstance().clearUnreadCount(mId);
	}

	/**
	 * The whole saved conversation, oldest first.
	 */
	protected void loadHistory() {
		Integer count = (Integer) mEventManager.runEvent(EventCode.DB_ReadMessageCount, mId).getReturnParamAtIndex(0);
		if (count != null && count > 0) {
			DBReadMessageParam param = new DBReadMessageParam(mId, getFromType(), count - 1, count);
			mEventManager.runEvent(EventCode.DB_ReadMessage, param);
			for (XMessage m : param.mMessages) {
				m.setOtherSideId(mId);
			}
			mAdapter.replaceAll(param.mMessages);
			mListView.setSelection(mAdapter.getCount() - 1);
		}
	}

	protected abstract int getFromType();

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
			if (mId.equalsIgnoreCase(msg.getOtherSideId())) {
				addMessage(msg);
				RecentChatManager.getInstance().clearUnreadCount(mId);
			}
		} else if (code == EventCode.IM_SendMessage) {
			if (!event.isSuccess()) {
				((XMessage) event.getParamAtIndex(0)).setSendState(XMessage.SENDSTATE_FAIL);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onViewClicked(XMessage message, int viewId) {
	}

	@Override
	public boolean onViewLongClicked(XMessage message, int viewId) {
		return false;
	}

	/**
	 * The messages, each drawn by the first provider whose acceptHandle takes it.
	 */
	protected static class ChatAdapter extends SetBaseAdapter<XMessage> {

		public final List<IMMessageViewProvider> mProviders = new ArrayList<IMMessageViewProvider>();

		@Override
		public int getViewTypeCount() {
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
			return IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (type == IGNORE_ITEM_VIEW_TYPE) {
				return new View(parent.getContext());
			}
			return mProviders.get(type).getView(getItem(position), convertView, parent);
		}
	}

	/**
	 * What a chat screen's subclass sets up about its chat.
	 */
	public static class ChatAttribute {
	}
}
