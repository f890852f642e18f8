// Stand-in for the organisation's IM server that can't be had, doing the real work on this machine: its organisation tree, search, user cards, per-user address books, whitelists with their requests, and the avatars over HTTP.
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class ContactService {

	// the portal's web services, where the organisation search is
	static final int PORTAL_PORT = 8801;

	private final StubServer mServer;
	// user id -> the ids of the departments / users in its address book, in the order added
	private final Map<String, Set<String>> mAdbDepartments = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> mAdbUsers = new HashMap<String, Set<String>>();
	// user key -> the ids of the groups saved (sent back as discussions)
	private final Map<String, Set<String>> mAdbGroups = new HashMap<String, Set<String>>();
	// user id -> the users it has approved as contacts
	private final Map<String, Set<String>> mWhitelists = new HashMap<String, Set<String>>();
	private int mLastRequestId;
	// user id -> the contact requests kept for it while it was signed out
	private final Map<String, List<String>> mPendingRequests = new HashMap<String, List<String>>();

	ContactService(StubServer server) {
		mServer = server;
	}

	void addHandlers(Map<String, StubServer.Handler> handlers) {
		handlers.put("org/departmembers", this::orgDepartmembers);
		handlers.put("org/search", (s, r) -> s.send(searchXml(r.get("key"))));
		handlers.put("sys/getuserinfo", this::sysGetUserInfo);
		handlers.put("adb/getaddressbooks", this::adbGet);
		handlers.put("adb/modifyaddressbooks", this::adbModify);
		handlers.put("whitelist/whitelistrequest", this::whitelistRequest);
		handlers.put("whitelist/whitelistapprove", this::whitelistApprove);
		handlers.put("whitelist/getwhitelist", this::whitelistGet);
		handlers.put("whitelist/modifywhitelist", this::whitelistModify);
	}

	void addContexts(HttpServer portal) {
		portal.createContext("/wlzx/service/addressbook/search", this::portalSearch);
	}

	/** The departments and users right under a department; the top level for an empty parent id. */
	private void orgDepartmembers(Session session, Element request) throws IOException {
		String parent = request.get("parentid");
		parent = parent == null || parent.isEmpty() ? null : parent;
		StringBuilder sb = new StringBuilder(StubServer.startTag("org", "type", "departmembers", "result", "ok", "parentid", parent == null ? "" : parent));
		synchronized(mServer.mDepartments){
			for(Department d : mServer.mDepartments.values()){
				if(parent == null ? d.mParentId == null : parent.equals(d.mParentId)){
					sb.append(department(d));
				}
			}
		}
		synchronized(mServer.mUsers){
			for(User u : mServer.mUsers.values()){
				if(parent != null && parent.equals(u.mDepartmentId)){
					sb.append(user(u));
				}
			}
		}
		session.send(sb.append("</org>").toString());
	}

	/** The users who may be found whose name or id, and the departments whose name, holds the key. */
	private String searchXml(String key) {
		String k = key.toLowerCase();
		StringBuilder sb = new StringBuilder(StubServer.startTag("org", "type", "search", "result", "ok", "key", key));
		synchronized(mServer.mUsers){
			for(User u : mServer.mUsers.values()){
				if(u.mCanSearch && (u.mTrueName.contains(key) || u.mId.contains(k))){
					sb.append(user(u));
				}
			}
		}
		synchronized(mServer.mDepartments){
			for(Department d : mServer.mDepartments.values()){
				if(d.mName.contains(key)){
					sb.append(department(d));
				}
			}
		}
		return sb.append("</org>").toString();
	}

	private String department(Department d) {
		return StubServer.tag("d", "id", d.mId, "name", d.mName, "domain", mServer.mDomain);
	}

	private String user(User u) {
		return StubServer.tag("u", "id", u.mId + "@" + mServer.mDomain, "name", u.mTrueName, "domain", mServer.mDomain,
				"needapprove", String.valueOf(u.mNeedApprove));
	}

	/** A user's card; the request's attributes are echoed. */
	private void sysGetUserInfo(Session session, Element request) throws IOException {
		User u = mServer.findUser(StubServer.userKey(request.get("uid")));
		if(u == null){
			session.send(StubServer.tag("sys", "type", "getuserinfo", "uid", request.get("uid"), "result", "no", "reason", "no such user"));
			return;
		}
		Department d = mServer.mDepartments.get(u.mDepartmentId);
		String path = "";
		for(Department p = d; p != null; p = mServer.mDepartments.get(p.mParentId)){
			path = p.mName + (path.isEmpty() ? "" : "/" + path);
		}
		session.send(StubServer.tag("sys", "type", "getuserinfo", "uid", request.get("uid"), "result", "ok",
				"username", u.mTrueName, "name", u.mTrueName, "department", d == null ? "" : d.mName, "fullpath", path,
				"duty", u.mDuty, "mobile", u.mMobile, "email", u.mEmail, "sex", u.mSex, "gender", u.gender(), "sign", u.mSign,
				"timestamp", String.valueOf(u.mTimestamp), "userdetail", "",
				"needapprove", String.valueOf(u.mNeedApprove), "isopen", String.valueOf(u.mIsOpen), "cansearch", String.valueOf(u.mCanSearch)));
	}

	private void adbGet(Session session, Element request) throws IOException {
		String me = session.getUserId();
		StringBuilder sb = new StringBuilder(StubServer.startTag("adb", "type", "getaddressbooks", "result", "ok", "uid", request.get("uid")));
		synchronized(this){
			for(String id : entries(mAdbDepartments, me)){
				sb.append(department(mServer.mDepartments.get(id)));
			}
			for(String id : entries(mAdbUsers, me)){
				sb.append(StubServer.tag("p", "id", id + "@" + mServer.mDomain, "name", mServer.mUsers.get(id).mTrueName));
			}
			for(String id : entries(mAdbGroups, me)){
				GroupService.Group g = mServer.mGroupService.mGroups.get(id);
				if(g != null){
					sb.append(StubServer.tag("g", "id", id, "name", g.mName));
				}
			}
		}
		session.send(sb.append("</adb>").toString());
	}

	/**
	 * Adds and removes departments, users and groups; a user who approves contacts first can be added only
	 * by those on that user's whitelist.
	 */
	private synchronized void adbModify(Session session, Element request) throws IOException {
		String me = session.getUserId();
		for(Element list : request.mChildren){
			for(Element e : list.mChildren){
				if(list.mName.equals("add") && e.mName.equals("p")){
					User u = mServer.findUser(StubServer.userKey(e.get("id")));
					if(u == null || u.mNeedApprove && !entries(mWhitelists, u.mId).contains(me)){
						session.send(StubServer.tag("adb", "type", "modifyaddressbooks", "result", "no", "reason", u == null ? "no such user" : "needapprove"));
						return;
					}
				}
			}
		}
		for(Element list : request.mChildren){
			for(Element e : list.mChildren){
				Map<String, Set<String>> book = e.mName.equals("d") ? mAdbDepartments : e.mName.equals("p") ? mAdbUsers : e.mName.equals("g") ? mAdbGroups : null;
				String id = e.mName.equals("p") ? StubServer.userKey(e.get("id")) : e.get("id");
				if(book != null && list.mName.equals("add") && (book == mAdbUsers ? mServer.mUsers : book == mAdbGroups ? mServer.mGroupService.mGroups : mServer.mDepartments).containsKey(id)){
					book.computeIfAbsent(me, k -> new LinkedHashSet<String>()).add(id);
				}else if(book != null && list.mName.equals("delete")){
					entries(book, me).remove(id);
				}
			}
		}
		session.send(StubServer.tag("adb", "type", "modifyaddressbooks", "result", "ok", "uid", request.get("uid")));
	}

	/** Hands a contact request to the user asked, or keeps it while that user is signed out. */
	private synchronized void whitelistRequest(Session session, Element request) throws IOException {
		String from = session.getUserId();
		String to = StubServer.userKey(request.get("toid"));
		if(!mServer.mUsers.containsKey(to)){
			session.send(StubServer.tag("whitelist", "type", "whitelistrequest", "result", "no", "reason", "no such user"));
			return;
		}
		String xml = StubServer.tag("whitelist", "type", "whitelistrequest", "id", String.valueOf(++mLastRequestId), "fromid", from + "@" + mServer.mDomain,
				"fromname", mServer.mUsers.get(from).mTrueName, "toid", request.get("toid"), "memo", request.get("memo"));
		Session receiver = mServer.getSession(to);
		if(receiver == null){
			mPendingRequests.computeIfAbsent(to, k -> new ArrayList<String>()).add(xml);
		}else{
			receiver.send(xml);
		}
		session.send(StubServer.tag("whitelist", "type", "whitelistrequest", "result", "ok", "toid", request.get("toid")));
	}

	/** The requests kept for a user, as XML, handed over now. */
	synchronized String takeRequests(String userId) {
		List<String> requests = mPendingRequests.remove(userId);
		return requests == null ? "" : String.join("", requests);
	}

	/**
	 * The approver takes the requester on its whitelist, and the requester gets the approver in its
	 * address book and, when signed in, the news.
	 */
	private void whitelistApprove(Session session, Element request) throws IOException {
		String me = session.getUserId();
		String from = StubServer.userKey(request.get("fromid"));
		synchronized(this){
			mWhitelists.computeIfAbsent(me, k -> new LinkedHashSet<String>()).add(from);
			mAdbUsers.computeIfAbsent(from, k -> new LinkedHashSet<String>()).add(me);
		}
		Session requester = mServer.getSession(from);
		if(requester != null){
			requester.send(StubServer.tag("whitelist", "type", "whitelistapprove", "fromid", request.get("fromid"), "toid", me + "@" + mServer.mDomain));
		}
		session.send(StubServer.tag("whitelist", "type", "whitelistapprove", "result", "ok", "fromid", request.get("fromid")));
	}

	private void whitelistGet(Session session, Element request) throws IOException {
		StringBuilder sb = new StringBuilder(StubServer.startTag("whitelist", "type", "getwhitelist", "result", "ok", "uid", request.get("uid")));
		synchronized(this){
			for(String id : entries(mWhitelists, StubServer.userKey(request.get("uid")))){
				sb.append(StubServer.tag("u", "id", id + "@" + mServer.mDomain, "name", mServer.mUsers.get(id).mTrueName));
			}
		}
		session.send(sb.append("</whitelist>").toString());
	}

	/** Puts users on one's whitelist (add) or takes them off (delete). */
	private synchronized void whitelistModify(Session session, Element request) throws IOException {
		for(Element list : request.mChildren){
			for(Element u : list.mChildren){
				String id = StubServer.userKey(u.get("id"));
				if(list.mName.equals("add") && mServer.mUsers.containsKey(id)){
					mWhitelists.computeIfAbsent(session.getUserId(), k -> new LinkedHashSet<String>()).add(id);
				}else if(list.mName.equals("delete")){
					entries(mWhitelists, session.getUserId()).remove(id);
				}
			}
		}
		session.send(StubServer.tag("whitelist", "type", "modifywhitelist", "result", "ok", "uid", request.get("uid")));
	}

	private static Set<String> entries(Map<String, Set<String>> books, String userId) {
		return books.getOrDefault(userId, new LinkedHashSet<String>());
	}

	/** "?t=": the key, URL-encoded twice; the reply is the same XML as the IM search. */
	private void portalSearch(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String key = URLDecoder.decode(URLDecoder.decode(query.substring(query.indexOf("t=") + 2), "UTF-8"), "UTF-8");
		byte[] body = searchXml(key).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
