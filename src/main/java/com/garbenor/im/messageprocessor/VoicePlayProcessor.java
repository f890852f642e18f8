/*
 * One shared player for voice messages: play() stops whatever is playing, sends the sound to the
 * speaker or the earpiece according to a stored preference, and reports start, completion, stop or
 * error through the event manager with the message as the parameter. A message whose file is
 * missing is kept in mWaiting and its download is requested. When a DownloadChatFile event ends
 * for that same object, the message is played. Every way out goes through end(), which releases
 * the player, clears mPlaying and then fires the event.
 */
package com.garbenor.im.messageprocessor;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.im.XMessage;

/**
 * Plays one voice message at a time, on the speaker or the earphone as set (kept in prefs "Gocom",
 * "speakeron"), telling VoicePlayStarted, VoicePlayCompletioned, VoicePlayStoped or VoicePlayErrored
 * with the message.
 */
public class VoicePlayProcessor implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, EventManager.OnEventListener {

	private static VoicePlayProcessor sInstance;

	/**
	 * Non-null exactly while mPlaying is non-null: play() sets both before anything can fail, and
	 * end() clears both, so stop() only needs to test mPlaying.
	 */
	private MediaPlayer mMediaPlayer;
	private XMessage mPlaying;
	/**
	 * The message to play once its download ends.
	 */
	private XMessage mWaiting;

	public static VoicePlayProcessor getInstance() {
		if (sInstance == null) {
			sInstance = new VoicePlayProcessor();
		}
		return sInstance;
	}

	private VoicePlayProcessor() {
		AndroidEventManager.getInstance().addEventListener(EventCode.DownloadChatFile, this, false);
	}

	public boolean isSpeakerOn() {
		// Defaults to true, so the speaker is used until the user turns it off.
		return XApplication.getApplication().getSharedPreferences(SharedPreferenceManager.SP_APP, Context.MODE_PRIVATE).getBoolean("speakeron", true);
	}

	public void setSpeakerOn(boolean bOn) {
		// commit() writes the value to disk before it returns.
		XApplication.getApplication().getSharedPreferences(SharedPreferenceManager.SP_APP, Context.MODE_PRIVATE).edit().putBoolean("speakeron", bOn).commit();
	}

	public boolean isPlaying(XMessage m) {
		// Compares ids rather than objects, so a reloaded copy of the playing message still
		// counts; m must not be null.
		return mPlaying != null && mPlaying.getId().equals(m.getId());
	}

	/**
	 * Plays the message's file, stopping the one playing; a message that is playing stops. A file
	 * not downloaded yet is requested and plays when it is here.
	 */
	public void play(XMessage m) {
		// Read before stop(), which clears mPlaying, so tapping the message that is playing only
		// stops it.
		boolean bSame = isPlaying(m);
		stop();
		if (bSame) {
			return;
		}
		if (!m.isFileExists()) {
			// A later play() of another missing file replaces this, so only the last waiting
			// message plays when its download ends; stop() leaves it in place.
			mWaiting = m;
			PhotoMessageDownloadProcessor.getInstance().requestDownload(m, false);
			return;
		}
		boolean bSpeaker = isSpeakerOn();
		AudioManager am = (AudioManager) XApplication.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Earpiece output needs communication mode as well as speakerphone off, and the stream
		// type below matches the chosen route.
		am.setMode(bSpeaker ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
		am.setSpeakerphoneOn(bSpeaker);
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(bSpeaker ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		// Set before preparing, so that end() in the catch has the message to report
		// VoicePlayErrored with.
		mPlaying = m;
		try {
			mMediaPlayer.setDataSource(m.getFilePath());
			// prepare() is synchronous, so the file is opened and read on the calling thread
			// before start().
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			AndroidEventManager.getInstance().runEvent(EventCode.VoicePlayStarted, m);
		} catch (Exception e) {
			// A failure in setDataSource, prepare or start releases the player and reports an
			// error, and VoicePlayStarted is then never sent.
			end(EventCode.VoicePlayErrored);
		}
	}

	public void stop() {
		if (mPlaying != null) {
			mMediaPlayer.stop();
			end(EventCode.VoicePlayStoped);
		}
	}

	/**
	 * mPlaying is cleared before the event runs, so a listener calling isPlaying() or play() sees
	 * nothing playing.
	 */
	private void end(int code) {
		XMessage m = mPlaying;
		mMediaPlayer.release();
		mMediaPlayer = null;
		mPlaying = null;
		AndroidEventManager.getInstance().runEvent(code, m);
	}

	@Override
	public void onEventRunEnd(Event event) {
		// The comparison is by identity, so only the object passed to play() matches; a failed
		// download drops the wait without playing anything.
		if (event.getParamAtIndex(0) == mWaiting) {
			mWaiting = null;
			if (event.isSuccess()) {
				play((XMessage) event.getParamAtIndex(0));
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		end(EventCode.VoicePlayCompletioned);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		end(EventCode.VoicePlayErrored);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}
}
