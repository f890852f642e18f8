package com.garbenor.im;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.improtocol.GoComVCard;

import java.util.HashMap;
import java.util.Map;

/**
 * The users' cards as last loaded or saved in this run of the app.
 */
public class VCardProvider implements EventManager.OnEventListener {

	private static VCardProvider sInstance;

	private final Map<String, GoComVCard> mMapIdToVCard = new HashMap<String, GoComVCard>();

	public static synchronized VCardProvider getInstance() {
		if (sInstance == null) {
			sInstance = new VCardProvider();
		}
		return sInstance;
	}

	private VCardProvider() {
		AndroidEventManager.getInstance().addEventListener(EventCode.IM_LoadVCard, this, false);
		AndroidEventManager.getInstance().addEventListener(EventCode.IM_SaveVCard, this, false);
	}

	/**
	 * The cached card of a user, or null when none was loaded yet.
	 */
	public GoComVCard loadVCard(String userId) {
		return mMapIdToVCard.get(userId.toLowerCase());
	}

	@Override
	public void onEventRunEnd(Event event) {
		if (event.isSuccess()) {
			GoComVCard card = (GoComVCard) (event.getEventCode() == EventCode.IM_LoadVCard
					? event.getReturnParamAtIndex(0) : event.getParamAtIndex(0));
			mMapIdToVCard.put(card.mId.toLowerCase(), card);
		}
	}
}
