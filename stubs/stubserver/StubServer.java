// Stand-in for the organisation's IM server that can't be had, doing the real work on this machine: holds its state in memory and answers the client's requests.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Node;

public class StubServer {

	interface Handler {
		void handle(Session session, Element request) throws IOException;
	}

	private File mDataFile;
	private int mImPort;
	private int mHttpPort = 9903;
	private int mAsPort = 9904;
	private ServerSocket mServerSocket;
	private RegistService mRegistService = new RegistService(this);
	private AvatarService mAvatarService = new AvatarService(this);
	// the file server (avatars, files) on mHttpPort, and the portal's web services on 8801
	private HttpServer mFileHttp, mPortalHttp;
	// the AS server (the work circle, the portal's sports pages) on mAsPort
	private HttpServer mAsHttp;
	private ContactService mContactService = new ContactService(this);
	private FileService mFileService = new FileService(this);
	// channel id -> channel, from the data file
	Map<String, Channel> mChannels = new LinkedHashMap<String, Channel>();
	// the duty portal's pages and JSON on the portal server, its sports pages on the application server
	PortalService mPortal;
	private BlogService mBlogService = new BlogService(this);
	// the channels' live articles, what users write to them, their icons and history pages
	private BizService mBizService = new BizService(this);

	String mDomain;
	Map<String, Department> mDepartments = Collections.synchronizedMap(new LinkedHashMap<String, Department>());
	Map<String, User> mUsers = Collections.synchronizedMap(new LinkedHashMap<String, User>());
	// signed-in user id -> its session
	Map<String, Session> mSignedIn = Collections.synchronizedMap(new HashMap<String, Session>());
	private Set<Session> mOpen = Collections.synchronizedSet(new HashSet<Session>());
	// element name + "/" + type attribute -> handler
	private Map<String, Handler> mHandlers = new HashMap<String, Handler>();
	// receiver id -> one-to-one messages kept while it was signed out, oldest first
	private Map<String, List<Element>> mPending = new HashMap<String, List<Element>>();
	// user id -> ids of the messages it has read
	private Map<String, Set<String>> mRead = new HashMap<String, Set<String>>();
	private int mLastMsgId;
	final GroupService mGroupService;

	public StubServer(File dataFile, int imPort) {
		mDataFile = dataFile;
		mImPort = imPort;
		mHandlers.put("sys/challenge", this::sysChallenge);
		mHandlers.put("sys/login", this::sysLogin);
		mHandlers.put("sys/logout", this::sysLogout);
		mHandlers.put("msg/p2p", this::msgP2p);
		mHandlers.put("msg/getofflinemsg", this::msgGetOffline);
		mHandlers.put("msg/updateofflinemsg", this::msgUpdateOffline);
		mHandlers.put("msg/updatemsg", this::msgUpdate);
		// profile and settings
		mHandlers.put("sys/updateuser", this::sysUpdateUser);
		mHandlers.put("sys/sign", this::sysSign);
		mHandlers.put("sys/getsign", this::sysGetSign);
		mHandlers.put("sys/updatetimestamp", this::sysUpdateTimestamp);
		mHandlers.put("sys/getnotifysettings", this::sysGetNotifySettings);
		mHandlers.put("sys/updatenotifysetting", this::sysUpdateNotifySetting);
		mHandlers.put("sys/mobileversion", this::sysMobileVersion);
		mHandlers.put("sys/changepwd", this::sysChangePwd);
		mGroupService = new GroupService(this, mHandlers);
		mContactService.addHandlers(mHandlers);
		mBizService.addHandlers(mHandlers);
	}

	public int getHttpPort() {
		return mHttpPort;
	}

