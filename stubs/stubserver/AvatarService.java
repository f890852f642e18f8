// Stand-in for the organisation's IM server that can't be had, doing the real work on this machine: its HTTP side for the users' avatars, small (/userpic/) and big (/userbigpic/), posted and fetched as <user id>.head.
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class AvatarService {

	private HttpServer mHttp;
	// "/userpic/" or "/userbigpic/" + user key -> the picture's bytes
	private Map<String, byte[]> mAvatars = new ConcurrentHashMap<String, byte[]>();

	void start(int port) throws IOException {
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mHttp.createContext("/userpic/", this::avatar);
		mHttp.createContext("/userbigpic/", this::avatar);
		mHttp.start();
	}

	void stop() {
		mHttp.stop(0);
	}

	/** The avatar bytes of a kind ("userpic"/"userbigpic") of a user, or null. */
	byte[] get(String kind, String userId) {
		return mAvatars.get("/" + kind + "/" + StubServer.userKey(userId));
	}

	private void avatar(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String kind = exchange.getHttpContext().getPath();
		String key = kind + StubServer.userKey(path.substring(kind.length(), path.length() - ".head".length()));
		byte[] reply;
		if(exchange.getRequestMethod().equals("POST")){
			mAvatars.put(key, exchange.getRequestBody().readAllBytes());
			reply = new byte[0];
		}else{
			reply = mAvatars.get(key);
		}
		exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length == 0 ? -1 : reply.length);
		if(reply != null && reply.length > 0){
			OutputStream os = exchange.getResponseBody();
			os.write(reply);
			os.close();
		}
		exchange.close();
	}
}
