package com.garbenor.gocom;

import com.garbenor.core.XApplication;

import java.io.File;

/**
 * Where the app keeps its files: under its external files folder, or its own files folder when
 * there is none.
 */
public class FilePaths {

	private static String getRoot() {
		File dir = XApplication.getApplication().getExternalFilesDir(null);
		if (dir == null) {
			dir = XApplication.getApplication().getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	public static String getAvatarSavePath(String id) {
		return getRoot() + "/avatar/" + id;
	}

	public static String getCameraSaveFilePath() {
		return getRoot() + "/camera/camera.jpg";
	}

	public static String getChatPictureChooseFilePath() {
		return getRoot() + "/camera/choose.jpg";
	}
}
