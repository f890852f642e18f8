// Stand-in for the IM server's file service (the login reply's httpip/httpport), a small working replacement on this machine: takes multipart uploads of chat files, photos and voice, keeps them in memory and serves them back by name; serves the package of the app's published version and the business channels' menus, icons and article pages.
package stubserver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class FileService {

	private StubServer mServer;
	// stored name -> content
	Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();

	// set while downloads stop half way (StubServer.holdDownloads)
	volatile CountDownLatch mHeld;

	FileService(StubServer server) {
		mServer = server;
	}

	void addContexts(HttpServer files) {
		files.createContext("/upload", this::upload);
		files.createContext("/file/", this::download);
		files.createContext("/biz/", this::biz);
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
		CountDownLatch held = mHeld;
		if(file == null){
			reply(exchange, 404, new byte[0]);
		}else if(held != null){
			exchange.sendResponseHeaders(200, file.length);
			OutputStream os = exchange.getResponseBody();
			os.write(file, 0, file.length / 2);
			os.flush();
			try {
				held.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			os.write(file, file.length / 2, file.length - file.length / 2);
			os.close();
		}else{
			reply(exchange, 200, file);
		}
	}

	/**
	 * A channel's menu (/biz/menu?bizid=), its icon (/biz/<id>.png) and pictures (/biz/<id>/<name>.png), its article pages
	 * (/biz/<id>/<article id>.html), their list (/biz/<id>/list.html), attached files and the
	 * mail page (see Channel.page).
	 */
	private void biz(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(5);
		String query = exchange.getRequestURI().getQuery();
		try {
			if(path.equals("menu") && query != null && mServer.mChannels.containsKey(query.substring(6))){
				reply(exchange, 200, mServer.mChannels.get(query.substring(6)).menuXml(mServer.getHttpBase()).getBytes(StandardCharsets.UTF_8));
			}else if(path.endsWith(".png") && mServer.mChannels.containsKey(path.split("[/.]")[0])){
				reply(exchange, 200, png(path));
			}else{
				int slash = path.indexOf('/');
				Channel channel = slash < 0 ? null : mServer.mChannels.get(path.substring(0, slash));
				String page = channel == null ? null : channel.page(path.substring(slash + 1), mServer.getHttpBase());
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
				reply(exchange, page == null ? 404 : 200, page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The app's package of a version: its name and version, then bytes of its own, as large as a small app. */
	static byte[] appPackage(String version) {
		byte[] pkg = new byte[256 * 1024];
		new Random(version.hashCode()).nextBytes(pkg);
		byte[] head = ("GoCom " + version + "\n").getBytes(StandardCharsets.UTF_8);
		System.arraycopy(head, 0, pkg, 0, head.length);
		return pkg;
	}

	/** A picture for name, of a colour of its own: a channel's icon a square, an article's picture (a/b) a landscape photo. */
	static byte[] png(String name) throws IOException {
		int width = name.indexOf('/') < 0 ? 48 : 160;
		BufferedImage icon = new BufferedImage(width, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = icon.getGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, width, 48);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(icon, "png", png);
		return png.toByteArray();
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
