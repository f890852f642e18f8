// Stand-in for the organisation's IM server that can't be had, doing the real work on this machine: one client's connection, read on its own thread.
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class Session extends Thread {

	private StubServer mServer;
	private Socket mSocket;
	private OutputStream mOut;
	// signed-in user id (before '@', lower-case), null when not signed in
	private volatile String mUserId;

	Session(StubServer server, Socket socket) throws IOException {
		mServer = server;
		mSocket = socket;
		mOut = socket.getOutputStream();
	}

	public String getUserId() {
		return mUserId;
	}

	void setUserId(String userId) {
		mUserId = userId;
	}

	/** Sends one element as one frame. */
	public void send(String xml) throws IOException {
		byte[] frame = FrameInputStream.frame(xml.getBytes(StandardCharsets.UTF_8));
		synchronized(mOut){
			mOut.write(frame);
			mOut.flush();
		}
	}

	@Override
	public void run() {
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// The client declares the stream: prefix in its header; names are taken as written.
			factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
			XMLStreamReader parser = factory.createXMLStreamReader(new FrameInputStream(mSocket.getInputStream()), "UTF-8");
			while(parser.hasNext()){
				int event = parser.next();
				if(event == XMLStreamConstants.START_ELEMENT){
					if(parser.getLocalName().equals("stream:stream")){
						send("<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" id=\""
								+ UUID.randomUUID().toString().replace("-", "").substring(0, 8) + "\">");
					}else{
						mServer.dispatch(this, readElement(parser));
					}
				}else if(event == XMLStreamConstants.END_ELEMENT){
					// only </stream:stream> ends at this level
					break;
				}
			}
		} catch (XMLStreamException | IOException e) {
			// EOF or a closed socket ends the session
		} finally {
			close();
		}
	}

	/** Reads the element whose start tag the parser is on, up to and including its end tag. */
	private Element readElement(XMLStreamReader parser) throws XMLStreamException {
		Element element = new Element();
		element.mName = parser.getLocalName();
		for(int i = 0; i < parser.getAttributeCount(); i++){
			element.mAttrs.put(parser.getAttributeLocalName(i), parser.getAttributeValue(i));
		}
		while(true){
			int event = parser.next();
			if(event == XMLStreamConstants.START_ELEMENT){
				element.mChildren.add(readElement(parser));
			}else if(event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA){
				element.mText.append(parser.getText());
			}else if(event == XMLStreamConstants.END_ELEMENT){
				return element;
			}
		}
	}

	void close() {
		mServer.closed(this);
		try {
			mSocket.close();
		} catch (IOException e) {
		}
	}
}
