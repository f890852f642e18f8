// Stand-in for the organisation's IM server that can't be had, doing the real work on this machine: the users' and groups' avatars on its HTTP side, small (/userpic/) and big (/userbigpic/), posted and fetched as <user or group id>.head.
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class AvatarService {

	private final StubServer mServer;
	// "/userbigpic/" + user key -> the big picture's bytes, and a group's pictures by kind; a user's small one is its mAvatar
	private Map<String, byte[]> mAvatars = new ConcurrentHashMap<String, byte[]>();

	AvatarService(StubServer server) {
		mServer = server;
	}

	void addContexts(HttpServer files) {
		files.createContext("/userpic/", this::avatar);
		files.createContext("/userbigpic/", this::avatar);
	}

	/** The avatar bytes of a kind ("userpic"/"userbigpic") of a user, or null. */
	byte[] get(String kind, String userId) {
		User user = mServer.findUser(StubServer.userKey(userId));
		return kind.equals("userpic") && user != null ? user.mAvatar : mAvatars.get("/" + kind + "/" + StubServer.userKey(userId));
	}

	private void avatar(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String kind = exchange.getHttpContext().getPath();
		String user = path.substring(kind.length(), path.length() - ".head".length());
		User u = mServer.findUser(StubServer.userKey(user));
		byte[] reply;
		if(exchange.getRequestMethod().equals("POST")){
			byte[] body = exchange.getRequestBody().readAllBytes();
			if(kind.equals("/userpic/") && u != null){
				u.mAvatar = body;
			}else{
				mAvatars.put(kind + StubServer.userKey(user), body);
			}
			reply = new byte[0];
		}else{
			reply = get(kind.substring(1, kind.length() - 1), user);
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
