/*
 * onCreate walks the whole external storage tree once, on the calling thread, before the list is
 * shown. The "choose" extra decides both what the adapter draws and what a tap does; ticks are
 * kept on the FileItem objects and read back when send is pressed.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.adapter.FileItemAdapter;
import com.garbenor.gocom.zx.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The files on the device's storage. Launched for a result, rows are ticked and "send" hands them
 * back as "choose_file_items"; otherwise a tap opens the file.
 */
public class ChooseFileActivity extends GCBaseActivity implements AdapterView.OnItemClickListener {

	private FileItemAdapter mAdapter;
	private boolean mIsChoose;

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, ChooseFileActivity.class));
	}

	public static void launchForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, ChooseFileActivity.class).putExtra("choose", true), requestCode);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.choose_file;
		ba.mAddBackButton = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// launch leaves the extra out, so it defaults to false.
		mIsChoose = getIntent().getBooleanExtra("choose", false);
		mAdapter = new FileItemAdapter(this, mIsChoose);
		ArrayList<FileItem> items = new ArrayList<FileItem>();
		addFiles(Environment.getExternalStorageDirectory(), items);
		mAdapter.replaceAll(items);
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);
		if (mIsChoose) {
			addButtonInTitleRight(R.string.send);
		}
	}

	/**
	 * Depth-first walk that adds only files, never directories; listFiles returns null for a
	 * directory it cannot read, which is then skipped.
	 */
	private static void addFiles(File dir, ArrayList<FileItem> items) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					addFiles(f, items);
				} else {
					items.add(new FileItem(f.getAbsolutePath()));
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileItem item = mAdapter.getItem(position);
		if (mIsChoose) {
			// Toggles the tick and redraws the rows so it shows.
			item.setSelect(!item.isSelect());
			mAdapter.notifyDataSetChanged();
		} else {
			openFile(item.getPath(), null);
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		// Collects the ticked items in list order; with none ticked it still returns RESULT_OK
		// with an empty list.
		ArrayList<FileItem> chosen = new ArrayList<FileItem>();
		for (FileItem item : mAdapter.getAllItem()) {
			if (item.isSelect()) {
				chosen.add(item);
			}
		}
		setResult(RESULT_OK, new Intent().putExtra("choose_file_items", chosen));
		finish();
	}
}
