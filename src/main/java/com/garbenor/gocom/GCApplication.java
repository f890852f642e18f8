/*
 * Sets up the process on start. onCreate opens the public database and registers the database,
 * moments, mail, update and sign-in runners with the event manager. After that, static fields
 * carry the sign-in state that the rest of the app reads. A sign-in runs through the GC_Login
 * event into the GCIMSystem service. The connection, file server and address book arrive through
 * their setters and feed the URL builders and the address-book check. These statics are plain
 * fields, null until their setter runs.
 */
package com.garbenor.gocom;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.VersionManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.GoComIMConfig;
import com.garbenor.im.db.DeleteMessageRunner;
import com.garbenor.gocom.improtocol.AddressBooks;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.IDObject;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.im.db.DeleteWhitelistValidateRunner;
import com.garbenor.im.db.ReadWhitelistValidateRunner;
import com.garbenor.im.db.SaveWhitelistValidateRunner;
import com.garbenor.gocom.im.MomentsManager;
import com.garbenor.im.db.CommentDeleteRunner;
import com.garbenor.im.db.CommentReadRunner;
import com.garbenor.im.db.CommentSaveRunner;
import com.garbenor.im.db.MomentsDeleteRunner;
import com.garbenor.im.db.MomentsReadRunner;
import com.garbenor.im.db.MomentsSaveRunner;
import com.garbenor.im.db.MomentsTableCheck;
import com.garbenor.im.db.MomentsUnSendRunner;
import com.garbenor.im.db.DeleteRecentChatRunner;
import com.garbenor.im.db.ReadMessageCountRunner;
import com.garbenor.im.db.ReadMessageRunner;
import com.garbenor.im.db.ReadPhotosMessageRunner;
import com.garbenor.im.db.ReadRecentChatRunner;
import com.garbenor.im.db.SaveMessageRunner;
import com.garbenor.im.db.SaveRecentChatRunner;
import com.garbenor.im.XMessage;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.SystemUtils;

/**
 * The app: holds the sign-in settings and hands a sign-in to the IM service.
 */
public class GCApplication extends XApplication {

	/**
	 * Set in onCreate; the runners below use it to start the service and the installer.
	 */
	private static GCApplication sInstance;
	/**
	 * Created in onCreate before any runner is registered, so GC_Login always finds it.
	 * getLocalUser and loginOut read it too.
	 */
	private static GoComIMConfig sGoComIMConfig;
	/**
	 * "ip:port" of the file server that the sign-in reply named, null until then.
	 */
	private static String sFileServer;

	/**
	 * The sign-in that another app handed over through StartActivity.
	 */
	public final DhLogin dhLogin = new DhLogin();

