/*
 * Shows a feed of moments with their comments and praises, either for the local user or, when
 * opened from GroupChatActivity, for one group. The shared param mp drives the loading. onCreate
 * reads moments from the local database, and the first read result triggers onRefresh, which asks
 * the IM layer for moments. The IM result then either reloads the list from the database (refresh)
 * or appends older rows (load), and replaces any rows whose comments or praises changed. Two maps
 * index the adapter's own row objects by id and by UUID, so events from sending, deleting and
 * commenting can find and update a row in place. The largest and smallest moment ids are kept per
 * user in SharedPreferences.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.adapter.MomentsAdapter;
import com.garbenor.gocom.im.GCMoments;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.GComment;
import com.garbenor.gocom.im.MomentsManager;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.parampool.DBReadMomentsParam;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.XComment;
import com.garbenor.utils.ImageResizer;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;
import com.garbenor.view.GCmomentChatEditView;
import com.garbenor.view.MomentsPullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as the listener for adapter child clicks and long clicks, pull-to-refresh and load-more,
 * the comment editor, and the delete-confirmation dialog buttons.
 */
public class MomentActivity extends GCBaseActivity implements MomentsAdapter.OnChildViewClickListener,
		MomentsAdapter.OnChildViewLongClickListener, MomentsPullToRefreshListView.RefreshListener,
		MomentsPullToRefreshListView.LoadListener, GCmomentChatEditView.OnEditListener, DialogInterface.OnClickListener {
	/**
	 * Holds the rows. Both maps must point at the very objects stored here, because rows are
	 * located with indexOf on those objects.
	 */
	private MomentsAdapter mAdapter;
	/**
	 * Carries the database offset (mLastPosition), the read buffer (mMoments), the page size
	 * (mReadCount) and the group filter. It is passed with every read and fetch, and its identity
	 * tells this screen's results apart from other feeds'.
	 */
	private DBReadMomentsParam mp = new DBReadMomentsParam(GCApplication.getLocalUser());
	/**
	 * Set by a long click on moment text so that the next context menu offers only copy; cleared
	 * as soon as that menu is built.
	 */
	private boolean ifonlyshowwcopy;
	/**
	 * Maps a moment id to the adapter's own object. Every add, remove and replace in the adapter
	 * updates this map and the UUID map together.
	 */
	private LinkedHashMap<String, GCMoments> mMapIdToMomentList = new LinkedHashMap<String, GCMoments>();
	/**
	 * Maps a UUID to the adapter's object, so a row can be found while its id is empty, as in the
	 * local delete of an unsent moment, which passes an empty id and the UUID.
	 */
	private LinkedHashMap<String, GCMoments> mMapUUIdToMomentList = new LinkedHashMap<String, GCMoments>();
	private LayoutInflater inflater;
	private GCmomentChatEditView gcmomentChatEditView;
	protected MomentsPullToRefreshListView mListView;
	/**
	 * Draft comment built by a click on comment or reply; onSendComment fills its content and
	 * publishes it, so a click must come first.
	 */
	private GComment mGcomment;
	/**
	 * Comment chosen by a long click, deleted if the delete menu item is picked.
	 */
	private GComment mMenuComment;
	private View headerView;
	protected TextView tv_local_name;
	private ImageView iv_headGround = null;
	private ImageView iv_local_head = null;
	private ImageView iv_replay_head = null;
	protected TextView tv_replay_content;
	protected TextView tvAccept;
	/**
	 * Moment chosen by the delete button. The dialog's positive button reads it at click time.
	 */
	private GCMoments mMomentToDelete;
	/**
	 * Menu item ids compared in onContextItemSelected; they only need to differ from each other.
	 */
	private static final int MENUID_DELETE_COMMENT = 1;
	private static final int MENUID_COPY = 2;
	/**
	 * Text of the moment last long-clicked, put on the clipboard by the copy item.
	 */
	private String copyContent = "";
	private SharedPreferences sp;
	/**
	 * Static reference to the most recently created instance.
	 */
	public static Activity momentActivity;
	private LinearLayout ll_tip_newComment;
	private LinearLayout ll_sending_moment;
	private GoComVCard ownGoComVCard = null;
	/**
	 * Non-null when this screen runs inside MainActivity's tabs. In that case back actions switch
	 * tabs instead of finishing.
	 */
	private MainActivity parent;// tabhost的父Activity
	private String groupIdString;
	
	/**
	 * 采用id作为偏移的起点， 获取local最大的朋友圈id
	 */
	private int maxMomentId;
	/**
	 * 采用id作为偏移的起点， 获取local最小的朋友圈id
	 */
	private int minMomentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getParent returns null when the activity was started on its own, which makes the cast
		// yield null and selects standalone back behaviour.
		parent = (MainActivity) getParent();
		momentActivity = this;
		headerView = LayoutInflater.from(MomentActivity.this).inflate(
			R.layout.activity_momentheader, null);
		sp = XApplication.getApplication().getSharedPreferences(SharedPreferenceManager.SP_APP,
				Activity.MODE_PRIVATE);
		// Group mode is on only when the caller recorded in the "classname" extra is
		// GroupChatActivity; the group id then comes from "mgid". Any other caller, or no extra,
		// gives the personal feed.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("classname"))) {
            if(getIntent().getStringExtra("classname").equals(GroupChatActivity.class.getName())) {
            		mp.isFromGroup = true;
                mp.groupId = getIntent().getStringExtra("mgid");
            } else {
            		mp.isFromGroup=false;
            }
        } else {
        		mp.isFromGroup=false;
        }
		mListView = (MomentsPullToRefreshListView) findViewById(R.id.lv);
		tv_local_name = (TextView) headerView
				.findViewById(R.id.tv_local_name);
		iv_local_head = (ImageView) headerView
				.findViewById(R.id.iv_local_head);
		iv_headGround = (ImageView) headerView
				.findViewById(R.id.iv_header_background);
		ll_tip_newComment = (LinearLayout) headerView.findViewById(R.id.ll_tip_newComment);
		ll_sending_moment = (LinearLayout) headerView.findViewById(R.id.ll_sending_moment);
		tv_replay_content = (TextView) headerView.findViewById(R.id.tv_replay_content);
		iv_replay_head = (ImageView) headerView.findViewById(R.id.iv_replay_head);
		// Called after the banner views above are looked up, since it sets their visibility and
		// content.
		initHeader();
		ll_tip_newComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MomentReplayActivity.launch(MomentActivity.this);
				ll_tip_newComment.setVisibility(View.GONE);
			}
		});

		// The vcard field is only set by the IM_LoadVCard event handler, so without a vcard the
		// stored true name is shown, defaulting to an empty string.
		if (ownGoComVCard != null) 
			tv_local_name.setText(ownGoComVCard.mUsername);
		else 
			tv_local_name.setText(sp.getString(SharedPreferenceManager.KEY_TRUENAME, ""));
		iv_local_head
				.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(
						GCApplication.getLocalUser(), true));

		// The background is decoded at screen width, with its height scaled by the resource's
		// aspect ratio: a 1080x540 resource on a 720-pixel-wide screen is requested at 720 x
		// 720*540/1080 = 360.
		BitmapFactory.Options options = ImageResizer.getOptionsFromResource(getResources(),
				R.drawable.workcirecle_header_bg);
		iv_headGround.setImageBitmap(ImageResizer.decodeSampledBitmapFromResource(
				getResources(), R.drawable.workcirecle_header_bg,
				XApplication.getScreenWidth(),
				XApplication.getScreenWidth() * options.outHeight
						/ options.outWidth));
		// The view is sized to screen width by width*406/720 with integer division: a
		// 1080-pixel-wide screen gives 1080*406/720 = 609.
		iv_headGround.setLayoutParams(new RelativeLayout.LayoutParams(
				XApplication.getScreenWidth(),
				XApplication.getScreenWidth() * 406 / 720));
		mListView.setDivider(null);
		// Setting even a null click listener marks the header clickable, so taps on it are
		// consumed by the header.
		headerView.setOnClickListener(null);
		// The header is added before setAdapter below; older Android versions reject addHeaderView
		// after an adapter is set.
		mListView.addHeaderView(headerView);
		mAdapter = new MomentsAdapter(this);
		mAdapter.setOnChildViewClickListener(this);
		mAdapter.setOnChildViewLongClickListener(this);
		
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		addImageButtonInTitleRight(R.drawable.btn_lssue_selector);
		// The database read fills this list and the result handler reads it back from mp, so it
		// must exist before the first push.
		mp.mMoments = new ArrayList<GCMoments>();
		
		mEventManager.pushEvent(EventCode.DB_MomentsTableCheck, "uuid");
		// The true flag marks this as the first read; its result handler then calls onRefresh to
		// fetch from the network.
		mEventManager.pushEvent(EventCode.DB_ReadMoments, mp, true);

		// Clears this user's new-moment dot flag, since the feed is now being viewed.
		SharedPreferenceManager.putSPValue(GCApplication.getLocalUser() + SharedPreferenceManager.KEY_MOMENT_DOT,
				false);
		mEventManager.pushEvent(EventCode.ClearUnreadNewMonentDot);
		// The first read above refreshes: a second refresh from onResume would reload the list twice.
		MainActivity.HOME_NEW = 0;

		// Each code registered here is handled in onEventRunEnd; a code not registered never
		// reaches that method.
		addAndManageEventListener(EventCode.DB_ReadWhitelistValidate);
		addAndManageEventListener(EventCode.IM_LoadVCard);
		addAndManageEventListener(EventCode.DB_ReadMoments);
		addAndManageEventListener(EventCode.IM_GetMoments);
		addAndManageEventListener(EventCode.IM_GetMomentsEnd);
		addAndManageEventListener(EventCode.IM_GetMonentsMsg_DOWN);
		addAndManageEventListener(EventCode.DB_DeleteMoments);
		addAndManageEventListener(EventCode.DB_SaveComments);
		addAndManageEventListener(EventCode.DB_DeleteComments);
		addAndManageEventListener(EventCode.IM_PublishComment);
		addAndManageEventListener(EventCode.IM_Praise);
		addAndManageEventListener(EventCode.IM_DeleteComment);
		addAndManageEventListener(EventCode.IM_DeleteMoment);
		addAndManageEventListener(EventCode.Comments_Changed);
		addAndManageEventListener(EventCode.ISSUE_SUCEED);
		addAndManageEventListener(EventCode.START_ISSUE_MOMENT);
		addAndManageEventListener(EventCode.Moment_SendStart);
		addAndManageEventListener(EventCode.GC_UploadAvatar, true);
		addAndManageEventListener(EventCode.GC_DownloadAvatar);
		
	}
	/**
	 * Shows the new-comment banner when unread comments exist: the avatar of the first unread
	 * comment and the total count, so 3 unread gives "3" followed by the localised text. Runs
	 * again on Comments_Changed.
	 */
	private void initHeader() {
		if (MomentsManager.getInstance().getUnreadCommentsTotalCount() > 0) {
			XComment xc = MomentsManager.getInstance().getUnreadComments().get(0);
			ll_tip_newComment.setVisibility(View.VISIBLE);
			iv_replay_head.setImageBitmap(	GCUserBaseInfoProvider.getInstance().loadAvatar(
					xc.getFrom_userid(), true));
			tv_replay_content.setText(MomentsManager.getInstance().getUnreadCommentsTotalCount() + getString(R.string.moments_new_comment));
		} else {
			ll_tip_newComment.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 刷新下拉时,清空列表,数据和偏移量（此操作不清数据库的moments数据）
	 */
	private void initData() {
		// The maps, the adapter and the offset are reset together, so no index points at a removed
		// row and the next read starts again from the newest stored moment.
		mMapIdToMomentList.clear();
		mMapUUIdToMomentList.clear();
		mAdapter.clear();
		mp.mLastPosition = 0;
		// The read buffer is reused, so it is emptied here; otherwise old rows would be appended a
		// second time.
		if (mp.mMoments == null) {
			mp.mMoments = new ArrayList<GCMoments>();
		} else {
			mp.mMoments.clear();
		}
		// The false flag keeps the result handler from calling onRefresh again. That call would
		// fetch, end in initData, and read again without end.
		mEventManager.pushEvent(EventCode.DB_ReadMoments, mp, false);
		// The refresh indicator is closed as soon as the reread is queued, not when it finishes.
		mListView.onRefreshFinish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another screen sets HOME_NEW to 1 to ask for one refresh. It is reset first so the
		// refresh runs once.
		if(MainActivity.HOME_NEW == 1) {
			MainActivity.HOME_NEW = 0;
			onRefresh();
		}
		// The title back button is shown only when no tab host is present.
		if(parent == null) {
			this.mButtonBack.setVisibility(View.VISIBLE);
		} else {
			this.mButtonBack.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Inside the tab host, back goes to tab 2 with view state 0 instead of finishing this
		// screen.
		if(parent == null) {
			super.onBackPressed();
		} else {
			parent.getTabHost().setCurrentTab(2);
			parent.setViewState(0);
		}
	}
	
	@Override
	public boolean onSendCheck() {
		return true;
	}

	@Override
	public void onSendVoice(String strPathName) {

	}

	@Override
	public void onSendPlugin(int viewId) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change closes the comment editor and keyboard. The draft in mGcomment
		// stays until the next click replaces it.
		if (gcmomentChatEditView != null) {
			gcmomentChatEditView.hideAllPullUpView(true);
			gcmomentChatEditView.hideInputMethod();
			gcmomentChatEditView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onRefresh() {
		// When connected, it clears the unread dot and fetches with orientation "0", sending the
		// sent moments by other users from the top of the list plus mp, so the end event can be
		// matched. When offline, it closes the indicator and shows a toast.
		mListView.reset();
		if(GCApplication.isIMConnectionSuccess()){
			mEventManager.pushEvent(EventCode.ClearUnreadNewMonentDot);
			mEventManager.pushEvent(EventCode.IM_GetMoments, getTenFromList(0,
					mAdapter.getAllItem()), "0",mp.isFromGroup,mp.groupId,mp);
		} else {
			mListView.onRefreshFinish();
			ToastManager.getInstance(MomentActivity.this).show(R.string.toast_network_disconnect);
		}

	}

	@Override
	public void onLoad() {
		// Group mode is recomputed from the intent here, but groupId keeps the value set in
		// onCreate.
		if(!TextUtils.isEmpty(getIntent().getStringExtra(
                "classname"))) {
            if(getIntent()
                    .getStringExtra("classname")
                    .equals(GroupChatActivity.class.getName())) {
            	    mp.isFromGroup = true;
            } else {
            		mp.isFromGroup=false;
            }
        } else {
        		mp.isFromGroup=false;
        }
		// Orientation "1" sends the tail of the current list, the whole list or its last 10 rows,
		// so the server can page past the oldest shown moment.
		mEventManager.pushEvent(EventCode.IM_GetMoments, getTenFromList(1,
				mAdapter.getAllItem()), "1",mp.isFromGroup,mp.groupId,mp);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("");
		// The copy-only flag is used once. Every other context menu, opened only for the user's
		// own comments, offers delete.
		if (ifonlyshowwcopy) {
			menu.add(0, MENUID_COPY, 0, R.string.copy);
			ifonlyshowwcopy = false;
		} else {
			menu.add(0, MENUID_DELETE_COMMENT, 0, R.string.delete);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Delete sends the comment saved by the long click; copy uses the text saved by the
		// moment-text long click.
		if (id == MENUID_DELETE_COMMENT) {
			mEventManager.pushEvent(EventCode.IM_DeleteComment, mMenuComment);
		} else if (id == MENUID_COPY) {
			SystemUtils.copyToClipBoard(MomentActivity.this, copyContent);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onChildViewLongClicked(Object item, int viewId, View v) {
		// A long click on a comment opens the menu only when the local user wrote it. A long click
		// on moment text always opens the copy-only menu.
		if (viewId == R.id.layout_comment) {
			GComment comment = (GComment) item;
			mMenuComment = comment;
			if (comment.getFrom_userid().equals(GCApplication.getLocalUser())) {
				LinearLayout lv = (LinearLayout) v;
				registerForContextMenu(lv);
				openContextMenu(lv);
			}
		}else if (viewId == R.id.tvMomentsContent) {
			ifonlyshowwcopy = true;
			TextView tView = (TextView) v;
			registerForContextMenu(tView);
			openContextMenu(tView);
			// The text is stored after the menu opens, but before the user can pick an item, so
			// copy still sees it.
			copyContent = tView.getText().toString();
		}
	}
	

	/**
	 * Dialog id, created on the first delete request; 0 means none has been created yet. The
	 * Activity caches the dialog under this id, so later deletes reuse it.
	 */
	private int mDeleteMoment;
	@Override
	protected Dialog onCreateDialog(int id, Bundle args){
		Dialog dialog;
		// One dialog serves every delete, because the target moment is read from mMomentToDelete
		// only when the button is pressed.
		if(id == mDeleteMoment){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.confirm_delete)
					.setPositiveButton(R.string.delete, this)
					.setNegativeButton(R.string.cancel, this);
			dialog = builder.create();
		}else{
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A moment that was sent is deleted through IM. An unsent one is deleted only locally by
		// its UUID with an empty id, which sends the DB_DeleteMoments handler down its UUID
		// branch.
		if(which == DialogInterface.BUTTON_POSITIVE){
			if(mMomentToDelete.getSendSuccess()){
				mEventManager.pushEvent(EventCode.IM_DeleteMoment, mMomentToDelete);
			}else{
				mEventManager.runEvent(EventCode.DB_DeleteMoments,
						GCApplication.getLocalUser(), "", mMomentToDelete.getUUID());
			}
		}else{
			// Any button other than positive, such as cancel, dismisses the cached dialog.
			dismissDialog(mDeleteMoment);
		}
	}
	@Override
	public void onChildViewClicked(Object item, int viewId, View v) {
		GCMoments gcmoments = null;
		GComment gcomment = null;
		// The item is either a moment or a comment, and the other variable stays null. Delete,
		// comment and praise use the moment; reply and cancel-praise use the comment.
		if (item instanceof GCMoments) {
			gcmoments = (GCMoments) item;
		} else {
			gcomment = (GComment) item;
		}
		if (viewId == R.id.ll_delete) {
			mMomentToDelete = gcmoments;
			if(mDeleteMoment == 0){
				mDeleteMoment = generateDialogId();
			}
			showDialog(mDeleteMoment);
		} else if (viewId == R.id.ll_comment) {
			// The editor view is looked up once, on first use.
			if (gcmomentChatEditView == null) {
				gcmomentChatEditView = (GCmomentChatEditView) findViewById(R.id.gcmomentChatEditView);
			}
			gcmomentChatEditView.setVisibility(View.VISIBLE);
			gcmomentChatEditView.setInputEditHint("");
			gcmomentChatEditView.showInputMethod();
			gcmomentChatEditView.setOnEditListener(this);
			// Builds a top-level comment of type 1 on the moment, addressed to its author. The
			// moment id is parsed to int, so it must be numeric.
			mGcomment = new GComment(0);
			mGcomment.setFrom_userid(GCApplication.getLocalUser());
			mGcomment.setM_id(Integer.parseInt(gcmoments.getId()));
			mGcomment.setFrom_userid(GCApplication.getLocalUser());
			mGcomment.setFrom_username((String) SharedPreferenceManager
					.getSPValue(SharedPreferenceManager.KEY_TRUENAME, ""));
			mGcomment.setIsfromself(true);
			mGcomment.setIsReaded(true);
			mGcomment.setTo_userid(gcmoments.getUserId());
			mGcomment.setTo_username(gcmoments.getUserName());
			mGcomment.setM_rContent(gcmoments.getContent());
			mGcomment.setCommentType(1);

		} else if (viewId == R.id.ll_praise) {
			TextView tvPraise = (TextView) v.findViewById(R.id.tv_praise);
			// The praise button's current label picks the action: the praise text sends a praise
			// by the local user, and the cancel text deletes the clicked comment item.
			if (getResources().getString(R.string.primse).equals(
					tvPraise.getText().toString())) {
				if (gcmoments != null) {
					mEventManager.pushEvent(EventCode.IM_Praise,
							GCApplication.getLocalUser(), gcmoments.getId());
				}
			} else if (getResources().getString(R.string.cancel).equals(
					tvPraise.getText().toString())) {
				mEventManager.pushEvent(EventCode.IM_DeleteComment, gcomment);
			}
		} else if (viewId == R.id.layout_comment) {
			if (gcmomentChatEditView == null) {
				gcmomentChatEditView = (GCmomentChatEditView) findViewById(R.id.gcmomentChatEditView);
			}
			gcmomentChatEditView.setVisibility(View.VISIBLE);
			gcmomentChatEditView.showInputMethod();
			gcmomentChatEditView.setOnEditListener(this);
			// Builds a reply addressed to the clicked comment's author on the same moment. The
			// sender name defaults to the local user id if no true name is stored.
			mGcomment = new GComment(0);
			mGcomment.setFrom_userid(GCApplication.getLocalUser());
			mGcomment.setTo_userid(gcomment.getFrom_userid());
			mGcomment.setTo_username(gcomment.getFrom_username());
			mGcomment.setM_id(gcomment.getM_id());
			mGcomment.setIsfromself(true);
			mGcomment.setIsReaded(true);
			mGcomment.setFrom_username((String) SharedPreferenceManager
					.getSPValue(SharedPreferenceManager.KEY_TRUENAME, GCApplication.getLocalUser()));
			// Replying to one's own comment is stored as type 1 with no hint. Replying to someone
			// else is type 3, with a hint such as "reply" plus that person's name.
			if (GCApplication.getLocalUser().equals(gcomment.getFrom_userid())) {
				mGcomment.setCommentType(1);
			} else {
				mGcomment.setCommentType(3);
				gcmomentChatEditView.setInputEditHint(getString(R.string.comment_replay) + " "+gcomment.getFrom_username());
			}
		}
	}

	/**
	 * Closes the editor and keyboard, then publishes the draft built by the last comment or reply
	 * click with the typed text as its content.
	 */
	@Override
	public void onSendComment(CharSequence s) {
		if (gcmomentChatEditView != null) {
			gcmomentChatEditView.hideAllPullUpView(true);
			gcmomentChatEditView.hideInputMethod();
			gcmomentChatEditView.setVisibility(View.GONE);
		}
		mGcomment.setContent(String.valueOf(s));
		mEventManager.pushEvent(EventCode.IM_PublishComment, mGcomment);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// A feed takes only the reads and fetches that carry its own param: two feeds may be open.
		if (code == EventCode.IM_GetMomentsEnd && event.getParamAtIndex(3) == mp) {
			// Parameter layout: 0 is the orientation, 1 the new moments, 2 the moments that
			// changed, 3 the mp that started the fetch.
			String orientation = (String) event.getParamAtIndex(0);
			@SuppressWarnings("unchecked")
			List<GCMoments> newXMomentsL = (List<GCMoments>) event
					.getParamAtIndex(1);// 刷新的最新的朋友圈
			@SuppressWarnings("unchecked")
			List<GCMoments> oldXMomentsL = (List<GCMoments>) event
					.getParamAtIndex(2);// 更新的朋友圈（评论或许点赞数有变化）
			if ("0".equals(orientation)) {// 下拉刷新
				// A refresh with any new or changed moment rebuilds the whole list from the
				// database instead of merging. With neither, it only stops the indicator and, if
				// the list is empty, marks loading complete.
				if (newXMomentsL.size() > 0 || oldXMomentsL.size() > 0) {
					initData();
				} else {
					mListView.onRefreshFinish();
					if (mAdapter.getCount() == 0) {
						mListView.loadComplete();
					}
				}
			} else if ("1".equals(orientation)) {// LOAD
				// Older moments are appended and indexed, and the smallest id moves to the last
				// row: appending ids 40 down to 31 sets minMomentId to 31. An empty result marks
				// the end of loading.
				if (newXMomentsL.size() > 0) {

					mAdapter.addAll(newXMomentsL);
					addToMap(newXMomentsL);
					minMomentId = Integer.parseInt(newXMomentsL.get(
							newXMomentsL.size() - 1).getId());
				} else {
					mListView.loadComplete();
				}
				mListView.loadingFinish();
			}
			// Changed moments replace only rows already on screen; ones missing from the id map
			// are ignored.
			if (oldXMomentsL.size() > 0) {// 更新数据
				for (GCMoments gcNew : oldXMomentsL) {
					GCMoments gmOld = mMapIdToMomentList.get(gcNew.getId());
					if (gmOld != null) {
						// indexOf finds the row because the map and the adapter hold the same
						// object, so the maps take the new object too. replaceItem keeps the row at
						// its position.
						int location = mAdapter.getAllItem().indexOf(gmOld);
						mAdapter.replaceItem(location, gcNew);
						mMapIdToMomentList.put(gcNew.getId(), gcNew);
						mMapUUIdToMomentList.put(gcNew.getUUID(), gcNew);
					}
				}
			}
			// Persists any growth of the id range after either a refresh or a load.
			saveMaxMinId();
		} else if (code == EventCode.DB_ReadMoments && event.getParamAtIndex(0) == mp) {
			// The identity test above already proved this is the same object. Taking it keeps the
			// offset and buffer the read updated.
			mp = (DBReadMomentsParam) event.getParamAtIndex(0);// 直接拿mp过来，因为mp里存有数据库数据偏移量的工作

			Boolean isFirstRead  = (Boolean) event.getParamAtIndex(1);// 是否是初次读取，初次读取后需要更新一次数据
			
			List<GCMoments> newXMomentsL = mp.mMoments;
			// The offset advances by the rows read, so 0 plus 10 rows gives 10 and the next read
			// starts after them. The first row is taken as the largest id and the last as the
			// smallest.
			if (newXMomentsL.size() > 0) {
				mp.mLastPosition += newXMomentsL.size();
				maxMomentId = Integer.parseInt(newXMomentsL.get(0).getId());
				minMomentId = Integer.parseInt(newXMomentsL.get(
						newXMomentsL.size() - 1).getId());
				// The id range is stored only while maxMomentId is below 2147483547.
				if(maxMomentId < 2147483547){
					saveMaxMinId();
				}
				
				mAdapter.addAll(newXMomentsL);
				addToMap(newXMomentsL);
			}
			// Only the first read, from onCreate, goes on to a network refresh; rereads from
			// initData pass false.
			if(isFirstRead){
				onRefresh();
			}
			// Fewer rows than the page size means the database is exhausted; with a page size of
			// 10, reading 7 rows marks loading complete.
			if (newXMomentsL.size() < mp.mReadCount) {
				mListView.loadComplete();
			}
			
		} else if (code == EventCode.DB_DeleteMoments) {
			// Parameter 1 is the moment id and parameter 2 its UUID. A non-empty id is looked up
			// in the id map; otherwise the UUID is used. Both maps lose the entry together with
			// the row.
			String momentId = (String) event.getParamAtIndex(1);
			String momentUUId = (String) event.getParamAtIndex(2);
			if(!TextUtils.isEmpty(momentId)){
				if(mMapIdToMomentList.get(momentId)!=null){
					mAdapter.removeItem(mMapIdToMomentList.get(momentId));
					mMapUUIdToMomentList.remove(mMapIdToMomentList.get(momentId).getUUID());
					mMapIdToMomentList.remove(momentId);
				}
			} else {
				if(mMapUUIdToMomentList.get(momentUUId)!=null){
					mAdapter.removeItem(mMapUUIdToMomentList.get(momentUUId));
					mMapIdToMomentList.remove(mMapUUIdToMomentList.get(momentUUId).getId());
					mMapUUIdToMomentList.remove(momentUUId);
				}
				
			}
		} else if (code == EventCode.DB_SaveComments) {
			// Parameter 1 is the moment's new timestamp, applied only when positive. The comment
			// is added unless one with the same id is already attached. The moment is saved to the
			// database and its row redrawn.
			GComment gcNew = (GComment) event.getParamAtIndex(0);
			Long momentTimeStemp = (Long) event.getParamAtIndex(1);
			GCMoments gmOld = mMapIdToMomentList.get("" + gcNew.getM_id());
			if (gmOld != null) {
				int location = mAdapter.getAllItem().indexOf(gmOld);
				if(momentTimeStemp > 0){
					gmOld.setTimestemp(momentTimeStemp);
				}
				if(gmOld.getCommentById(gcNew.getId()) == null){
					gmOld.addComment(gcNew);
				}
				mEventManager.pushEvent(EventCode.DB_SaveMoments, gmOld);
				mAdapter.replaceItem(location, gmOld);

			}
		} else if (code == EventCode.DB_DeleteComments) {
			// Parameters are the comment id, the moment id and the timestamp. A non-numeric
			// comment id or a null timestamp throws, and the exception is printed so the handler
			// goes on.
			try {
				String ctsId = (String) event.getParamAtIndex(1);
				String mtsId = (String) event.getParamAtIndex(2);
				Long momentTimeStemp = (Long) event.getParamAtIndex(3);
				GCMoments gmOld = mMapIdToMomentList.get(mtsId);
				if (gmOld != null) {
					int location = mAdapter.getAllItem().indexOf(gmOld);
					if(momentTimeStemp > 0){
						gmOld.setTimestemp(momentTimeStemp);
					}
					gmOld.removeComment(gmOld.getCommentById(Integer
							.parseInt(ctsId)));
					mEventManager.pushEvent(EventCode.DB_SaveMoments, gmOld);
					mAdapter.replaceItem(location, gmOld);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (code == EventCode.Comments_Changed) {
			initHeader();
		} else if (code == EventCode.ISSUE_SUCEED) {
			// Swaps the shown placeholder for the confirmed moment, found by UUID or else by id.
			// The id map drops the old key and gains the new id. The UUID map keeps the old UUID
			// as its key.
			GCMoments gm = (GCMoments) event.getParamAtIndex(0);
			GCMoments gmOld = mMapUUIdToMomentList.get(gm.getUUID());
			if(gmOld == null){
				gmOld = mMapIdToMomentList.get(gm.getId());
			}
			if (gmOld != null) {
				int location = mAdapter.getAllItem().indexOf(gmOld);
				mAdapter.replaceItem(location, gm);
				mMapIdToMomentList.remove(gmOld.getId());
				mMapIdToMomentList.put(gm.getId(), gm);
				mMapUUIdToMomentList.put(gmOld.getUUID(), gm);
			}
			// In a group feed, a moment issued to this group is forwarded as
			// ISSUE_SUCEED_FROMGROUP.
			if (mp.isFromGroup && gm.getReceiverId().equals(mp.groupId)) {
				mEventManager.pushEvent(EventCode.ISSUE_SUCEED_FROMGROUP, gm);
			}
		} else if (code == EventCode.START_ISSUE_MOMENT) {

		} else if (code == EventCode.Moment_SendStart) {
			// A moment being sent appears at the top at once and is indexed under both keys, so
			// the later success or delete events can find it.
			GCMoments gm =  (GCMoments)event.getParamAtIndex(0);
			mAdapter.addItemToFirst(gm);
			mMapIdToMomentList.put(gm.getId(), gm);
			mMapUUIdToMomentList.put(gm.getUUID(), gm);
		} else if (code == EventCode.GC_UploadAvatar) {
			// After a successful upload, the header avatar is reloaded for the local user.
			if (event.isSuccess()) {
				iv_local_head
						.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(GCApplication.getLocalUser()));
			} 
		} else if (code == EventCode.IM_LoadVCard) {
			String user = (String) event.getParamAtIndex(0);
			// Only the local user's vcard, from a successful load, is kept.
			if (GCApplication.isLocalUser(user) && event.isSuccess()) {
				ownGoComVCard = (GoComVCard) event.getReturnParamAtIndex(0);
			}
		} else if (code == EventCode.GC_DownloadAvatar) {
			if(event.isSuccess()){
                String imUser = (String) event.getParamAtIndex(0);
                // Only a downloaded avatar of the local user changes the header.
                if(GCApplication.isLocalUser(imUser)){
                    iv_local_head.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(imUser));
                }
            }
		}
	}

	private void addToMap(List<GCMoments> newXMomentsL) {
		// Both maps get the same objects the adapter holds. An id or UUID seen again overwrites
		// the earlier entry.
		for (GCMoments gc : newXMomentsL) {
			mMapIdToMomentList.put(gc.getId(), gc);
			mMapUUIdToMomentList.put(gc.getUUID(), gc);
		}
	}

	// 比较最大， 最小的id值是否需要更新（前者较大，取之；后者较小，取之）
	private void saveMaxMinId(){
		// getSPValue returns an object, which is turned into text and parsed to int. Each stored
		// value defaults to the current field. The maximum is rewritten only when the current
		// value exceeds it, so stored 50 and current 57 writes 57. The minimum is rewritten only
		// when the current value is below it, so stored 20 and current 12 writes 12.
		int maxId = Integer.parseInt(SharedPreferenceManager.getSPValue(
				GCApplication.getLocalUser() + SharedPreferenceManager.KEY_MOMENT_MAXID, maxMomentId) + "");// 获取已保存的朋友圈最大id
		int minId = Integer.parseInt(SharedPreferenceManager.getSPValue(
				GCApplication.getLocalUser() + SharedPreferenceManager.KEY_MOMENT_MINID, minMomentId) + "");// 获取已保存的朋友圈最小id
		if(maxId < maxMomentId){
			SharedPreferenceManager.putSPValue(
					GCApplication.getLocalUser() + SharedPreferenceManager.KEY_MOMENT_MAXID, maxMomentId);
		}
		if(minId > minMomentId){
			SharedPreferenceManager.putSPValue(
					GCApplication.getLocalUser() + SharedPreferenceManager.KEY_MOMENT_MINID, minMomentId);
		}
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleText = getResources().getString(R.string.tab_moments);
	}

	@Override
	protected void onBackLongClick() {
		// Same tab switch as onBackPressed, with the view state set before the tab changes.
		if(parent != null) {
			parent.setViewState(0);
			parent.getTabHost().setCurrentTab(2);
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onBackClick() {
		// Same handling as a long click on back.
		if(parent != null) {
			parent.setViewState(0);
			parent.getTabHost().setCurrentTab(2);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {

		// commit writes synchronously, so the stored group markers are already written when the
		// issue screen is started below.
		SharedPreferences.Editor editor = SharedPreferenceManager.getSP().edit();

		// From a group, the issue screen gets the group's name and id both as stored range values
		// and as arguments. Otherwise the group marker is stored as an empty string.
		if (!TextUtils.isEmpty(getIntent().getStringExtra(
				"classname"))
				&& getIntent().getStringExtra("classname").equals(GroupChatActivity.class.getName())) {
			editor.putString(GCApplication.getLocalUser() + SharedPreferenceManager.IFFROMGROUP,
					"GroupChatActivity");
			editor.putString(GCApplication.getLocalUser() + SharedPreferenceManager.RANGETEXT,
					getIntent().getStringExtra("mgname"));
			editor.putString(GCApplication.getLocalUser() + SharedPreferenceManager.RANGETEXTID,
					getIntent().getStringExtra("mgid"));
			editor.commit();
			MomentIssueActivity.launch(this, getIntent().getStringExtra(
					"mgid"), getIntent().getStringExtra("mgname"), true);
		} else {
			editor.putString(GCApplication.getLocalUser() + SharedPreferenceManager.IFFROMGROUP, "");
			editor.commit();
			MomentIssueActivity.launch(this, "", "", false);
		}

	}

	/**
	 * Records the caller's class name, so only a call from GroupChatActivity opens the feed in
	 * group mode, using the group id and name passed here.
	 */
	public static void launch(Activity activity, String gId, String gName) {
		Intent intent = new Intent(activity, MomentActivity.class);
		intent.putExtra("classname", activity.getClass().getName());
		intent.putExtra("mgid", gId);
		intent.putExtra("mgname", gName);
		activity.startActivity(intent);
	}

	/**
	 * Sets no "classname" extra, so the feed opens in personal mode; the "member" extra is not
	 * read in this class.
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, MomentActivity.class);
		intent.putExtra("member", "member");
		activity.startActivity(intent);
	}

	@Override
	protected View addImageButtonInTitleRight(int resId) {
		// The button's background is the given drawable, added to the title's right side with 14dp
		// and 2dp spacing values.
		ImageButton ib = new ImageButton(this);
		ib.setBackgroundResource(resId);
		addViewInTitleRight(ib, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, SystemUtils.dipToPixel(
						this, 14), SystemUtils.dipToPixel(this, 2));
		return ib;
	}

	/**
	 * Builds the list of moments sent with a fetch. Orientation 0 keeps only sent moments by other
	 * users: all of them when the list fits in one page, otherwise from the top while fewer than
	 * 11 are kept, so up to 11. Orientation 1 uses the whole list when it fits in one page,
	 * otherwise the last 10 rows, unfiltered.
	 */
	private List<GCMoments> getTenFromList(int orientation,
			List<GCMoments> list) {
		List<GCMoments> gList = new ArrayList<GCMoments>();
		if (orientation == 0) {// 下拉刷新
			if(list.size() <= mp.mReadCount ){
				for(GCMoments gm : list){
					if(gm.getSendSuccess() && !gm.getUserId().equals(GCApplication.getLocalUser())){
						gList.add(gm);
					}
				}
			}else {
				for (int i = 0; i < list.size() && gList.size() <= 10; i++) {
					if(list.get(i).getSendSuccess() && !list.get(i).getUserId().equals(GCApplication.getLocalUser()) ){
						gList.add(list.get(i));
					}
				}
			}
		} else if (orientation == 1) {// 上拉刷新
			if (list.size() <= mp.mReadCount) {
				// The adapter's own list is returned here rather than a copy; the subList branch
				// below copies into gList.
				gList = list;
			} else {
				gList.addAll(list.subList(list.size() - 10, list.size()));
			}
		}
		return gList;
	}

	@Override
	public void onRecordFail(boolean bFailByNet) {

	}
}
