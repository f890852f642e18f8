/*
 * Builds every storage path from a root chosen afresh on each call. A path may therefore move
 * between the external and internal folder as storage comes and goes. These methods only build
 * strings; none of them creates a folder.
 */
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
		// getExternalFilesDir returns null when shared storage is not available.
		if (dir == null) {
			dir = XApplication.getApplication().getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	public static String getAvatarSavePath(String id) {
		return getRoot() + "/avatar/" + id;
	}

	public static String getCameraSaveFilePath() {
		// These names are fixed, so each camera shot, picked picture or avatar crop overwrites the
		// previous file.
		return getRoot() + "/camera/camera.jpg";
	}

	public static String getAvatarTempFilePath() {
		return getRoot() + "/avatar/temp.png";
	}

	public static String getAvatarBigFilePath() {
		return getRoot() + "/avatar/tempbig.png";
	}

	public static String getChatPictureChooseFilePath() {
		return getRoot() + "/camera/choose.jpg";
	}

	/**
	 * Where a received chat file (photo, voice, file) is kept, by its name on the file server.
	 */
	public static String getChatFileSavePath(String fileName) {
		return getRoot() + "/chat/" + fileName;
	}

	/**
	 * The package of a new version of the app.
	 */
	public static String getUpdateFilePath(String version) {
		return getRoot() + "/update/gocom-" + version + ".apk";
	}

	/**
	 * The title button's image of a business channel.
	 */
	public static String getBizImageFilePath(String bizId) {
		// For example, bizId "42" gives the root followed by "/biz/42.png".
		return getRoot() + "/biz/" + bizId + ".png";
	}
}
