// Stand-in for the IM server's business channels that can't be had, doing the real work on this machine: publishes a channel's articles to its signed-in subscribers, keeps what users write to a channel (<biz type="p2b">), serves the channels' icons on port 9910 and the history pages of the channels dynamic, notification and schedule.
package stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class BizService {

	static final int ICON_PORT = 9910;
	// the kind of a history page (".../mobile/<kind>-history.jsp") -> its channel's id
	private static final String[][] HISTORIES = {{"news", "dynamic"}, {"activity", "notification"}, {"schedule", "schedule"}};

	private StubServer mServer;
	private HttpServer mIconHttp;
	// channel id -> what users wrote to it, oldest first
	private Map<String, List<Element>> mWritten = new ConcurrentHashMap<String, List<Element>>();

	BizService(StubServer server) {
		mServer = server;
	}

	void addHandlers(Map<String, StubServer.Handler> handlers) {
		handlers.put("biz/p2b", this::p2b);
	}

	/** The icon server, and the history pages on the portal server. */
	void start(HttpServer portal) throws IOException {
		mIconHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ICON_PORT), 0);
		mIconHttp.createContext("/biz/", this::icon);
		mIconHttp.setExecutor(Executors.newCachedThreadPool());
		mIconHttp.start();
		for(String[] history : HISTORIES){
			portal.createContext("/wlzx/hdzx/mobile/" + history[0] + "-history.jsp", exchange -> history(exchange, history[1]));
		}
	}

	void stop() {
		mIconHttp.stop(0);
	}

	/** A message that a user wrote in a channel's chat: kept for the channel; the client waits for no answer. */
	private void p2b(Session session, Element request) {
		mWritten.computeIfAbsent(request.get("appid"), k -> new CopyOnWriteArrayList<Element>()).add(request);
	}

	/** What users wrote to a channel, oldest first, each as "user: text" (the message type for what is not a text). */
	List<String> getWritten(String channelId) {
		List<String> written = new ArrayList<String>();
		for(Element e : mWritten.getOrDefault(channelId, new ArrayList<Element>())){
			String text = e.get("msgtype");
			for(Element c : e.mChildren){
				text = c.mName.equals("body") ? c.mText.toString() : text;
			}
			written.add(StubServer.userKey(e.get("from")) + ": " + text);
		}
		return written;
	}

	/** Adds an article to a channel and sends it to its subscribers that are signed in; the others get it at their next sign-in. */
	void publish(String channelId, String id, String title, String description) throws IOException {
		Channel channel = mServer.mChannels.get(channelId);
		org.w3c.dom.Element article = channel.addArticle(id, title, description);
		for(String user : channel.mSubscribers){
			Session session = mServer.getSession(user);
			if(session != null){
				session.send(channel.articleXml(article, mServer.getHttpBase()));
			}
		}
	}

	/** /biz/<appId>.png: the icon of the channel or application, a square of a colour of its own. */
	private void icon(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(5);
		if(name.endsWith(".png") && name.indexOf('/') < 0){
			StubServer.send(exchange, "image/png", FileService.png(name));
		}else{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	/** The channel's articles sent to the user of the token (one of its subscribers), newest first, each linking to its page. */
	private void history(HttpExchange exchange, String channelId) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String token = query.substring(query.indexOf("token=") + 6).split("&")[0];
		String user = StubServer.userKey(new String(Base64.getMimeDecoder().decode(URLDecoder.decode(token, "UTF-8")), StandardCharsets.UTF_8));
		Channel channel = mServer.mChannels.get(channelId);
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(StubServer.escape(channel.mName)).append("</title></head><body><ul>");
		List<org.w3c.dom.Element> articles = new ArrayList<org.w3c.dom.Element>(channel.mArticles);
		for(int i = articles.size() - 1; i >= 0 && channel.isSubscriber(user); i--){
			org.w3c.dom.Element a = articles.get(i);
			sb.append("<li><a href=\"").append(mServer.getHttpBase()).append("/biz/").append(channelId).append('/').append(a.getAttribute("id"))
					.append(".html\">").append(StubServer.escape(a.getAttribute("title"))).append("</a> ").append(a.getAttribute("datetime")).append("</li>");
		}
		StubServer.send(exchange, "text/html; charset=utf-8", sb.append("</ul></body></html>").toString());
	}
}
