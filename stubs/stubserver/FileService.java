// Stand-in for the IM server's file service (the login reply's httpip/httpport), a small working replacement on this machine: takes multipart uploads of chat files, photos and voice, keeps them in memory and serves them back by name.
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class FileService {

	private int mPort;
	private HttpServer mHttp;
	// stored name -> content
	Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();

	FileService(int port) {
		mPort = port;
	}

	void start() throws IOException {
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 0);
		mHttp.createContext("/upload", this::upload);
		mHttp.createContext("/file/", this::download);
		mHttp.start();
	}

	void stop() {
		mHttp.stop(0);
	}

	/** A multipart form with the text part "filename" and the file part "upfile"; the reply is the stored name. */
	private void upload(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, byte[]> parts = parseMultipart(body, ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1));
		byte[] name = parts.get("filename");
		byte[] file = parts.get("upfile");
		if(name == null || file == null){
			reply(exchange, 400, "missing filename or upfile".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String stored = new String(name, StandardCharsets.UTF_8);
		mFiles.put(stored, file);
		reply(exchange, 200, stored.getBytes(StandardCharsets.UTF_8));
	}

	private void download(HttpExchange exchange) throws IOException {
		byte[] file = mFiles.get(URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(6), "UTF-8"));
		if(file == null){
			reply(exchange, 404, new byte[0]);
		}else{
			reply(exchange, 200, file);
		}
	}

	/** Part name -> content of each part between the boundaries. */
	private static Map<String, byte[]> parseMultipart(byte[] body, byte[] boundary) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int start = indexOf(body, boundary, 0);
		while(start >= 0){
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, boundary, start + boundary.length);
			if(headEnd < 0 || next < 0){
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int n = head.indexOf("name=\"");
			if(n >= 0){
				parts.put(head.substring(n + 6, head.indexOf('"', n + 6)), Arrays.copyOfRange(body, headEnd + 4, next - 2));
			}
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		for(int i = from; i <= data.length - what.length; i++){
			int j = 0;
			while(j < what.length && data[i + j] == what[j]){
				j++;
			}
			if(j == what.length){
				return i;
			}
		}
		return -1;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
