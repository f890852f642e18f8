/*
 * Keeps the cards in memory only, keyed by each card's mId, inside one instance that is made
 * eagerly. The get and the put are both synchronized on that instance.
 */
package com.garbenor.im;

import com.garbenor.gocom.improtocol.GoComVCard;

import java.util.HashMap;
import java.util.Map;

/**
 * The users' cards as last loaded from the server, kept while the app runs.
 */
public class VCardProvider {

	private static final VCardProvider sInstance = new VCardProvider();

	private final Map<String, GoComVCard> mVCards = new HashMap<String, GoComVCard>();

	public static VCardProvider getInstance() {
		return sInstance;
	}

	/** The kept card, or null. */
	public synchronized GoComVCard loadVCard(String userId) {
		return mVCards.get(userId);
	}

	/** The kept card even while signed in (the screen loads a fresh one itself), or null. */
	public GoComVCard loadVCardAllways(String userId) {
		// Does the same as loadVCard; no other check is made.
		return loadVCard(userId);
	}

	public synchronized void saveVCard(GoComVCard vcard) {
		// A card saved again with the same mId replaces the earlier one. The vcard must not be
		// null, since its mId is read.
		mVCards.put(vcard.mId, vcard);
	}
}
