package com.garbenor.utils;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garbenor.gocom.FilePaths;
import com.garbenor.im.XMessage;

/**
 * Records voice while its button is held down: an AMR file from the microphone, ended when the
 * button is let go. A recording under a second, or one the microphone refuses, fails.
 */
public class RecordViewHelper implements View.OnTouchListener {

	public interface OnRecordListener {
		void onRecordStarted();

		void onRecordEnded(String strRecordPath);

		void onRecordFailed(boolean bFailByNet);
	}

	private OnRecordListener mListener;
	private MediaRecorder mRecorder;
	private String mPath;
	private long mStartTime;
	private int mRecordSeconds;

	public RecordViewHelper(View button, OnRecordListener listener) {
		mListener = listener;
		button.setOnTouchListener(this);
	}

	/**
	 * The length of the last recording that ended.
	 */
	public int getRecordSeconds() {
		return mRecordSeconds;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			start();
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			end();
		}
		return true;
	}

	private void start() {
		mPath = FilePaths.getChatFileSavePath(XMessage.buildMessageId() + ".amr");
		new java.io.File(mPath).getParentFile().mkdirs();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			mRecorder.release();
			mRecorder = null;
			mListener.onRecordFailed(false);
			return;
		}
		mStartTime = SystemClock.elapsedRealtime();
		mListener.onRecordStarted();
	}

	private void end() {
		if (mRecorder == null) {
			return;
		}
		mRecordSeconds = (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			mRecordSeconds = 0;
		}
		mRecorder.release();
		mRecorder = null;
		if (mRecordSeconds < 1) {
			new java.io.File(mPath).delete();
			mListener.onRecordFailed(false);
		} else {
			mListener.onRecordEnded(mPath);
		}
	}
}
