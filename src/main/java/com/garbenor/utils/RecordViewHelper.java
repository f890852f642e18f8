package com.garbenor.utils;

/**
 * Voice recording for input bars: what a listener hears of a recording.
 */
public class RecordViewHelper {

	public interface OnRecordListener {
		void onRecordStarted();

		void onRecordEnded(String strRecordPath);

		void onRecordFailed(boolean bFailByNet);
	}
}
