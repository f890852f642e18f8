package com.garbenor.gocom;

import android.content.Intent;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.GoComIMConfig;
import com.garbenor.gocom.im.MomentsManager;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.im.db.CommentDeleteRunner;
import com.garbenor.im.db.CommentReadRunner;
import com.garbenor.im.db.CommentSaveRunner;
import com.garbenor.im.db.MomentsDeleteRunner;
import com.garbenor.im.db.MomentsReadRunner;
import com.garbenor.im.db.MomentsSaveRunner;
import com.garbenor.im.db.MomentsTableCheck;
import com.garbenor.im.db.DeleteRecentChatRunner;
import com.garbenor.im.db.ReadMessageCountRunner;
import com.garbenor.im.db.ReadMessageRunner;
import com.garbenor.im.db.ReadRecentChatRunner;
import com.garbenor.im.db.SaveMessageRunner;
import com.garbenor.im.db.SaveRecentChatRunner;

/**
 * The app: holds the sign-in settings and hands a sign-in to the IM service.
 */
public class GCApplication extends XApplication {

	private static GCApplication sInstance;
	private static GoComIMConfig sGoComIMConfig;

	/**
	 * The sign-in that another app handed over through StartActivity.
	 */
	public final DhLogin dhLogin = new DhLogin();

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		sGoComIMConfig = new GoComIMConfig();
		PublicDatabaseManager.getInstance().initial(this);
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveMessage, new SaveMessageRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMessage, new ReadMessageRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMessageCount, new ReadMessageCountRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadRecentChat, new ReadRecentChatRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveRecentChat, new SaveRecentChatRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_DeleteRecentChat, new DeleteRecentChatRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveMoments, new MomentsSaveRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMoments, new MomentsReadRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_DeleteMoments, new MomentsDeleteRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_MomentsTableCheck, new MomentsTableCheck());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveComments, new CommentSaveRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadComments, new CommentReadRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_DeleteComments, new CommentDeleteRunner());
		for (int code : new int[]{EventCode.IM_GetMoments, EventCode.IM_PublishComment, EventCode.IM_Praise,
				EventCode.IM_DeleteComment, EventCode.IM_DeleteMoment, EventCode.IM_MsgDetailInfo}) {
			AndroidEventManager.getInstance().registerEventRunner(code, MomentsManager.getInstance());
		}
		AndroidEventManager.getInstance().registerEventRunner(EventCode.GC_Login, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				sGoComIMConfig.set((String) event.getParamAtIndex(0), (String) event.getParamAtIndex(1),
						(String) event.getParamAtIndex(2), (Integer) event.getParamAtIndex(3));
				Intent intent = new Intent(sInstance, GCIMSystem.class);
				intent.putExtra("login", true);
				sInstance.startService(intent);
				event.setSuccess(true);
			}
		});
	}

	public static GCApplication getInstance_2() {
		return sInstance;
	}

	public static GCApplication getApp() {
		return sInstance;
	}

	public static GoComIMConfig getGoComIMConfig() {
		return sGoComIMConfig;
	}

	public static String getLocalUser() {
		return sGoComIMConfig.getUsername();
	}

	public static boolean isLocalUser(String userId) {
		return userId != null && userId.equalsIgnoreCase(getLocalUser());
	}

	/**
	 * Signs out: forgets the password and stops the IM service, which closes the connection.
	 */
	public static void loginOut() {
		sGoComIMConfig.clearPwd();
		sInstance.stopService(new Intent(sInstance, GCIMSystem.class));
	}

	private static GoComConnection sConnection;
	private static String sAsUrlPrefix;

	/**
	 * Set by the IM service when it signs in (the connection) and when it stops (null).
	 */
	public static void setConnection(GoComConnection connection) {
		sConnection = connection;
		if (connection != null) {
			sAsUrlPrefix = "http://" + connection.getAsIp() + ":" + connection.getAsPort() + "/";
		}
	}

	public static boolean isIMConnectionSuccess() {
		GoComConnection connection = sConnection;
		return connection != null && connection.isConnected() && connection.isLogined();
	}

	/**
	 * The AS server of the last sign-in, ending with "/".
	 */
	public static String getAsUrlPrefix() {
		return sAsUrlPrefix;
	}

	public static String getMomentPhotoUrl() {
		return sAsUrlPrefix + "WorkShare/images";
	}

	/**
	 * The photos' address of the last sign-in, kept while signed out.
	 */
	public static String getLastMomentPhotoUrl() {
		return getMomentPhotoUrl();
	}

	public static class DhLogin {
		public String mUserId, mPwd, mOperationId, mSourceType, mGroupId, mGroupName;

		public void setLoginParm(String userId, String pwd, String operationId, String sourceType, String groupId, String groupName) {
			mUserId = userId;
			mPwd = pwd;
			mOperationId = operationId;
			mSourceType = sourceType;
			mGroupId = groupId;
			mGroupName = groupName;
		}
	}
}
