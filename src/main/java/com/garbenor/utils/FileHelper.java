/*
 * Small file helpers that create missing parent directories and print I/O errors instead of
 * throwing them.
 */
package com.garbenor.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File name and copy helpers.
 */
public class FileHelper {

	/**
	 * The part after the last '.', or def when the name has none.
	 */
	public static String getFileExt(String path, String def) {
		int dot = path == null ? -1 : path.lastIndexOf('.');
		// "x.png" gives "png", "a.b/c" gives def because the dot is in a directory name, "x."
		// gives "", and null gives def.
		return dot >= 0 && dot > path.lastIndexOf('/') ? path.substring(dot + 1) : def;
	}

	public static void saveBitmapToFile(String path, Bitmap bitmap) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			OutputStream os = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void copyFile(String dst, String src) {
		new File(dst).getParentFile().mkdirs();
		try {
			InputStream is = new FileInputStream(src);
			OutputStream os = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			// read() returns -1 at the end of the file, which ends the loop.
			while ((n = is.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			is.close();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
