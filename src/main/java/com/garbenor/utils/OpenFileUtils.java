package com.garbenor.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * View intents that open a file with an app that handles its kind.
 */
public class OpenFileUtils {

	private static Intent getFileIntent(File file, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}

	public static Intent getAudioFileIntent(File file) {
		return getFileIntent(file, "audio/*");
	}

	public static Intent getExcelFileIntent(File file) {
		return getFileIntent(file, "application/vnd.ms-excel");
	}

	public static Intent getImageFileIntent(File file) {
		return getFileIntent(file, "image/*");
	}

	public static Intent getApkFileIntent(File file) {
		return getFileIntent(file, "application/vnd.android.package-archive");
	}

	public static Intent getPdfFileIntent(File file) {
		return getFileIntent(file, "application/pdf");
	}

	public static Intent getPPTFileIntent(File file) {
		return getFileIntent(file, "application/vnd.ms-powerpoint");
	}

	public static Intent getTextFileIntent(File file) {
		return getFileIntent(file, "text/plain");
	}

	public static Intent getVideoFileIntent(File file) {
		return getFileIntent(file, "video/*");
	}

	public static Intent getHtmlFileIntent(File file) {
		return getFileIntent(file, "text/html");
	}

	public static Intent getWordFileIntent(File file) {
		return getFileIntent(file, "application/msword");
	}

	/** A view intent for the file, typed by its extension. */
	public static Intent openFile(String path) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileHelper.getFileExt(path, "").toLowerCase());
		return getFileIntent(new File(path), type == null ? "*/*" : type);
	}
}
