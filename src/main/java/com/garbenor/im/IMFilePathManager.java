/*
 * Gives the folder for the signed-in user's message files through a singleton that is made on
 * first use. Each call builds the path again from the current user, so a change of user is picked
 * up without resetting anything.
 */
package com.garbenor.im;

import com.garbenor.core.XApplication;
import com.garbenor.gocom.GCApplication;

import java.io.File;

/**
 * The folders of the signed-in user's chat files.
 */
public class IMFilePathManager {

	private static IMFilePathManager sInstance;

	public static synchronized IMFilePathManager getInstance() {
		if (sInstance == null) {
			sInstance = new IMFilePathManager();
		}
		return sInstance;
	}

	/**
	 * The signed-in user's folder of message files, made when missing.
	 */
	public String getMessageFolderPath() {
		File root = XApplication.getApplication().getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is not available, and the internal
		// files folder is used instead.
		if (root == null) {
			root = XApplication.getApplication().getFilesDir();
		}
		// Each user gets a subfolder under msg, so users of one device keep separate files.
		File dir = new File(root, "msg/" + GCApplication.getLocalUser());
		// The result of mkdirs is not checked; it is false also when the folder already exists,
		// and the path is returned either way.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
