/*
 * Wraps a file path. Name, size and type are recomputed from the path on each call, and the
 * selection flag marks the file in a picker.
 */
package com.garbenor.gocom;

import com.garbenor.utils.FileHelper;

import java.io.File;
import java.io.Serializable;

/**
 * A file on the device that can be chosen to send; its type from its extension: 1 office, 2 pdf,
 * 3 picture, 4 audio or video, 5 other.
 */
public class FileItem implements Serializable {

	private String mPath;
	private boolean mIsSelect;

	public FileItem(String path) {
		mPath = path;
	}

	public String getPath() {
		return mPath;
	}

	public String getName() {
		return new File(mPath).getName();
	}

	public long getFileSize() {
		return new File(mPath).length();
	}

	public int getFileType() {
		String ext = FileHelper.getFileExt(mPath, "").toLowerCase();
		// matches requires the whole extension to fit the pattern. So "DOCX", lowered to "docx",
		// gives 1, "jpeg" gives 3, and "docm" falls through to 5.
		if (ext.matches("docx?|xlsx?|pptx?|wps|txt")) {
			return 1;
		} else if (ext.equals("pdf")) {
			return 2;
		} else if (ext.matches("jpe?g|png|gif|bmp")) {
			return 3;
		} else if (ext.matches("mp3|amr|wav|mp4|3gp|avi")) {
			return 4;
		}
		return 5;
	}

	public boolean isSelect() {
		return mIsSelect;
	}

	public void setSelect(boolean bSelect) {
		mIsSelect = bSelect;
	}
}
