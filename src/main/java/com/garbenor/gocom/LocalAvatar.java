package com.garbenor.gocom;

/**
 * Avatars that the app draws itself for conversations that have no user behind them: a recent
 * chat keeps the drawable's id as its local avatar.
 */
public class LocalAvatar {

	public static int getLocalAvatarResId(int localAvatar) {
		return localAvatar;
	}
}
