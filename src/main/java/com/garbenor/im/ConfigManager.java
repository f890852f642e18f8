/*
 * Keeps the app's message-notification and picture-transfer settings in a single lazily created
 * instance, mirroring each value in a field and in the "config" SharedPreferences. The constructor
 * loads the stored values with true as the default, and every setter updates the field and then
 * commits synchronously. A per-chat lookup parses a packed "do not notify" string to decide
 * whether a given global, user or group source should notify.
 */
package com.garbenor.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garbenor.core.XApplication;

import java.util.Arrays;
import java.util.List;

public class ConfigManager {
	private static ConfigManager sInstance;
	/**
	 * Neither this flag nor mIsAllCompanyCheck is read in the constructor, so each new instance
	 * starts both at false even though their setters persist them.
	 */
	private boolean mIsGroupCheck;//临时变量
	private boolean mIsAllCompanyCheck;//临时变量
	/**
	 * Filled at construction and by its setter, but the per-id lookup below reads the preference
	 * directly rather than this field.
	 */
	private String mDontReceiveNewMessageNotify;
	private boolean mIsReceiveNewMessageNotify;
	private boolean mIsReceiveNewMessageSoundNotify;
	private boolean mIsReceiveNewMessageVibrateNotify;
	private boolean mIsTransferImgCompressed;// 传输图片时是否压缩

	public static ConfigManager getInstance() {
		if (sInstance == null) {
			sInstance = new ConfigManager();
		}
		return sInstance;
	}

	private ConfigManager() {
		SharedPreferences sp = getConfigSharedPreferences();
		mDontReceiveNewMessageNotify = sp.getString("dontreceivenotify", "");
		mIsReceiveNewMessageNotify = sp.getBoolean("receivenotify", true);
		mIsReceiveNewMessageSoundNotify = sp.getBoolean("receivesoundnotify",
				true);
		mIsReceiveNewMessageVibrateNotify = sp.getBoolean(
				"receivevibratenotify", true);
		mIsTransferImgCompressed = sp.getBoolean("pictransfertype", true);
	}

	public boolean isAllCompanyChecked() {
		return mIsAllCompanyCheck;
	}

	public boolean isGroupChecked() {
		return mIsGroupCheck;
	}

	
	public boolean isReceiveNewMessageNotify() {
		return mIsReceiveNewMessageNotify;
	}

	public boolean isReceiveNewMessageSoundNotify() {
		return mIsReceiveNewMessageSoundNotify;
	}

	public boolean isReceiveNewMessageVibrateNotify() {
		return mIsReceiveNewMessageVibrateNotify;
	}

	public boolean isPictureTransferCompressed() {
		return mIsTransferImgCompressed;
	}


	public void setDontReceiveNewMessageNotify(String notify) {
		mDontReceiveNewMessageNotify = notify;
		getConfigSharedPreferences().edit()
				.putString("dontreceivenotify", notify).commit();
	}

	public void setReceiveNewMessageNotify(boolean bNotify) {
		mIsReceiveNewMessageNotify = bNotify;
		getConfigSharedPreferences().edit().putBoolean("receivenotify", bNotify)
				.commit();
	}

	public void setReceiveNewMessageSoundNotify(boolean bNotify) {
		mIsReceiveNewMessageSoundNotify = bNotify;
		getConfigSharedPreferences().edit()
				.putBoolean("receivesoundnotify", bNotify).commit();
	}

	public void setReceiveNewMessageVibrateNotify(boolean bNotify) {
		mIsReceiveNewMessageVibrateNotify = bNotify;
		getConfigSharedPreferences().edit()
				.putBoolean("receivevibratenotify", bNotify).commit();
	}

	public void setPictureTransferCompressed(boolean isCompressed) {
		mIsTransferImgCompressed = isCompressed;
		getConfigSharedPreferences().edit()
				.putBoolean("pictransfertype", isCompressed).commit();
	}

	
	/**
	 * The id is lowercased but list entries are not, so entries must be stored in lowercase to
	 * match; the result is boxed but never null.
	 */
	public Boolean isReceiveNewMessageNotify(String userType, String id) {
		id = id.toLowerCase();

		// 格式: 全局#用户列表$群组列表%群组2列表
		String notifyString = getConfigSharedPreferences().getString(
				"dontreceivenotify", "");
		boolean ret;
		// An empty or absent setting means every source notifies.
		if (TextUtils.isEmpty(notifyString)) {
			ret = true;
		} else {
			// A non-empty value must contain '#', '$' and '%' in that order, or substring throws
			// StringIndexOutOfBoundsException; for example, "false#alice,bob$g1%" splits into
			// global "false", users "alice,bob", groups "g1" and an empty group2 list.
			String notifyGlobal = notifyString.substring(0,
					notifyString.indexOf('#'));
			String notifyUser = notifyString.substring(
					notifyString.indexOf('#') + 1, notifyString.indexOf('$'));
			String notifyGroup = notifyString.substring(
					notifyString.indexOf('$') + 1, notifyString.indexOf('%'));
			String notifyGroup2 = notifyString.substring(notifyString
					.indexOf('%') + 1);

			if (userType.equals("global")) {
				// A blank global part counts as true; otherwise Boolean.valueOf gives true only
				// for "true", ignoring case. The result also overwrites the cached global flag.
				mIsReceiveNewMessageNotify = TextUtils.isEmpty(notifyGlobal
						.trim()) ? true : Boolean.valueOf(notifyGlobal);
				ret = mIsReceiveNewMessageNotify;
			} else if (userType.equals("user")) {
				if (TextUtils.isEmpty(notifyUser.trim())) {
					ret = true;
				} else {
					List<String> userids = Arrays.asList(notifyUser.split(","));
					// With users "alice,bob", id "Bob" becomes "bob", is found, and the result is
					// false.
					ret = !userids.contains(id);
				}
			} else if (userType.equals("group")) {
				if (TextUtils.isEmpty(notifyGroup.trim())) {
					ret = true;
				} else {
					List<String> groupids = Arrays.asList(notifyGroup
							.split(","));
					ret = !groupids.contains(id);
				}
			} else if (userType.equals("group2")) {
				if (TextUtils.isEmpty(notifyGroup2.trim())) {
					ret = true;
				} else {
					List<String> groupids = Arrays.asList(notifyGroup2
							.split(","));
					ret = !groupids.contains(id);
				}
			} else {
				// Any other userType is treated as notifying.
				ret = true;
			}
		}

		return ret;
	}
	
	
	//临时变量
	public void setAllCompanyCheck(boolean bCheck) {
		mIsAllCompanyCheck = bCheck;
		getConfigSharedPreferences().edit()
				.putBoolean("isallcompanycheck", bCheck).commit();
	}
	
	public void setGroupCheck(boolean bCheck) {
		mIsGroupCheck = bCheck;
		getConfigSharedPreferences().edit()
				.putBoolean("isgroupcheck", bCheck).commit();

	}
	
	/**
	 * Each call looks the preferences up again through the application context instead of holding
	 * a reference.
	 */
	private SharedPreferences getConfigSharedPreferences() {
		return XApplication.getApplication().getSharedPreferences("config",
				Context.MODE_PRIVATE);
	}
	
}
