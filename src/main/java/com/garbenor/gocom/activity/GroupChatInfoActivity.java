/*
 * Shows and edits the settings of one group chat: its name, members, avatar, new-message alerts,
 * the speaker or earphone choice, exiting, dismissing and saving to the address book. onCreate
 * wires the views, registers event listeners and requests the group info. Each reply and follow-up
 * arrives in onEventRunEnd, which updates the views or closes the screen. User actions push events
 * through mEventManager instead of doing the work here. The flag field links two steps: the exit
 * and dismiss buttons set it, and the address-book delete handler reads it to choose what comes
 * next.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.SysApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.Discussion;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.ConfigManager;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.SlideSwitchView;

public class GroupChatInfoActivity extends ChatInfoActivity implements
		SlideSwitchView.OnSwitchChangedListener {

	/**
	 * Camera output path on external storage. doTakePhoto gives it to the camera, and
	 * onActivityResult reads the same file back through cameraImgUri.
	 */
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";// 临时文件
	/**
	 * These values serve both as context menu item ids and as startActivityForResult request
	 * codes, so a menu choice and its result share one number.
	 */
	private static final int MENUID_CAMERA = 1;
	private static final int MENUID_ALBUMS = 2;

	/**
	 * Raw bytes of the last picked or captured image, which are decoded into the bitmap passed on
	 * to the crop screen.
	 */
	private byte[] mContent;

	/**
	 * Null until IM_GetGroupInfo succeeds. Name editing and the avatar menu check it, so they do
	 * nothing before the info arrives or for non-managers.
	 */
	private Group mGroup;
	private TextView mTextViewName;

	private View mViewHead;

	/**
	 * Zero means not yet assigned. Each id is generated on first use and kept, so onCreateDialog
	 * can tell which confirmation to build.
	 */
	private int mDialogIdExit;
	private int mDialogIdDismiss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findViewById(R.id.viewViewMembers).setOnClickListener(this);
		findViewById(R.id.viewAddFromAdb).setOnClickListener(this);
		findViewById(R.id.viewAddFromOrg).setOnClickListener(this);
		findViewById(R.id.viewName).setOnClickListener(this);
		findViewById(R.id.btnDelete).setOnClickListener(this);
		
		avatarImageView = (ImageView) this.findViewById(R.id.groupHeadPicture);
		avatarImageView.setOnClickListener(this);
		avatarImageView.setImageBitmap(GCUserBaseInfoProvider.getInstance()
				.loadGroupAvatar(mId, false));
		
		takeTalk = (Button) this.findViewById(R.id.takeTalk);
		takeTalk.setOnClickListener(this);
		btnDismissgroup = (Button) this.findViewById(R.id.btnDismissgroup);
		btnDismissgroup.setOnClickListener(this);
		findViewById(R.id.viewMoments).setOnClickListener(this);

		mViewHead = findViewById(R.id.viewGroupHead);
		registerForContextMenu(mViewHead);

		if (mSlideSwitchViewSaveOrCancel != null) {
			mSlideSwitchViewSaveOrCancel.setOnChangeListener(this);
		}

		mTextViewName = (TextView) findViewById(R.id.tvName);

		mTextViewName.setText(getIntent().getStringExtra("name"));
		// The box is checked only when both the group-level and the global notify settings are on.
		// For example, group on but global off leaves it unchecked and, further down, disabled.
		if (ConfigManager.getInstance().isReceiveNewMessageNotify("group", mId)
				&& ConfigManager.getInstance().isReceiveNewMessageNotify(
						"global", "")) {// 是否接收群消息
			mCheckBoxNewMsg.setChecked(true);
			isFirst = false;
		} else {
			isFirst = false;
			mCheckBoxNewMsg.setChecked(false);
		}
		// Exactly one of the two audio boxes is set from the player's current mode;
		// onCheckedChanged keeps them mutually exclusive.
		if (VoicePlayProcessor.getInstance().isSpeakerOn()) {
			mCheckBoxSpeaker.setChecked(true);
		} else {
			mCheckBoxEarphone.setChecked(true);
		}
		if (!ConfigManager.getInstance().isReceiveNewMessageNotify("global",
				"")) {// 是否接收群消息
			mCheckBoxNewMsg.setEnabled(false);
		}

		// 处理通讯录的通知
		addAndManageEventListener(EventCode.GC_AddAddressBooks, true);
		addAndManageEventListener(EventCode.IM_ChangeGroupName);
		addAndManageEventListener(EventCode.IM_AddGroupMember);

		// 删除和放弃讨论组同步错误时界面的反应机制
		addAndManageEventListener(EventCode.GC_DeleteAddressBooks, true);
		addAndManageEventListener(EventCode.IM_ExitGroup, true);
		addAndManageEventListener(EventCode.IM_ExitToDismissGroup, true);
		addAndManageEventListener(EventCode.IM_DismissGroup, true);

		// 处理信息设置详情
		addAndManageEventListener(EventCode.GC_SetReciveMessageSetting, false);

		// 判断本地bean是否更新
		addAndManageEventListener(EventCode.GC_AddressBooksChanged);
		// 监听上传群头像事件
		addAndManageEventListener(EventCode.GC_UploadGroupAvatar, true);
		addAndManageEventListener(EventCode.GC_UploadGroupBigAvatar);
		addAndManageEventListener(EventCode.GC_DownloadAvatar);

		// This progress dialog stays up until onEventRunEnd handles the IM_GetGroupInfo reply.
		showXProgressDialog();
		mEventManager.pushEventEx(EventCode.IM_GetGroupInfo, this, mId);

		mTextViewTitle.setText(mTextViewName.getText());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * sourceClass records the caller so that the takeTalk button can tell whether this screen was
	 * opened from GroupChatActivity.
	 */
	public static void launch(Activity activity, String id, String name) {
		Intent intent = new Intent(activity, GroupChatInfoActivity.class);
		intent.putExtra("sourceClass", activity.getClass().getName());
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		activity.startActivity(intent);
	}

	private ImageView avatarImageView = null;
	private Button btnDismissgroup = null;
	private Uri cameraImgUri = Uri.parse(IMAGE_FILE_LOCATION);

	private Button takeTalk;

	/**
	 * 0 means exit, 1 means dismiss and 2 means a delete started by the switch. The
	 * GC_DeleteAddressBooks handler reads it to pick the follow-up event.
	 */
	private int flag = 0;

	@Override
	protected int getFromType() {
		return 2;
	}

	private Boolean isFirst = true;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.viewViewMembers:
			GroupMemberActivity.launch(this, mId);
			break;
		case R.id.viewName:
			// Only a manager of a loaded group can open the rename screen.
			if (mGroup != null && mGroup.isManager()) {
				GroupNameChangeActivity.launch(this, mId, mTextViewName
						.getText().toString(), mGroup);
			}
			break;
		case R.id.viewMoments:
			startActivity(new Intent(this, MomentActivity.class));
			break;
		case R.id.viewAddFromAdb:
			AddMemberFromAdbActivity.launch(this, mId, null, null);
			break;
		case R.id.viewAddFromOrg:
			SharedPreferenceManager
					.getSharedPreferences(this)
					.edit().putString("addgroupmember", "addgroupmember")
					.commit();
			AddMemberFromOrgActivity.launch(this, mId, null, null);
			break;
		case R.id.btnDelete:
			// flag has to be set before the dialog shows. With the save switch on, the confirm
			// goes through GC_DeleteAddressBooks, and that handler reads flag.
			flag = 0;
			if (mDialogIdExit == 0) {
				mDialogIdExit = generateDialogId();
			}
			showDialog(mDialogIdExit);
			break;
		case R.id.btnDismissgroup:
			flag = 1;
			if (mDialogIdDismiss == 0) {
				mDialogIdDismiss = generateDialogId();
			}
			showDialog(mDialogIdDismiss);
			break;
		case R.id.viewGroupHead:
			if (mGroup != null && mGroup.isManager()) {
				openContextMenu(mViewHead);
			}
			break;
		case R.id.groupHeadPicture:
			BigAvatarActivity.launch(this, mId);
			break;
		case R.id.takeTalk:
			// With no sourceClass extra the button does nothing. When opened from
			// GroupChatActivity, finishing returns to that chat; from anywhere else a chat screen
			// is opened first.
			if(!TextUtils.isEmpty(getIntent().getStringExtra("sourceClass"))){
				if(getIntent().getStringExtra("sourceClass").equals(GroupChatActivity.class.getName())){
					finish();
				}else{
					GroupChatActivity.launch(this, getIntent().getStringExtra("id"), getIntent().getStringExtra("name"));
					finish();
				}
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == mCheckBoxNewMsg) {
			// 设置消息提醒
			if (!isFirst) {

				showXProgressDialog();
				mEventManager.pushEvent(EventCode.GC_SetReciveMessageSetting,
						mId, "group", isChecked ? "true" : "false");
			} else {
				isFirst = false;
			}
		}

		// Earphone and speaker act as a radio pair: checking one unchecks the other and sets the
		// player mode.
		if (isChecked) {
			if (buttonView == mCheckBoxEarphone) {
				mCheckBoxSpeaker.setChecked(false);
				VoicePlayProcessor.getInstance().setSpeakerOn(false);
			} else if (buttonView == mCheckBoxSpeaker) {
				mCheckBoxEarphone.setChecked(false);
				VoicePlayProcessor.getInstance().setSpeakerOn(true);
			}
		} else {
			// If the box being unchecked is the only checked one, it is re-checked with its
			// listener detached, so the re-check does not call back here. For example, unchecking
			// the speaker while the earphone is off leaves the speaker on.
			if (buttonView == mCheckBoxEarphone) {
				if (!mCheckBoxSpeaker.isChecked()) {
					mCheckBoxEarphone.setOnCheckedChangeListener(null);
					mCheckBoxEarphone.setChecked(true);
					mCheckBoxEarphone.setOnCheckedChangeListener(this);
				}
			} else if (buttonView == mCheckBoxSpeaker) {
				if (!mCheckBoxEarphone.isChecked()) {
					mCheckBoxSpeaker.setOnCheckedChangeListener(null);
					mCheckBoxSpeaker.setChecked(true);
					mCheckBoxSpeaker.setOnCheckedChangeListener(this);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == mDialogIdExit) {
			android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// One listener serves both buttons. Only BUTTON1, the positive button, acts,
					// so cancel just closes the dialog.
					if (which == DialogInterface.BUTTON1) {
						// With the save switch off, the user exits directly. With it on, the
						// address-book entry is deleted first, and the GC_DeleteAddressBooks
						// handler then pushes IM_ExitGroup because flag is 0.
						if (!mSlideSwitchViewSaveOrCancel.getChecked()) {
							// 退出该讨论组
							showProgressDialog();
							mEventManager.pushEvent(EventCode.IM_ExitGroup,
									mId);
						} else {
							// 退出并删除该通讯录
							showProgressDialog();
							mEventManager.pushEvent(
									EventCode.GC_DeleteAddressBooks, mId,
									Discussion.class.getName());
						}
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.chat_info_gruop_exit)
					.setMessage(R.string.chat_info_is_exit)
					.setPositiveButton(R.string.ok, listener)
					.setNegativeButton(R.string.cancel, listener);

			dialog = builder.create();

		} else if (id == mDialogIdDismiss) {
			android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON1) {
						// Works the same as the exit dialog: with the switch on, the delete reply
						// pushes IM_DismissGroup because flag is 1.
						if (!mSlideSwitchViewSaveOrCancel.getChecked()) {
							showProgressDialog();
							mEventManager.pushEvent(EventCode.IM_DismissGroup,
									mId);
						} else {
							showProgressDialog();
							mEventManager.pushEvent(
									EventCode.GC_DeleteAddressBooks, mId,
									Discussion.class.getName());
						}
					}
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.chat_info_group_dismissgroup)
					.setMessage(R.string.chat_info_is_dismisgroup)
					.setPositiveButton(R.string.ok, listener)
					.setNegativeButton(R.string.cancel, listener);
			dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);

		int eventCode = event.getEventCode();
		if (eventCode == EventCode.IM_GetGroupInfo) {
			dismissXProgressDialog();

			if (event.isSuccess()) {
				Group group = (Group) event.getReturnParamAtIndex(0);
				mTextViewTitle.setText(getString(R.string.chat_info) + "("
						+ group.getTotalCount() + getString(R.string.people) + ")");
				mTextViewName.setText(group.getName());

				mTextViewTitle.setText(group.getName());

				mGroup = group;
				// Only managers see the dismiss button and get the head click that opens the
				// avatar menu.
				if (group.isManager()) {
					btnDismissgroup.setVisibility(View.VISIBLE);
					mViewHead.setOnClickListener(this);
				}
				// A group type of "2" hides the exit button completely.
				if ("2".equals(group.getGrpType())) {
					findViewById(R.id.btnDelete).setVisibility(View.GONE);
				}
			}
		} else if (eventCode == EventCode.IM_ChangeGroupName) {
			dismissProgressDialog();

			if (event.isSuccess()) {
				String id = (String) event.getParamAtIndex(0);
				// Events for other groups are ignored.
				if (mId.equals(id)) {
					String name = (String) event.getParamAtIndex(1);
					TextView tvName = (TextView) findViewById(R.id.tvName);
					tvName.setText(name);
					// 设置标题
					mTextViewTitle.setText(name);
				}
			}
		} else if (eventCode == EventCode.IM_AddGroupMember) {
			dismissProgressDialog();
			if (event.isSuccess()) {
				String id = (String) event.getParamAtIndex(0);
				if (mId.equals(id)) {
					// A member added to this group triggers a fresh info fetch, so mGroup is
					// replaced with the new reply.
					mEventManager.pushEvent(EventCode.IM_GetGroupInfo, mId);
				}
			}
		} else if (eventCode == EventCode.GC_DeleteAddressBooks) {
			dismissProgressDialog();
			if (event.isSuccess()) {
				// The switch is turned off to match the deleted entry, then flag picks the next
				// step: 0 exits, 1 dismisses and 2 stops here.
				mSlideSwitchViewSaveOrCancel.setChecked(false);
				if (flag == 0) {
					showProgressDialog();
					mEventManager.pushEvent(EventCode.IM_ExitGroup, mId);
				} else if (flag == 1) {
					showProgressDialog();
					mEventManager.pushEvent(EventCode.IM_DismissGroup, mId);
				}
			} else {
				mToastManager.show(R.string.toast_delete_fail);
			}
		} else if (eventCode == EventCode.IM_ExitGroup) {
			if (event.isSuccess()) {
				// On success the screen closes without dismissing the progress dialog. Only a
				// failure dismisses it and shows a toast.
				finish();
			} else {
				dismissProgressDialog();
				mToastManager.show(R.string.toast_exit_fail);
			}
		} else if (eventCode == EventCode.IM_ExitToDismissGroup) {
			// There is no success check here: any exit-to-dismiss event for this group closes the
			// screen.
			String groupId = (String) event.getParamAtIndex(0);
			if (groupId.equals(mId)) {
				dismissProgressDialog();
				finish();
			}
		} else if (eventCode == EventCode.IM_DismissGroup) {
			if (event.isSuccess()) {
				finish();
			} else {
				dismissProgressDialog();
				mToastManager.show(R.string.toast_dismis_fail);
			}
		} else if (eventCode == EventCode.GC_SetReciveMessageSetting) {
			dismissXProgressDialog();
			// After a successful change, the receive settings are reloaded for the local user. A
			// failure closes the screen.
			if (event.isSuccess()) {
				mToastManager.show(R.string.msg_notify);
				// 群提醒设置变更后重新加载提醒信息
				AndroidEventManager.getInstance().pushEvent(
						EventCode.GC_GetReciveMessageSetting,
						GCApplication.getLocalUser());
			} else {
				mToastManager.show(R.string.msg_notifyFail);
				finish();
			}
		} else if (eventCode == EventCode.GC_AddressBooksChanged) {// 通讯录有数据更新
			dismissProgressDialog();
			mEventManager.pushEvent(EventCode.GC_GetAddressBooks);// 通讯录已经变更，重新加载数据
		} else if (eventCode == EventCode.GC_DownloadAvatar) {
			if (event.isSuccess()) {
				String groupId = (String) event.getParamAtIndex(0);
				// The avatar is reloaded from GCUserBaseInfoProvider only when the downloaded one
				// belongs to this group.
				if (mId.equals(groupId)) {
					avatarImageView.setImageBitmap(GCUserBaseInfoProvider
							.getInstance().loadGroupAvatar(groupId, false));
				}
			}
		} else if (eventCode == EventCode.GC_UploadGroupAvatar
				|| eventCode == EventCode.GC_UploadGroupBigAvatar) {
			// 上传群大小头像成功直接获取头像
			if (event.isSuccess()) {
				String groupId = (String) event.getParamAtIndex(0);
				if (mId.equals(groupId)) {
					avatarImageView.setImageBitmap(GCUserBaseInfoProvider
							.getInstance().loadGroupAvatar(groupId, false));
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getContentResolver();
		switch (requestCode) {
		case MENUID_CAMERA:
			// A cancelled camera wrote nothing: the file holds an earlier photo, if any.
			if (resultCode != RESULT_OK) {
				break;
			}
			try {
				Uri originalUri = cameraImgUri;
				// The whole file is read into mContent, decoded, and passed on through
				// SysApplication.setBitmap before the crop screen starts with mode 1. Any
				// exception is printed and the screen stays open.
				mContent = SystemUtils.readStream(resolver
						.openInputStream(Uri.parse(originalUri.toString())));
				Bitmap b = SystemUtils.getPicFromBytes(mContent, null);
				SysApplication.setBitmap(b);
				PictureBigClipActivity.launch(this, 1, mId);
				// This path also closes the info screen after it starts the crop screen.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MENUID_ALBUMS:
			try {
				// If data is null, this dereference throws and the catch below absorbs it, so
				// nothing is launched.
				Uri originalUri = data.getData();
				mContent = SystemUtils.readStream(resolver
						.openInputStream(Uri.parse(originalUri.toString())));
				Bitmap b = SystemUtils.getPicFromBytes(mContent, null);
				SysApplication.setBitmap(b);
				PictureBigClipActivity.launch(this, 1, mId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is registered on mViewHead, and only managers can open it through onClick.
		menu.setHeaderTitle(R.string.setup_head);
		menu.add(0, MENUID_CAMERA, 0, R.string.photograph);
		menu.add(0, MENUID_ALBUMS, 0, R.string.choose_from_albums);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENUID_CAMERA:
			String status = Environment.getExternalStorageState();
			// The camera needs mounted external storage because its output file lives there.
			// Otherwise a long toast asks the user to pick a local picture instead.
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				doTakePhoto();// 用户点击了从照相机获取
			} else {
				Toast.makeText(this, "没有SD卡！请选择本地图片", Toast.LENGTH_LONG).show();
			}
			break;
		case MENUID_ALBUMS:
			doSelectImageFromLocal();
			break;
		}
		return super.onContextItemSelected(item);
	}

	private void doTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to that file instead of returning a
		// thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);
		startActivityForResult(intent, MENUID_CAMERA);
	}

	private void doSelectImageFromLocal() {
		// The picker browses external images of any image type, and the chosen URI comes back in
		// data.getData().
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(openAlbumIntent, MENUID_ALBUMS);
	}

	@Override
	protected void onSetCropExtra(Intent cropIntent) {
		super.onSetCropExtra(cropIntent);
		// This asks for a square 1:1 crop scaled to 500 by 500 pixels. return-data asks the crop
		// tool to return the bitmap in the result extras.
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("outputX", 500);
		cropIntent.putExtra("outputY", 500);
		cropIntent.putExtra("return-data", true);
	}

	@Override
	public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
		switch (switchView.getId()) {
		case R.id.mSlideSwitchViewSaveOrCancel:
			// Turning the switch on saves the group with the type from
			// getAddressBooksTypeClassName. Turning it off sets flag to 2 so that the delete reply
			// does not go on to exit or dismiss.
			if (isChecked) {
				showProgressDialog();
				mEventManager.pushEvent(EventCode.GC_AddAddressBooks, mId,
						getAddressBooksTypeClassName());
			} else {
				flag = 2;
				showProgressDialog();
				mEventManager.pushEvent(EventCode.GC_DeleteAddressBooks, mId,
						Discussion.class.getName());
			}
			break;
		default:
			break;
		}
	}

}
