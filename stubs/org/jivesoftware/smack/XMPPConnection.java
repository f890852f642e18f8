/*
 * Stand-in for the forked Smack library: a small working replacement holding only the members this app calls.
 */
package org.jivesoftware.smack;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.proxy.DirectSocketFactory;
import org.jivesoftware.smack.util.GoComInputStream;
import org.jivesoftware.smack.util.GoComOutputStream;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One socket in GoCom frames both ways. The client opens with a stream header, waits for the
 * server's, then writes each packet's toXML in one flush. A daemon reader parses each child of the
 * server's stream with the provider registered for its name and hands the packet to the collectors
 * (on the reader thread) and the listeners (on one listener thread, in arrival order).
 */
public class XMPPConnection {
	public static Logger logger = Logger.getLogger("XMPPConnection");

	private final ConnectionConfiguration mConfig;
	private final CopyOnWriteArrayList<PacketCollector> mCollectors = new CopyOnWriteArrayList<PacketCollector>();
	private final Map<PacketListener, PacketFilter> mListeners = new ConcurrentHashMap<PacketListener, PacketFilter>();

	private Socket mSocket;
	private Writer mWriter;
	private ExecutorService mListenerExecutor;
	private volatile boolean mConnected;
	private volatile boolean mStreamOpened;

	public XMPPConnection(ConnectionConfiguration config) {
		mConfig = config;
	}

	/**
	 * Returns once the server's stream header has arrived; throws if it does not come within the
	 * reply timeout or the socket cannot be opened.
	 */
	public void connect() throws XMPPException {
		String host = DirectSocketFactory.mapIp.get(mConfig.getHost());
		if (host == null) {
			host = mConfig.getHost();
		}
		final CountDownLatch opened = new CountDownLatch(1);
		mListenerExecutor = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "Smack Listener Processor");
			t.setDaemon(true);
			return t;
		});
		mStreamOpened = false;
		try {
			final XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			mSocket = new Socket(host, mConfig.getPort());
			mConnected = true;
			final InputStream in = new GoComInputStream(mSocket.getInputStream());
			mWriter = new OutputStreamWriter(new GoComOutputStream(new BufferedOutputStream(mSocket.getOutputStream())), "UTF-8");
			write("<stream:stream to=\"" + mConfig.getHost() + "\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\">");
			Thread reader = new Thread(() -> readPackets(parser, in, opened), "Smack Packet Reader");
			reader.setDaemon(true);
			reader.start();
			opened.await(SmackConfiguration.getPacketReplyTimeout(), TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			close();
			throw new XMPPException("Could not connect to " + host + ":" + mConfig.getPort(), e);
		}
		if (!mStreamOpened) {
			disconnect();
			throw new XMPPException("No response from the server.");
		}
	}

	public boolean isConnected() {
		return mConnected;
	}

	/**
	 * Ends the stream and closes the socket, which stops the reader.
	 */
	public void disconnect() {
		if (mConnected) {
			try {
				write("</stream:stream>");
			} catch (IOException e) {
			}
		}
		close();
	}

	public void sendPacket(Packet packet) {
		logger.warning("send:" + packet.getClass().getSimpleName());
		try {
			write(packet.toXML());
		} catch (IOException e) {
			logger.warning("send failed:" + e);
		}
	}

	public PacketCollector createPacketCollector(PacketFilter filter) {
		PacketCollector collector = new PacketCollector(this, filter);
		mCollectors.add(collector);
		return collector;
	}

	void removePacketCollector(PacketCollector collector) {
		mCollectors.remove(collector);
	}

	public void addPacketListener(PacketListener listener, PacketFilter filter) {
		mListeners.put(listener, filter);
	}

	public void removePacketListener(PacketListener listener) {
		mListeners.remove(listener);
	}

	public String getUser() {
		return null;
	}

	/**
	 * Servers of this app sign in with their own packet, so subclasses override this.
	 */
	public synchronized void login(String username, String password, String resource) throws XMPPException {
		throw new XMPPException("not supported");
	}

	public String getHost() {
		return mConfig.getHost();
	}

	public int getPort() {
		return mConfig.getPort();
	}

	/**
	 * One flush per call, so a stanza up to the writer's buffer size leaves as one frame.
	 */
	private void write(String xml) throws IOException {
		synchronized (mWriter) {
			mWriter.write(xml);
			mWriter.flush();
		}
	}

	private void close() {
		mConnected = false;
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}
		if (mListenerExecutor != null) {
			mListenerExecutor.shutdown();
		}
	}

	private void readPackets(XmlPullParser parser, InputStream in, CountDownLatch opened) {
		try {
			// setInput already reads, so it runs here rather than in connect.
			parser.setInput(in, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT && !(event == XmlPullParser.END_TAG && parser.getDepth() == 1)) {
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 1) {
					mStreamOpened = true;
					opened.countDown();
				} else if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					PacketProvider provider = ProviderManager.getInstance().getPacketProvider(parser.getName());
					Packet packet = provider == null ? null : provider.parsePacket(parser);
					// Providers may stop on the start tag of an empty element or inside it.
					while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() != 2) {
						parser.next();
					}
					if (packet != null) {
						deliver(packet);
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			if (mConnected) {
				logger.warning("read failed:" + e);
			}
		}
		opened.countDown();
		if (mConnected) {
			disconnect();
		}
	}

	private void deliver(final Packet packet) {
		for (PacketCollector collector : mCollectors) {
			collector.processPacket(packet);
		}
		for (final Map.Entry<PacketListener, PacketFilter> entry : mListeners.entrySet()) {
			if (entry.getValue().accept(packet)) {
				mListenerExecutor.execute(() -> entry.getKey().processPacket(packet));
			}
		}
	}
}
