/*
 * Turns expression codes in message text into images. The codes come from a string-array resource,
 * and the drawables are found by the name smiley_ plus the index. The drawable ids are looked up
 * once and cached, while the code array is read again on each call, so a code and its image match
 * only by sharing an index.
 */
package com.garbenor.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.garbenor.core.XApplication;
import com.garbenor.gocom.zx.R;

/**
 * Expressions in message text: each code of R.array.expression_coding stands for the expression
 * image at the same index of getExpressionResIds().
 */
public class ExpressionCoding {

	/**
	 * Filled on the first call of getExpressionResIds and reused after that.
	 */
	private static int[] sResIds;

	/**
	 * The drawables smiley_0, smiley_1, ... for the codes of R.array.expression_coding.
	 */
	public static int[] getExpressionResIds() {
		if (sResIds == null) {
			Context context = XApplication.getApplication();
			int n = context.getResources().getStringArray(R.array.expression_coding).length;
			sResIds = new int[n];
			for (int i = 0; i < n; i++) {
				// For index 3 the name looked up is smiley_3; Resources.getIdentifier returns 0
				// when no drawable has that name.
				sResIds[i] = context.getResources().getIdentifier("smiley_" + i, "drawable", context.getPackageName());
			}
		}
		return sResIds;
	}

	/**
	 * The message with each expression code shown as its image, scaled to scale times the image's
	 * size and aligned as ImageSpan's align.
	 */
	public static CharSequence spanMessage(Context context, String message, float scale, int align) {
		if (message == null) {
			return "";
		}
		String[] codes = context.getResources().getStringArray(R.array.expression_coding);
		int[] resIds = getExpressionResIds();
		SpannableString ss = new SpannableString(message);
		// Both lengths bound the loop, so a code with no image, or an image with no code, is
		// skipped instead of indexing past an array.
		for (int i = 0; i < codes.length && i < resIds.length; i++) {
			// Every occurrence of a code gets its own span. With a code "[a]" in "x[a]y[a]", the
			// first span covers 1 to 4 and the next search starts at 4, finding 5, so the second
			// span covers 5 to 8.
			int start = message.indexOf(codes[i]);
			while (start >= 0) {
				// The drawable is fetched again for each occurrence, so each span holds its own
				// object with its own bounds.
				Drawable d = context.getResources().getDrawable(resIds[i]);
				// A 48x48 image at scale 0.5 is drawn 24x24. The cast truncates, so scale 0.7
				// gives 33 rather than 33.6.
				d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * scale), (int) (d.getIntrinsicHeight() * scale));
				ss.setSpan(new ImageSpan(d, align), start, start + codes[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Searching again from the end of the match keeps matches from overlapping; the
				// loop ends when indexOf returns -1.
				start = message.indexOf(codes[i], start + codes[i].length());
			}
		}
		return ss;
	}

	/**
	 * Draws each image at its intrinsic size.
	 */
	public static CharSequence spanMessage(Context context, String message, int align) {
		return spanMessage(context, message, 1.0f, align);
	}

	/**
	 * The code of the expression drawn by resId.
	 */
	public static String getCodingByResId(int resId) {
		// This is a linear search over the cached ids. The first index whose id equals resId picks
		// the code at that same index; when nothing matches, the result is empty.
		int[] resIds = getExpressionResIds();
		for (int i = 0; i < resIds.length; i++) {
			if (resIds[i] == resId) {
				return XApplication.getApplication().getResources().getStringArray(R.array.expression_coding)[i];
			}
		}
		return "";
	}
}
