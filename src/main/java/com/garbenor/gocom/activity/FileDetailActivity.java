/*
 * Shows one attachment by name, downloads it on demand and then opens it. A button tap with
 * downloadState at NO_DOWNLOAD starts a DownloadEmail_File event and moves the state to
 * NOW_DOWNLOAD. Handler message 0 moves it to SUCCESS_DOWNLOAD, after which the same button opens
 * nowpath. Other handler values update a progress notification built at that same tap. A
 * successful download event keeps the returned path and pushes DB_SaveToFolder with a type chosen
 * from the extension; a failed one resets the state so the next tap downloads again.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.OpenFileUtils;
import com.garbenor.utils.ToastManager;

public class FileDetailActivity extends GCBaseActivity implements View.OnClickListener {
	/**
	 * name titles the screen and labels the saved file; path is the source handed to the download;
	 * nowpath is the local result, null until a download event succeeds.
	 */
	String name, path,nowpath;
	public static final String FILE_NAME = "name";
	public static final String FILE_PATH = "path";
	public static final int NO_DOWNLOAD = 0;
	public static final int NOW_DOWNLOAD = 1;
	public static final int SUCCESS_DOWNLOAD = 2;
	Button download;
	int downloadState = NO_DOWNLOAD;
	private NotificationManager manager;
	private Notification notif;

	/**
	 * Passed along with the download event; what 0 marks completion, and any other value is a
	 * percentage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastManager.getInstance(FileDetailActivity.this).show(R.string.download_ok);
				download.setText(getResources().getString(R.string.open_file));
				downloadState = SUCCESS_DOWNLOAD;
				break;
			default:
				// For what 42 the text reads "42%" and the bar, out of 100, sits at 42; posting
				// under id 0 makes each update replace the last.
				notif.contentView.setTextViewText(R.id.content_view_text1, msg.what + new StringBuilder("%").toString());
				notif.contentView.setProgressBar(R.id.content_view_progress, 100, msg.what, false);
				manager.notify(0, notif);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; onInitAttribute uses name as the title text.
		name = getIntent().getStringExtra(FILE_NAME);
		path = getIntent().getStringExtra(FILE_PATH);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		AndroidEventManager.getInstance().addEventListener(EventCode.DownloadEmail_File, this, false);
		download = (Button) findViewById(R.id.download_ib);
		download.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init, so no download event reaches this activity after it
		// is destroyed.
		AndroidEventManager.getInstance().removeEventListener(EventCode.DownloadEmail_File, this);
	}

	public static void launch(Activity activity, String name, String path) {
		Intent it = new Intent(activity, FileDetailActivity.class);
		it.putExtra(FILE_NAME, name);
		it.putExtra(FILE_PATH, path);
		activity.startActivity(it);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mTitleText = name;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		final int nCode = event.getEventCode();
		if (nCode == EventCode.DownloadEmail_File && !event.isSuccess()) {
			// a failed download says so and can be tried again
			ToastManager.getInstance(FileDetailActivity.this).show(R.string.file_fail);
			// Only the state is reset here; the button label is left unchanged.
			downloadState = NO_DOWNLOAD;
		} else if (nCode == EventCode.DownloadEmail_File) {
			nowpath = (String) event.getReturnParamAtIndex(0);
			String ext = FileHelper.getFileExt(name, "");
			// 5 is the fallback for a missing or unmatched extension. "xls" or "doc" gives 1, and
			// "pdf" or "txt" gives 2. The checks use case-sensitive equals, so "PDF" also gives 5.
			int fileType = 5;
			if (TextUtils.isEmpty(ext)) {
				fileType = 5;
			} else if ("xls".equals(ext) || "doc".equals(ext)) {
				fileType = 1;
			} else if ("pdf".equals(ext) || "txt".equals(ext)) {
				fileType = 2;
			}
			// downloadState is not changed here; that happens when the handler receives message 0.
			AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveToFolder, nowpath, name, fileType);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == download) {
			if (downloadState == NO_DOWNLOAD) {
				// Manager and notification are created before the event is pushed, so the
				// handler's progress branch finds both set.
				manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notif = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
						.setContent(new RemoteViews(getPackageName(), R.layout.notification_downloadapp)).build();
				AndroidEventManager.getInstance().pushEvent(EventCode.DownloadEmail_File,path,this,handler,name);
				downloadState = NOW_DOWNLOAD;
			}else if(downloadState== NOW_DOWNLOAD) {
				ToastManager.getInstance(FileDetailActivity.this).show(R.string.downloading);
			} else if (downloadState == SUCCESS_DOWNLOAD) {
				// nowpath is set only by a successful download event; without it the state returns
				// to NO_DOWNLOAD so the next tap downloads again.
				if(nowpath!=null){
					Intent intent = OpenFileUtils.openFile(nowpath);
					startActivity(intent);
				}else {
					ToastManager.getInstance(FileDetailActivity.this).show(R.string.file_fail);
					download.setText(getResources().getString(R.string.download));
					downloadState = NO_DOWNLOAD;
				}
			}
		}
	}
}
