/*
 * Stand-in for the forked Smack library: a small working replacement holding only the members this app calls.
 */
package org.jivesoftware.smack.provider;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide map from top-level element name to its PacketProvider.
 */
public class ProviderManager {
	private static final ProviderManager sInstance = new ProviderManager();

	private final ConcurrentHashMap<String, PacketProvider> mProviders = new ConcurrentHashMap<String, PacketProvider>();

	public static ProviderManager getInstance() {
		return sInstance;
	}

	public void addPacketProvider(String elementName, PacketProvider provider) {
		mProviders.put(elementName, provider);
	}

	public PacketProvider getPacketProvider(String elementName) {
		return mProviders.get(elementName);
	}
}
