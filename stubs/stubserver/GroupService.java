// Stand-in for the organisation's IM server that can't be had, doing the real work on this machine: groups and discussions, their members and managers, group messages and the notices members get when a group changes.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class GroupService {

	static class Group {
		String mId;
		String mName;
		String mCreator;
		Set<String> mMembers = new LinkedHashSet<String>();
		Set<String> mManagers = new LinkedHashSet<String>();
	}

	private final StubServer mServer;
	// group id -> group
	final Map<String, Group> mGroups = Collections.synchronizedMap(new LinkedHashMap<String, Group>());

	GroupService(StubServer server, Map<String, StubServer.Handler> handlers) {
		mServer = server;
		handlers.put("grp/getmygroups", this::getMyGroups);
		handlers.put("grp/getgrpinfo", this::getGroupInfo);
		handlers.put("grp/getmembers", this::getMembers);
		handlers.put("grp/newgroup", this::newGroup);
		handlers.put("grp/invite", this::invite);
		handlers.put("grp/removeuser", this::removeUser);
		handlers.put("grp/quitgroup", this::quitGroup);
		handlers.put("grp/dismissgroup", this::dismissGroup);
		handlers.put("grp/updatemanager", this::updateManager);
		handlers.put("grp/updategroup", this::updateGroup);
		handlers.put("grp/msg", this::message);
		handlers.put("grp/information", this::message);
	}

	/** A group of the data file: <group id name creator members="a,b" managers="a"/>. */
	void load(org.w3c.dom.Element e) {
		Group g = new Group();
		g.mId = e.getAttribute("id");
		g.mName = e.getAttribute("name");
		g.mCreator = e.getAttribute("creator");
		g.mMembers.addAll(Arrays.asList(e.getAttribute("members").split(",")));
		g.mManagers.addAll(Arrays.asList(e.getAttribute("managers").split(",")));
		mGroups.put(g.mId, g);
	}

	private String[] attrs(Group g, String user, String... more) {
		List<String> a = new ArrayList<String>(Arrays.asList("gid", g.mId, "name", g.mName, "cd", g.mCreator,
				"cf", mServer.mUsers.get(g.mCreator).mTrueName, "count", String.valueOf(g.mMembers.size()), "grptype", "1", "isexit", "1",
				"myrole", g.mManagers.contains(user) ? "manager" : "user"));
		a.addAll(Arrays.asList(more));
		return a.toArray(new String[0]);
	}

	private Group group(Session session, Element request) throws IOException {
		Group g = mGroups.get(request.get("guid"));
		if(g == null || !g.mMembers.contains(session.getUserId())){
			reply(session, request, "no", "reason", "no such group");
			return null;
		}
		return g;
	}

	/** The group of the request when the session's user manages it; else it replies "no" and gives null. */
	private Group managed(Session session, Element request) throws IOException {
		Group g = group(session, request);
		if(g != null && !g.mManagers.contains(session.getUserId())){
			reply(session, request, "no", "reason", "not manager");
			return null;
		}
		return g;
	}

	private void reply(Session session, Element request, String result, String... more) throws IOException {
		List<String> a = new ArrayList<String>(Arrays.asList("type", request.get("type"), "guid", request.get("guid"), "result", result));
		a.addAll(Arrays.asList(more));
		session.send(StubServer.tag("grp", a.toArray(new String[0])));
	}

	/** Sends a notice to the members other than the one who made the change, or keeps nothing for the signed-out. */
	private void notice(Group g, String except, String xml) {
		for(String member : g.mMembers){
			Session s = member.equals(except) ? null : mServer.getSession(member);
			if(s != null){
				try {
					s.send(xml);
				} catch (IOException e) {
					// gone: it reads the group again when it signs in
				}
			}
		}
	}

	private List<String> ids(String csv) {
		List<String> ids = new ArrayList<String>();
		for(String id : csv.split(",")){
			if(mServer.mUsers.containsKey(StubServer.userKey(id))){
				ids.add(StubServer.userKey(id));
			}
		}
		return ids;
	}

	private synchronized void getMyGroups(Session session, Element request) throws IOException {
		StringBuilder sb = new StringBuilder(StubServer.startTag("grp", "type", "getmygroups", "result", "ok"));
		for(Group g : mGroups.values()){
			if(g.mMembers.contains(session.getUserId())){
				sb.append(StubServer.tag("group", attrs(g, session.getUserId())));
			}
		}
		session.send(sb.append("</grp>").toString());
	}

	private synchronized void getGroupInfo(Session session, Element request) throws IOException {
		Group g = group(session, request);
		if(g != null){
			session.send(StubServer.tag("grp", attrs(g, session.getUserId(), "type", "getgrpinfo", "guid", g.mId, "result", "ok")));
		}
	}

	private synchronized void getMembers(Session session, Element request) throws IOException {
		Group g = group(session, request);
		if(g != null){
			StringBuilder sb = new StringBuilder(StubServer.startTag("grp", "type", "getmembers", "guid", g.mId, "result", "ok"));
			for(String member : g.mMembers){
				sb.append(StubServer.tag("u", "id", member + "@" + mServer.mDomain, "name", mServer.mUsers.get(member).mTrueName,
						"role", g.mManagers.contains(member) ? "manager" : "user"));
			}
			session.send(sb.append("</grp>").toString());
		}
	}

	/** The creator manages the new group; the others are told that they were invited. */
	private synchronized void newGroup(Session session, Element request) throws IOException {
		Group g = new Group();
		g.mId = request.get("guid");
		g.mName = request.get("name");
		g.mCreator = session.getUserId();
		g.mMembers.add(g.mCreator);
		g.mManagers.add(g.mCreator);
		for(Element u : request.mChildren){
			g.mMembers.addAll(ids(u.get("id")));
		}
		mGroups.put(g.mId, g);
		reply(session, request, "ok");
		notice(g, g.mCreator, StubServer.tag("grp", attrs(g, "", "type", "invite", "guid", g.mId, "userid", String.join(",", g.mMembers))));
	}

	private synchronized void invite(Session session, Element request) throws IOException {
		Group g = group(session, request);
		if(g != null){
			g.mMembers.addAll(ids(request.get("userid")));
			reply(session, request, "ok");
			notice(g, session.getUserId(), StubServer.tag("grp", attrs(g, "", "type", "invite", "guid", g.mId, "userid", request.get("userid"))));
		}
	}

	/** Only a manager removes members; the removed hear of it too. */
	private synchronized void removeUser(Session session, Element request) throws IOException {
		Group g = managed(session, request);
		if(g == null){
			return;
		}
		String xml = StubServer.tag("grp", attrs(g, "", "type", "removeuser", "guid", g.mId, "userid", request.get("userid")));
		notice(g, session.getUserId(), xml);
		for(String id : ids(request.get("userid"))){
			g.mMembers.remove(id);
			g.mManagers.remove(id);
		}
		reply(session, request, "ok");
	}

	/** A group left with fewer than two members is dismissed. */
	private synchronized void quitGroup(Session session, Element request) throws IOException {
		Group g = group(session, request);
		if(g != null){
			g.mMembers.remove(session.getUserId());
			g.mManagers.remove(session.getUserId());
			reply(session, request, "ok");
			if(g.mMembers.size() < 2){
				dismiss(g, session.getUserId());
			}else{
				notice(g, session.getUserId(), StubServer.tag("grp", attrs(g, "", "type", "quitgroup", "guid", g.mId, "userid", session.getUserId())));
			}
		}
	}

	private synchronized void dismissGroup(Session session, Element request) throws IOException {
		Group g = managed(session, request);
		if(g == null){
			return;
		}
		reply(session, request, "ok");
		dismiss(g, session.getUserId());
	}

	private void dismiss(Group g, String by) {
		mGroups.remove(g.mId);
		notice(g, by, StubServer.tag("grp", "type", "dismissgroup", "guid", g.mId, "name", g.mName));
	}

	private synchronized void updateManager(Session session, Element request) throws IOException {
		Group g = managed(session, request);
		if(g == null){
			return;
		}
		g.mManagers.clear();
		for(Element m : request.mChildren){
			g.mManagers.addAll(ids(m.get("id")));
		}
		reply(session, request, "ok");
		notice(g, session.getUserId(), StubServer.tag("grp", attrs(g, "", "type", "updatemanager", "guid", g.mId)));
	}

	private synchronized void updateGroup(Session session, Element request) throws IOException {
		Group g = managed(session, request);
		if(g == null){
			return;
		}
		g.mName = request.get("name");
		reply(session, request, "ok");
		notice(g, session.getUserId(), StubServer.tag("grp", attrs(g, "", "type", "updategroup", "guid", g.mId)));
	}

	/** A member's message goes to every other member, kept for the signed-out. */
	private synchronized void message(Session session, Element request) throws IOException {
		Group g = mGroups.get(request.get("guid"));
		if(g == null || !g.mMembers.contains(session.getUserId())){
			return;
		}
		request.mAttrs.put("id", String.valueOf(mServer.nextMsgId()));
		request.mAttrs.put("name", g.mName);
		mServer.mHistory.add(request);
		for(String member : g.mMembers){
			if(!member.equals(session.getUserId())){
				mServer.deliver(member, request);
			}
		}
	}
}