	@Override
	public void onCreate() {
		// super.onCreate runs first, so XApplication's instance, which FilePaths uses, exists
		// before anything below.
		super.onCreate();
		sInstance = this;
		sGoComIMConfig = new GoComIMConfig();
		registerActivityLifecycleCallbacks(new ShakeClearListener(this));
		// Opened before the runners are registered, so events pushed after onCreate find it ready.
		PublicDatabaseManager.getInstance().initial(this);
		// Each code gets one runner; registering the same code again would replace it.
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveMessage, new SaveMessageRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMessage, new ReadMessageRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadPhotosMessage, new ReadPhotosMessageRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMessageCount, new ReadMessageCountRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadRecentChat, new ReadRecentChatRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveRecentChat, new SaveRecentChatRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_DeleteRecentChat, new DeleteRecentChatRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_DeleteMessage, new DeleteMessageRunner());
		VersionManager.getVersionManager().setNow_version(SystemUtils.getVersionName(this));
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadWhitelistValidate, new ReadWhitelistValidateRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveWhitelistValidate, new SaveWhitelistValidateRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_DeleteWhitelistValidate, new DeleteWhitelistValidateRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveMoments, new MomentsSaveRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMoments, new MomentsReadRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_DeleteMoments, new MomentsDeleteRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_MomentsTableCheck, new MomentsTableCheck());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_MomentsUnSend, new MomentsUnSendRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveComments, new CommentSaveRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadComments, new CommentReadRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_DeleteComments, new CommentDeleteRunner());
		// One MomentsManager instance serves all seven codes, so the event's code is what tells
		// the runs apart.
		for (int code : new int[]{EventCode.IM_GetMoments, EventCode.IM_PublishComment, EventCode.IM_Praise,
				EventCode.IM_DeleteComment, EventCode.IM_DeleteMoment, EventCode.IM_MsgDetailInfo, EventCode.DB_FreshMomentsUnSend}) {
			AndroidEventManager.getInstance().registerEventRunner(code, MomentsManager.getInstance());
		}
		// a mail's attachment: sent to the file server; its address (return 0) goes into the mail
		AndroidEventManager.getInstance().registerEventRunner(EventCode.SendEmail_File, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				// Param 0 must be the XMessage. A post that returns null leaves the event failed
				// with no return value, and an exception from the post fails it with that
				// exception's message.
				XMessage m = (XMessage) event.getParamAtIndex(0);
				if (HttpUtils.doPost(getUploadFileUrl(), Collections.singletonMap("filename", m.getFileName()),
						Collections.singletonMap("upfile", m.getFilePath()), null, null, null) != null) {
					event.addReturnParam(getDownloadFileUrl(m.getFileName()));
					event.setSuccess(true);
				}
			}
		});
		// a mail's attachment (address, screen, its handler, name) saved here: the local path is
		// return 0, and the handler hears 0 when the download has succeeded
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DownloadEmail_File, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				// Param 3 names the file, which is saved under the chat folder; param 1 is not
				// read here.
				String path = FilePaths.getChatFileSavePath((String) event.getParamAtIndex(3));
				// Message 0 is sent from the worker thread and delivered on the handler's own
				// looper. On failure the handler hears nothing, and only the event's listener
				// learns of it.
				if (HttpUtils.doDownload((String) event.getParamAtIndex(0), path, null, null, null)) {
					event.addReturnParam(path);
					event.setSuccess(true);
					((Handler) event.getParamAtIndex(2)).sendEmptyMessage(0);
				}
			}
		});
		// the app's new version (version, the settings screen's handler) from the file server: the
		// handler hears each percentage and 0 when it is saved, and the installer is offered it
		AndroidEventManager.getInstance().registerEventRunner(EventCode.APP_Download, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				final Handler handler = (Handler) event.getParamAtIndex(1);
				// This is the same name getUpdateFilePath uses, so the server file and the local
				// file match.
				String name = "gocom-" + event.getParamAtIndex(0) + ".apk";
				String path = FilePaths.getUpdateFilePath((String) event.getParamAtIndex(0));
				HttpUtils.ProgressRunnable progress = new HttpUtils.ProgressRunnable() {
					@Override
					public void run() {
						// Only positive percentages are sent, which keeps 0 free to mean done. At
						// 37 percent the handler gets message 37.
						if (mPercentage > 0) {
							handler.sendEmptyMessage(mPercentage);
						}
					}
				};
				// A flag the download checks. When it ends up set, the version manager's state is
				// left as it is.
				AtomicBoolean cancel = HttpUtils.newDownload();
				boolean done = HttpUtils.doDownload(getDownloadFileUrl(name), path, progress, handler, cancel);
				if (!cancel.get()) {
					VersionManager.getVersionManager().setIsdownloading(false);
					VersionManager.getVersionManager().setIssuccess(done);
				}
				if (done) {
					handler.sendEmptyMessage(0);
					// FLAG_ACTIVITY_NEW_TASK is required because the start comes from the
					// application context rather than an activity.
					sInstance.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)),
							"application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				event.setSuccess(done);
			}
		});
		AndroidEventManager.getInstance().registerEventRunner(EventCode.GC_Login, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				// Params 0 to 2 are strings and param 3 is an Integer. They are stored in the
				// shared config before the service starts.
				sGoComIMConfig.set((String) event.getParamAtIndex(0), (String) event.getParamAtIndex(1),
						(String) event.getParamAtIndex(2), (Integer) event.getParamAtIndex(3));
				Intent intent = new Intent(sInstance, GCIMSystem.class);
				intent.putExtra("login", true);
				sInstance.startService(intent);
				// Success means only that the service was asked to start; the sign-in itself ends
				// later.
				event.setSuccess(true);
			}
		});
	}

	public static GCApplication getInstance() {
		return sInstance;
	}

	/**
	 * Returns the same instance as getInstance.
	 */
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
		// The match ignores case, so "ABC" and "abc" are the same user; null is never local.
		return userId != null && userId.equalsIgnoreCase(getLocalUser());
	}

	/**
	 * The IM service's signed-in connection (null while signed out) and the address book it
	 * last read.
	 */
	private static GoComConnection sConnection;
	private static AddressBooks sAddressBooks;

	public static void setIMConnection(GoComConnection connection) {
		sConnection = connection;
		if (connection != null) {
			sAsUrlPrefix = "http://" + connection.getAsIp() + ":" + connection.getAsPort() + "/";
		}
	}

	public static boolean isIMConnectionSuccess() {
		// Read once into a local, so the null check and both calls see the same connection even if
		// another thread changes the field.
		GoComConnection c = sConnection;
		return c != null && c.isConnected() && c.isLogined();
	}

	/** Where the server's HTTP side serves files: "http://host:port". */
	public static String getUrlPrefix() {
		// Needs a connection, since sConnection is null while signed out. Unlike the AS prefix,
		// this one has no trailing slash.
		return "http://" + sConnection.getHttpIp() + ":" + sConnection.getHttpPort();
	}

	public static void setAddressBooks(AddressBooks addressBooks) {
		sAddressBooks = addressBooks;
	}

	/**
	 * Whether the last read address book holds the entry with this id of the class named
	 * (User, Departmember, Group or Discussion).
	 */
	public static boolean isInAddressBooks(String id, String typeClassName) {
		// Read once into a local, for the same reason as in the connection check.
		AddressBooks adb = sAddressBooks;
		if (adb == null) {
			return false;
		}
		// Picks the list by exact class name, so Group.class.getName() picks mGroups. Any other
		// name, Discussion's included, falls to mDiscussions.
		List<? extends IDObject> entries = typeClassName.equals(User.class.getName()) ? adb.mUsers
				: typeClassName.equals(Departmember.class.getName()) ? adb.mDepartmembers
				: typeClassName.equals(Group.class.getName()) ? adb.mGroups : adb.mDiscussions;
		for (IDObject o : entries) {
			// Ids compare without regard to case, as in isLocalUser.
			if (o.getId().equalsIgnoreCase(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Signs out: forgets the password and stops the IM service, which closes the connection.
	 */
	public static void loginOut() {
		// The stored connection and address book are not cleared here.
		sGoComIMConfig.clearPwd();
		sInstance.stopService(new Intent(sInstance, GCIMSystem.class));
	}

	public static void setFileServer(String ipPort) {
		sFileServer = ipPort;
	}

	/**
	 * Where one-to-one chat files are posted; null before sign-in.
	 */
	public static String getUploadFileUrl() {
		return sFileServer == null ? null : "http://" + sFileServer + "/upload";
	}

	/**
	 * Where group and channel chat files are posted.
	 */
	public static String getUploadGrpFileUrl() {
		// Same address as for one-to-one files.
		return getUploadFileUrl();
	}

	public static String getDownloadFileUrl(String fileName) {
		// Uri.encode escapes the name, so "a b.png" becomes "a%20b.png" in the path.
		return "http://" + sFileServer + "/file/" + Uri.encode(fileName);
	}

	/**
	 * Set by setIMConnection; null until a connection has been set.
	 */
	private static String sAsUrlPrefix;

	/**
	 * The application server (work circle, sports, history) of the last sign-in: "http://host:port/".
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
		// Same as getMomentPhotoUrl, because the prefix outlives sign-out.
		return getMomentPhotoUrl();
	}

	/**
	 * Plain holder of the handed-over sign-in; its fields are null until setLoginParm runs.
	 */
	public static class DhLogin {
		public String mUserId, mPwd, mOperationId, mSourceType, mGroupId, mGroupName;

		/**
		 * Fills all six fields in one call; the fields stay public so they can be read directly.
		 */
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