	/** "http://host:port" of the file service, as links to it are written. */
	String getHttpBase() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + mHttpPort;
	}

	public int getAsPort() {
		return mAsPort;
	}

	/** The session of a signed-in user (id before '@'), or null. */
	public Session getSession(String userId) {
		return mSignedIn.get(userId.toLowerCase());
	}

	/** How many one-to-one messages are still kept for a user (id with or without "@domain"). */
	public synchronized int getPendingCount(String userId) {
		return pending(userKey(userId)).size();
	}

	/** Whether a user has reported a channel's article as read. */
	public synchronized boolean isBizRead(String userId, String articleId) {
		Set<String> read = mRead.get(userKey(userId));
		return read != null && read.contains("biz" + articleId);
	}

	/** Publishes a text article on a channel: its subscribers get it now, or at their next sign-in. */
	public void publishBiz(String channelId, String id, String title, String description) throws IOException {
		mBizService.publish(channelId, id, title, description);
	}

	/** What users wrote to a channel, oldest first, each as "user: text". */
	public List<String> getBizWritten(String channelId) {
		return mBizService.getWritten(channelId);
	}

	/** Whether a user has reported a message as read. */
	public synchronized boolean isRead(String userId, String msgId) {
		Set<String> read = mRead.get(userKey(userId));
		return read != null && read.contains(msgId);
	}

	/** The content of an uploaded file, or null. */
	public byte[] getUploadedFile(String name) {
		return mFileService.mFiles.get(name);
	}

	/** The code last sent to a mobile number and not used yet, or null: what the SMS would carry. */
	public String getValidateCode(String mobile) {
		return mRegistService.mCodes.get(mobile);
	}

	public void start() throws Exception {
		load();
		mRegistService.start();
		mFileHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mHttpPort), 0);
		mPortalHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ContactService.PORTAL_PORT), 0);
		mAsHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mAsPort), 0);
		mAvatarService.addContexts(mFileHttp);
		mFileService.addContexts(mFileHttp);
		mContactService.addContexts(mPortalHttp);
		mBlogService.addContexts(mAsHttp);
		// each exchange on its own thread, so that a client that stops half way holds up no other
		mFileHttp.setExecutor(Executors.newCachedThreadPool());
		mPortalHttp.setExecutor(Executors.newCachedThreadPool());
		mAsHttp.setExecutor(Executors.newCachedThreadPool());
		mPortal = new PortalService(this, new File(mDataFile.getParentFile(), "portal.xml"));
		mPortal.addContexts(mPortalHttp);
		mPortal.addAsContexts(mAsHttp);
		mAsHttp.createContext("/message_history.jsp", this::history);
		mBizService.start(mPortalHttp);
		mFileHttp.start();
		mPortalHttp.start();
		mAsHttp.start();
		mServerSocket = new ServerSocket(mImPort, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			try {
				while(true){
					Socket socket = mServerSocket.accept();
					Session session = new Session(this, socket);
					mOpen.add(session);
					session.start();
				}
			} catch (IOException e) {
				// stop() closed the server socket
			}
		}, "stubserver-accept");
		accept.start();
	}

	public void stop() throws IOException {
		mServerSocket.close();
		mRegistService.stop();
		mFileHttp.stop(0);
		mPortalHttp.stop(0);
		mAsHttp.stop(0);
		mBizService.stop();
		List<Session> open;
		synchronized(mOpen){
			open = new ArrayList<Session>(mOpen);
		}
		for(Session session : open){
			session.close();
		}
	}

	private void load() throws Exception {
		org.w3c.dom.Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(mDataFile).getDocumentElement();
		mDomain = root.getAttribute("domain");
		org.w3c.dom.Element version = (org.w3c.dom.Element)root.getElementsByTagName("mobileversion").item(0);
		setMobileVersion(version.getAttribute("version"), version.getAttribute("description"));
		loadDepartments(root, null);
		for(int i = 0; i < root.getElementsByTagName("biz").getLength(); i++){
			Channel channel = new Channel((org.w3c.dom.Element)root.getElementsByTagName("biz").item(i));
			mChannels.put(channel.mId, channel);
		}
	}

	private void loadDepartments(org.w3c.dom.Element parent, String parentId) {
		for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()){
			if(node.getNodeType() != Node.ELEMENT_NODE){
				continue;
			}
			org.w3c.dom.Element e = (org.w3c.dom.Element)node;
			if(e.getTagName().equals("dept")){
				Department department = new Department(e.getAttribute("id"), e.getAttribute("name"), parentId);
				mDepartments.put(department.mId, department);
				loadDepartments(e, department.mId);
			}else if(e.getTagName().equals("group")){
				mGroupService.load(e);
			}else if(e.getTagName().equals("user")){
				User user = new User();
				user.mId = e.getAttribute("id").toLowerCase();
				user.mPassword = e.getAttribute("password");
				user.mTrueName = e.getAttribute("truename");
				user.mDepartmentId = parentId;
				user.mMobile = e.getAttribute("mobile");
				user.mEmail = e.getAttribute("email");
				user.mDuty = e.getAttribute("duty");
				user.mSex = e.getAttribute("sex");
				user.mNeedApprove = "true".equals(e.getAttribute("needapprove"));
				if(e.hasAttribute("avatar")){
					user.mAvatar = Base64.getDecoder().decode(e.getAttribute("avatar"));
				}
				mUsers.put(user.mId, user);
			}
		}
	}

	/** The user with this id (lower-case) or this mobile number, or null. */
	User findUser(String idOrMobile) {
		synchronized(mUsers){
			if(mUsers.containsKey(idOrMobile)){
				return mUsers.get(idOrMobile);
			}
			for(User u : mUsers.values()){
				if(u.mMobile.equals(idOrMobile)){
					return u;
				}
			}
			return null;
		}
	}

	void dispatch(Session session, Element request) throws IOException {
		Handler handler = mHandlers.get(request.mName + "/" + request.get("type"));
		if(handler == null){
			System.err.println("stubserver: no handler for <" + request.mName + "> " + request.mAttrs);
		}else{
			handler.handle(session, request);
		}
	}

	/** Ends the signed-in state of a session, if it still owns its user. */
	void signOut(Session session) {
		String userId = session.getUserId();
		if(userId != null){
			mSignedIn.remove(userId, session);
			session.setUserId(null);
		}
	}

	void closed(Session session) {
		signOut(session);
		mOpen.remove(session);
	}

	private void sysChallenge(Session session, Element request) throws IOException {
		session.send(tag("sys", "type", "challenge", "result", "ok"));
	}

	private void sysLogin(Session session, Element request) throws IOException {
		String userid = request.get("userid").toLowerCase();
		int at = userid.indexOf('@');
		User user = at < 0 ? null : findUser(userid.substring(0, at));
		String reason = null;
		if(at < 0 || !userid.substring(at + 1).equals(mDomain.toLowerCase())){
			reason = "nodomain";
		}else if(user == null){
			reason = "no userid node";
		}else if(!user.mPassword.equals(request.get("password"))){
			reason = "password error";
		}
		if(reason != null){
			session.send(tag("sys", "type", "login", "result", "no", "reason", reason));
			return;
		}
		signOut(session);
		session.setUserId(user.mId);
		mSignedIn.put(user.mId, session);
		session.send(tag("sys", "type", "login", "result", "ok", "httpip", "local", "httpport", String.valueOf(mHttpPort),
				"asip", "local", "asport", String.valueOf(mAsPort), "truename", user.mTrueName));
	}

	private void sysLogout(Session session, Element request) throws IOException {
		signOut(session);
	}

	/** The opinions posted to the portal (id, user, title, content, photos: their count). */
	public List<Map<String, String>> getOpinions() {
		return mPortal.mOpinions;
	}

	/** The address that a portal meeting's QR code holds. */
	public String getMeetingCode(String meetingId) {
		return "http://127.0.0.1:" + ContactService.PORTAL_PORT + "/wlzx/hdzx/mobile/meetingSign.jsp?meetingId=" + meetingId;
	}

	/** Gives a one-to-one message its server id and relays it, or keeps it while the receiver is signed out. */
	private synchronized void msgP2p(Session session, Element request) {
		String to = userKey(request.get("to"));
		if(!mUsers.containsKey(to)){
			System.err.println("stubserver: message to unknown user " + request.get("to") + " dropped");
			return;
		}
		request.mAttrs.put("id", String.valueOf(++mLastMsgId));
		mHistory.add(request);
		deliver(to, request);
	}

	/** Every message relayed, one-to-one and group, for the chat-history page. */
	final List<Element> mHistory = Collections.synchronizedList(new ArrayList<Element>());

	/**
	 * The chat-history page: the messages between userid and peerid (a user for peertype 0, else a
	 * group), oldest first, each as sender and text.
	 */
	private void history(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for(String pair : exchange.getRequestURI().getRawQuery().split("&")){
			q.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		}
		String user = userKey(q.get("userid")), peer = q.get("peerid");
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><ul>");
		synchronized(mHistory){
			for(Element m : mHistory){
				boolean p2p = m.get("guid") == null;
				if("0".equals(q.get("peertype")) ? p2p && (userKey(m.get("from")).equals(user) && userKey(m.get("to")).equals(userKey(peer))
						|| userKey(m.get("from")).equals(userKey(peer)) && userKey(m.get("to")).equals(user)) : !p2p && peer.equals(m.get("guid"))){
					sb.append("<li>").append(escape(m.get("fromname") != null ? m.get("fromname") : m.get("from"))).append(": ")
							.append(escape(text(m))).append("</li>");
				}
			}
		}
		send(exchange, "text/html; charset=utf-8", sb.append("</ul></body></html>").toString());
	}

	/** Answers an HTTP request with body, of the content type. */
	static void send(HttpExchange exchange, String type, String body) throws IOException {
		send(exchange, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static String text(Element e) {
		// a text range holds its text in "content"
		StringBuilder sb = new StringBuilder(e.mText.toString().trim()).append("range".equals(e.mName) && "text".equals(e.get("type")) ? e.get("content") : "");
		for(Element c : e.mChildren){
			sb.append(text(c));
		}
		return sb.toString();
	}

	synchronized int nextMsgId() {
		return ++mLastMsgId;
	}

	/** Relays a message to a user, or keeps it while the user is signed out. */
	synchronized void deliver(String to, Element request) {
		Session receiver = mSignedIn.get(to);
		if(receiver != null){
			try {
				receiver.send(request.toXml());
				return;
			} catch (IOException e) {
				// the receiver's connection is gone: keep the message
			}
		}
		mPending.computeIfAbsent(to, k -> new ArrayList<Element>()).add(request);
	}

	/** msgtype "all": one marker per sender with its newest id; else the messages from sender uid. */
	private synchronized void msgGetOffline(Session session, Element request) throws IOException {
		List<Element> pending = pending(session.getUserId());
		StringBuilder sb = new StringBuilder();
		if("all".equals(request.get("msgtype"))){
			sb.append(startTag("msg", "type", "offlinemsg", "result", "ok"));
			Map<String, Element> newest = new LinkedHashMap<String, Element>();
			for(Element msg : pending){
				newest.put(userKey(msg.get("from")), msg);
			}
			for(Element msg : newest.values()){
				sb.append(tag("msg", "type", "p2p", "from", msg.get("from"), "id", msg.get("id")));
			}
			sb.append(mContactService.takeRequests(session.getUserId()));
			// the articles of the channels this user subscribes to that it has not read yet
			Set<String> read = mRead.getOrDefault(session.getUserId(), Collections.<String>emptySet());
			for(Channel channel : mChannels.values()){
				for(org.w3c.dom.Element article : channel.isSubscriber(session.getUserId()) ? channel.mArticles : Collections.<org.w3c.dom.Element>emptyList()){
					if(!read.contains("biz" + article.getAttribute("id"))){
						sb.append(channel.articleXml(article, getHttpBase()));
					}
				}
			}
		}else{
			sb.append(startTag("msg", "type", "offlinemsg", "result", "ok", "uid", request.get("uid")));
			String from = userKey(request.get("uid"));
			for(Element msg : pending){
				if(userKey(msg.get("from")).equals(from)){
					sb.append(msg.toXml());
				}
			}
		}
		session.send(sb.append("</msg>").toString());
	}

	private synchronized void msgUpdateOffline(Session session, Element request) {
		int maxId = Integer.parseInt(request.get("maxid"));
		pending(session.getUserId()).removeIf(msg -> Integer.parseInt(msg.get("id")) <= maxId);
	}

	private synchronized void msgUpdate(Session session, Element request) {
		if("chat".equals(request.get("msgtype")) || "biz".equals(request.get("msgtype"))){
			mRead.computeIfAbsent(session.getUserId(), k -> new HashSet<String>())
					.add(("biz".equals(request.get("msgtype")) ? "biz" : "") + request.get("id"));
		}
	}

	private List<Element> pending(String userId) {
		return mPending.getOrDefault(userId, Collections.<Element>emptyList());
	}

	/** A user id as the server keys it: lower-case, without "@domain". */
	static String userKey(String jid) {
		String id = jid.toLowerCase();
		int at = id.indexOf('@');
		return at < 0 ? id : id.substring(0, at);
	}

	/** A start tag from name/value pairs, values escaped. */
	static String startTag(String name, String... attrs) {
		String empty = tag(name, attrs);
		return empty.substring(0, empty.length() - 2) + ">";
	}

	/** An empty element from name/value pairs, values escaped. */
	static String tag(String name, String... attrs) {
		StringBuilder sb = new StringBuilder("<").append(name);
		for(int i = 0; i < attrs.length; i += 2){
			sb.append(' ').append(attrs[i]).append("=\"").append(escape(attrs[i + 1])).append('"');
		}
		return sb.append("/>").toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	// profile and settings

	// the app version offered to the phones, and what it brings
	private volatile String mMobileVersion;
	private volatile String mMobileDescription;
	// user id -> (id notified about, "global" for all -> "true"/"false"), with the kind of id
	private Map<String, Map<String, String[]>> mNotify = new ConcurrentHashMap<String, Map<String, String[]>>();

	/** Publishes a version of the app for the phones' update check, its package on the file server. */
	public void setMobileVersion(String version, String description) {
		mMobileVersion = version;
		mMobileDescription = description;
		mFileService.mFiles.put("gocom-" + version + ".apk", FileService.appPackage(version));
	}

	/** While held, a download from the file server stops half way until released: a slow line. */
	public void holdDownloads(boolean hold) {
		CountDownLatch held = mFileService.mHeld;
		mFileService.mHeld = hold ? new CountDownLatch(1) : null;
		if(held != null){
			held.countDown();
		}
	}

	/** The user's password as the server holds it. */
	public String getPassword(String userId) {
		return findUser(userKey(userId)).mPassword;
	}

	/** The avatar bytes that a user posted ("userpic" small, "userbigpic" big), or null. */
	public byte[] getAvatar(String kind, String userId) {
		return mAvatarService.get(kind, userId);
	}

	/** Saves the signed-in user's card: the attributes sent, the rest as it was. */
	private void sysUpdateUser(Session session, Element request) throws IOException {
		User user = findUser(session.getUserId());
		synchronized(user){
			user.mDuty = request.mAttrs.getOrDefault("duty", user.mDuty);
			user.mMobile = request.mAttrs.getOrDefault("mobile", user.mMobile);
			user.mEmail = request.mAttrs.getOrDefault("email", user.mEmail);
			user.mGender = request.mAttrs.getOrDefault("gender", user.gender());
			user.mSex = request.mAttrs.getOrDefault("sex", user.mSex);
			user.mSign = request.mAttrs.getOrDefault("sign", user.mSign);
			user.mNeedApprove = Boolean.parseBoolean(request.mAttrs.getOrDefault("needapprove", String.valueOf(user.mNeedApprove)));
			user.mIsOpen = Boolean.parseBoolean(request.mAttrs.getOrDefault("isopen", String.valueOf(user.mIsOpen)));
			user.mCanSearch = Boolean.parseBoolean(request.mAttrs.getOrDefault("cansearch", String.valueOf(user.mCanSearch)));
		}
		session.send(tag("sys", "type", "updateuser", "result", "ok"));
	}

	private void sysSign(Session session, Element request) throws IOException {
		findUser(session.getUserId()).mSign = request.get("sign");
		session.send(tag("sys", "type", "sign", "result", "ok"));
	}

	private void sysGetSign(Session session, Element request) throws IOException {
		User user = findUser(userKey(request.get("uid")));
		session.send(tag("sys", "type", "getsign", "uid", request.get("uid"), "result", user == null ? "no" : "ok", "sign",
				user == null ? "" : user.mSign));
	}

	/** The user's avatar changed: its card's timestamp moves on. */
	private void sysUpdateTimestamp(Session session, Element request) {
		User user = findUser(userKey(request.get("uid")));
		if(user != null){
			user.mTimestamp = System.currentTimeMillis();
		}
	}

	/** The global switch, then who the user is not notified about. */
	private void sysGetNotifySettings(Session session, Element request) throws IOException {
		Map<String, String[]> settings = mNotify.getOrDefault(userKey(request.get("userid")), new HashMap<String, String[]>());
		StringBuilder sb = new StringBuilder(startTag("sys", "type", "getnotifysettings", "userid", request.get("userid"), "result", "ok"));
		sb.append(tag("global", "notify", settings.containsKey("global") ? settings.get("global")[1] : "true"));
		for(Map.Entry<String, String[]> e : settings.entrySet()){
			if(!e.getKey().equals("global") && e.getValue()[1].equals("false")){
				String kind = e.getValue()[0];
				sb.append(tag(kind.equals("user") ? "u" : kind.equals("group") ? "g" : kind, "id", e.getKey()));
			}
		}
		session.send(sb.append("</sys>").toString());
	}

	private void sysUpdateNotifySetting(Session session, Element request) throws IOException {
		mNotify.computeIfAbsent(userKey(request.get("userid")), k -> new ConcurrentHashMap<String, String[]>())
				.put(request.get("id"), new String[]{request.mAttrs.getOrDefault("usertype", "user"), request.get("notify")});
		session.send(tag("sys", "type", "updatenotifysetting", "result", "ok"));
	}

	/** result "no" with the newer version and its description when the phone's is older; else "ok". */
	private void sysMobileVersion(Session session, Element request) throws IOException {
		String[] mine = mMobileVersion.split("\\.");
		String[] theirs = request.get("version").split("\\.");
		int cmp = 0;
		for(int i = 0; cmp == 0 && i < Math.max(mine.length, theirs.length); i++){
			cmp = Integer.compare(i < mine.length ? Integer.parseInt(mine[i]) : 0, i < theirs.length ? Integer.parseInt(theirs[i]) : 0);
		}
		session.send(cmp > 0 ? tag("sys", "type", "mobileversion", "result", "no", "newversion", mMobileVersion, "description", mMobileDescription)
				: tag("sys", "type", "mobileversion", "result", "ok"));
	}

	private void sysChangePwd(Session session, Element request) throws IOException {
		User user = findUser(session.getUserId());
		boolean ok = user.mPassword.equals(request.get("oldpwd"));
		if(ok){
			user.mPassword = request.get("newpwd");
		}
		session.send(ok ? tag("sys", "type", "changepwd", "result", "ok") : tag("sys", "type", "changepwd", "result", "no", "reason", "password error"));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9902;
		StubServer server = new StubServer(new File("stubs/stubserver/data.xml"), port);
		server.start();
		System.out.println("stubserver: IM port " + port + " on 127.0.0.1, domain " + server.mDomain);
	}
}
