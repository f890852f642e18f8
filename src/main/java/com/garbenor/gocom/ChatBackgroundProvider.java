/*
 * Stores the chosen background as one preference string. When applying it, the string is tried
 * first as a file path, then as a drawable resource name.
 */
package com.garbenor.gocom;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.garbenor.core.XApplication;

import java.io.File;

/**
 * The chat background of the signed-in app: a picture file, or the name of one of the app's own
 * backgrounds; kept under "chatbg".
 */
public class ChatBackgroundProvider {

	public static void saveBackground(String path) {
		// commit writes synchronously, so the value is on disk when this returns.
		SharedPreferenceManager.getSharedPreferences(XApplication.getApplication()).edit().putString(SharedPreferenceManager.KEY_CHAT_BG, path).commit();
	}

	/**
	 * Shows the chosen background on a chat's view; none chosen leaves the view as it is.
	 */
	public static void setBackground(View v) {
		String bg = SharedPreferenceManager.getSharedPreferences(v.getContext()).getString(SharedPreferenceManager.KEY_CHAT_BG, "");
		if (new File(bg).isFile()) {
			v.setBackground(Drawable.createFromPath(bg));
		} else {
			// getIdentifier returns 0 for a name with no matching drawable, which leaves the view
			// unchanged.
			int id = v.getResources().getIdentifier(bg, "drawable", v.getContext().getPackageName());
			if (id != 0) {
				v.setBackgroundResource(id);
			}
		}
	}
}
