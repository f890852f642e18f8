/*
 * Holds one Bitmap in a static field. Each setBitmap replaces the last one, and the field keeps it
 * until replaced.
 */
package com.garbenor.core;

import android.graphics.Bitmap;

/**
 * Hands a picked picture from one screen to the next (the avatar's crop screen).
 */
public class SysApplication {

	private static Bitmap sBitmap;

	public static void setBitmap(Bitmap bmp) {
		sBitmap = bmp;
	}

	public static Bitmap getBitmap() {
		return sBitmap;
	}
}
