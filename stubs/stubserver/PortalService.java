// Stand-in for the organisation's duty portal (its paths on the portal server, port 8801), a small working replacement on this machine: keeps topics, studies, duty records, meetings, opinions and sports check-ins (starting from portal.xml) and computes the JSON and pages that the app reads from them.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class PortalService {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static class Duty {
		String mUser, mType, mSource, mSourceId, mContent;
		LocalDateTime mTime;
		int mScore;
	}

	private StubServer mServer;
	private File mDataFile;
	private List<Map<String, String>> mTopics = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> mStudies = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> mMeetings = new ArrayList<Map<String, String>>();
	// a topic's activities, materials and subjects; "joined", "signed" and "readers" list user ids
	private Map<String, List<Map<String, String>>> mItems = new HashMap<String, List<Map<String, String>>>();
	// subject id -> its comments as "user id|text"
	private Map<String, List<String>> mComments = new HashMap<String, List<String>>();
	// user id -> member number
	private Map<String, String> mMemberNos = new HashMap<String, String>();
	// "meeting id/user id" of each check-in
	private List<String> mSigns = new ArrayList<String>();
	private final List<Duty> mDuties = new ArrayList<Duty>();
	// user id -> the device of its last sign-in
	private Map<String, String> mDevices = new ConcurrentHashMap<String, String>();
	// sports check-ins: "user id/yyyy-MM-dd", one a day
	private List<String> mPunches = new ArrayList<String>();
	// opinions posted: title, content, photo count, user
	final List<Map<String, String>> mOpinions = new ArrayList<Map<String, String>>();
	/** user/studyId of the studies that users keep in their collection. */
	private final Set<String> mFavorites = new HashSet<String>();

	PortalService(StubServer server, File dataFile) {
		mServer = server;
		mDataFile = dataFile;
	}

	/** Loads the portal's data and serves its paths on the portal server. */
	void addContexts(HttpServer http) throws Exception {
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(mDataFile).getDocumentElement().getElementsByTagName("*");
		for(int i = 0; i < list.getLength(); i++){
			org.w3c.dom.Element e = (org.w3c.dom.Element)list.item(i);
			Map<String, String> a = new LinkedHashMap<String, String>();
			for(int j = 0; j < e.getAttributes().getLength(); j++){
				a.put(e.getAttributes().item(j).getNodeName(), e.getAttributes().item(j).getNodeValue());
			}
			a.put("time", LocalDateTime.now().withNano(0).plusMonths(Integer.parseInt(a.getOrDefault("months", "0")))
					.plusDays(Integer.parseInt(a.getOrDefault("days", "0"))).format(TIME));
			String tag = e.getTagName();
			if(tag.equals("topic")){
				mTopics.add(a);
			}else if(tag.equals("study")){
				mStudies.add(a);
			}else if(tag.equals("meeting")){
				mMeetings.add(a);
			}else if(tag.equals("opinion")){
				mOpinions.add(a);
			}else if(tag.equals("member")){
				mMemberNos.put(a.get("user"), a.get("no"));
			}else if(tag.equals("activity") || tag.equals("material") || tag.equals("subject")){
				mItems.computeIfAbsent(tag, k -> new ArrayList<Map<String, String>>()).add(a);
			}else if(tag.equals("punch")){
				mPunches.add(a.get("user") + "/" + a.get("time").substring(0, 10));
			}else if(tag.equals("duty")){
				addDuty(a.get("user"), a.get("type"), a.get("source"), a.get("sourceid"), a.get("content"),
						LocalDateTime.parse(a.get("time"), TIME), Integer.parseInt(a.get("score")));
			}
		}
		http.createContext("/wlzx/", this::handle);
	}

	/** Serves the sports pages on the application server. */
	void addAsContexts(HttpServer http) {
		http.createContext("/WebApp/", this::sports);
	}

	/**
	 * The sports check-in pages: the user's own (with its check-in link), and the last 30 days'
	 * ranking of users and of departments by days checked in.
	 */
	private synchronized void sports(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getRawQuery();
		String token = query.substring(query.indexOf("token=") + 6).split("&")[0];
		String user = StubServer.userKey(new String(Base64.getMimeDecoder().decode(URLDecoder.decode(token, "UTF-8")), StandardCharsets.UTF_8));
		String today = LocalDateTime.now().toLocalDate().toString(), since = LocalDateTime.now().minusDays(30).toLocalDate().toString();
		if(path.endsWith("sportsPunchAction_punch.do") && !mPunches.contains(user + "/" + today)){
			mPunches.add(user + "/" + today);
		}
		Map<String, Integer> days = new HashMap<String, Integer>();
		for(String p : mPunches){
			String who = p.substring(0, p.indexOf('/'));
			String key = path.endsWith("getGroupRank.do") ? mServer.mDepartments.get(mServer.findUser(who).mDepartmentId).mName : mServer.findUser(who).mTrueName;
			if(p.substring(p.indexOf('/') + 1).compareTo(since) > 0){
				days.merge(key, 1, Integer::sum);
			}
		}
		StringBuilder sb = new StringBuilder();
		if(path.endsWith("getPersonRank.do") || path.endsWith("getGroupRank.do")){
			List<Map.Entry<String, Integer>> ranked = new ArrayList<Map.Entry<String, Integer>>(days.entrySet());
			ranked.sort((x, y) -> !y.getValue().equals(x.getValue()) ? y.getValue() - x.getValue() : x.getKey().compareTo(y.getKey()));
			sb.append("<ol>");
			for(Map.Entry<String, Integer> e : ranked){
				sb.append("<li>").append(e.getKey()).append(' ').append(e.getValue()).append("天</li>");
			}
			sb.append("</ol>");
		}else{
			sb.append(mPunches.contains(user + "/" + today) ? "今日已打卡" : "今日未打卡 " + link("sportsPunchAction_punch.do?token=" + token, "打卡"))
					.append("<p>近30天打卡 ").append(days.getOrDefault(mServer.findUser(user).mTrueName, 0)).append(" 天</p>");
		}
		StubServer.send(exchange, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"></head><body>" + sb + "</body></html>");
	}

	synchronized void addDuty(String user, String type, String source, String sourceId, String content, LocalDateTime time, int score) {
		Duty d = new Duty();
		d.mUser = user;
		d.mType = type;
		d.mSource = source;
		d.mSourceId = sourceId;
		d.mContent = content == null ? "null" : content;
		d.mTime = time;
		d.mScore = score;
		// newest first, also among records of the same second
		mDuties.add(0, d);
		mDuties.sort((x, y) -> y.mTime.compareTo(x.mTime));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/wlzx/".length());
		Map<String, String> q = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for(String pair : (query == null ? "" : query).split("&")){
			int eq = pair.indexOf('=');
			if(eq > 0){
				q.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		// the token is Base64 of "user@domain", sent as it is (often with Base64's line end)
		String user = q.containsKey("token") ? new String(Base64.getMimeDecoder().decode(URLDecoder.decode(q.get("token").replace("+", "%2B"), "UTF-8")), StandardCharsets.UTF_8) : "";
		user = user.contains("@") ? user.substring(0, user.indexOf('@')).toLowerCase() : user;
		String reply;
		synchronized(this){
			if(path.equals("service/currentTopic")){
				reply = "{\"success\":\"true\",\"result\":" + (mTopics.isEmpty() ? "null" : topic(mTopics.get(mTopics.size() - 1))) + "}";
			}else if(path.equals("service/study/getLatestStudy")){
				StringBuilder sb = new StringBuilder();
				for(Map<String, String> s : mStudies){
					sb.append(sb.length() > 0 ? "," : "").append(json("id", s.get("id"), "title", s.get("title"), "createTime", s.get("time")));
				}
				reply = "{\"success\":\"true\",\"result\":[" + sb + "]}";
			}else if(path.equals("service/dutyrange")){
				reply = dutyRange(YearMonth.parse(q.get("date")));
			}else if(path.equals("service/dutyhistory")){
				reply = dutyHistory(user, q.containsKey("startTime") ? URLDecoder.decode(q.get("startTime"), "UTF-8") : null,
						q.containsKey("pageNo") ? Integer.parseInt(q.get("pageNo")) : 1);
			}else if(path.equals("service/activeness")){
				int today = rank(user, LocalDateTime.now()), yesterday = rank(user, LocalDateTime.now().minusDays(1));
				reply = "{\"success\":\"true\",\"rank\":\"" + today + "\",\"state\":\""
						+ (yesterday == 0 || today == yesterday ? 0 : today < yesterday ? 1 : -1) + "\"}";
			}else if(path.equals("service/settings/getExtension")){
				// a user without a member number has an empty one
				reply = "{\"success\":\"true\",\"result\":" + json("no", mMemberNos.get(user)) + "}";
			}else if(path.equals("service/meeting/Recently")){
				StringBuilder sb = new StringBuilder();
				List<Map<String, String>> latest = new ArrayList<Map<String, String>>(mMeetings);
				latest.sort((x, y) -> y.get("time").compareTo(x.get("time")));
				for(Map<String, String> m : latest){
					sb.append(sb.length() > 0 ? "," : "").append("{\"meetingName\":\"" + m.get("name") + "\",\"startTime\":\"" + m.get("time")
							+ "\",\"STATUS\":" + (mSigns.contains(m.get("id") + "/" + user) ? 1 : 0) + "}");
				}
				reply = "{\"success\":true,\"data\":[" + sb + "]}";
			}else if(path.equals("hdzx/mobile/meetingSign.jsp")){
				// the address that a meeting's QR code holds; the scanner adds the user
				reply = meetingSign(q.get("meetingId"), StubServer.userKey(URLDecoder.decode(q.get("userid"), "UTF-8")));
			}else if(path.equals("hdzx/mobile/meetingSign-history.jsp")){
				StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><ul>");
				for(Map<String, String> m : mMeetings){
					if(mSigns.contains(m.get("id") + "/" + user)){
						sb.append("<li>").append(m.get("name")).append(' ').append(m.get("time")).append("</li>");
					}
				}
				StubServer.send(exchange, "text/html; charset=utf-8", sb.append("</ul></body></html>").toString());
				return;
			}else if(path.equals("service/login/deviceinfo")){
				Map<String, String> form = form(exchange);
				String id = form.get("user").split("@")[0].toLowerCase();
				String no = form.getOrDefault("no", "");
				String last = mDevices.put(id, no);
				reply = "{\"success\":\"true\",\"status\":\"" + (last != null && !last.equals(no) ? 1 : 0) + "\"}";
			}else if(path.equals("service/sqmy/save")){
				reply = opinion(exchange);
			}else if(path.equals("service/activity/getJoinUser")){
				reply = users(item("activity", q.get("activityId")).get(q.containsKey("sign") || "sign".equals(q.get("state")) ? "signed" : "joined"));
			}else if(path.equals("service/material/getJoinUser")){
				reply = users(item("material", q.get("topicid")).get("readers"));
			}else if(path.equals("hdzx/mobile/activitySign.jsp")){
				Map<String, String> a = item("activity", q.get("activityId"));
				String id = StubServer.userKey(URLDecoder.decode(q.get("userid"), "UTF-8"));
				boolean ok = a != null && a.get("id").equals(q.get("bizId")) && mServer.findUser(id) != null;
				if(ok && !list(a.get("signed")).contains(id)){
					a.put("signed", a.get("signed") + "," + id);
					addDuty(id, "活动签到", find(mTopics, a.get("topic")).get("title"), a.get("id"), a.get("title"), LocalDateTime.now().withNano(0), 1);
				}
				reply = "{\"success\":" + ok + "}";
			}else if(path.startsWith("files/")){
				for(Map<String, String> m : mItems.get("material")){
					if(path.equals("files/" + m.get("file"))){
						StubServer.send(exchange, "application/octet-stream", m.get("text"));
						return;
					}
				}
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}else if((reply = page(exchange, path, q, user)) != null){
				StubServer.send(exchange, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"></head><body>" + reply + "</body></html>");
				return;
			}else{
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		}
		StubServer.send(exchange, "application/json; charset=utf-8", reply);
	}

	private String topic(Map<String, String> t) {
		return json("id", t.get("id"), "title", t.get("title"), "image1", t.get("image1"), "createDate", t.get("time"),
				"activityCount", "" + of("activity", t.get("id")).size(), "materialCount", "" + of("material", t.get("id")).size(),
				"subjectCount", "" + of("subject", t.get("id")).size());
	}

	/** A topic's activities, materials or subjects. */
	private List<Map<String, String>> of(String tag, String topicId) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for(Map<String, String> a : mItems.get(tag)){
			if(a.get("topic").equals(topicId)){
				list.add(a);
			}
		}
		return list;
	}

	private Map<String, String> item(String tag, String id) {
		for(Map<String, String> a : mItems.get(tag)){
			if(a.get("id").equals(id)){
				return a;
			}
		}
		return null;
	}

	private Map<String, String> find(List<Map<String, String>> list, String id) {
		for(Map<String, String> a : list){
			if(a.get("id").equals(id)){
				return a;
			}
		}
		return null;
	}

	private static List<String> list(String ids) {
		List<String> list = new ArrayList<String>();
		for(String id : ids.split(",")){
			if(!id.isEmpty()){
				list.add(id);
			}
		}
		return list;
	}

	/** The users of a comma-separated id list, as the member screens read them. */
	private String users(String ids) {
		StringBuilder sb = new StringBuilder();
		for(String id : list(ids)){
			sb.append(sb.length() > 0 ? "," : "").append(json("userId", id + "@" + mServer.mDomain, "user", mServer.findUser(id).mTrueName));
		}
		return "{\"success\":true,\"users\":[" + sb + "]}";
	}

	/**
	 * The portal's pages: topics with their activities, materials and subjects, a subject's comments,
	 * the study center and the user's opinions; null for an unknown path. Links use the forms the
	 * app's pages intercept (join/, material://read_detail, filedown://, subject://, forward://,
	 * activity://sign).
	 */
	private String page(HttpExchange exchange, String path, Map<String, String> q, String user) throws IOException {
		String token = q.get("token");
		StringBuilder sb = new StringBuilder();
		if(path.equals("service/doTopicList")){
			for(Map<String, String> t : mTopics){
				sb.append(link("doTopicDetail?id=" + t.get("id") + "&token=" + token + "&tab=0", t.get("title")));
			}
		}else if(path.equals("service/doTopicDetail") || path.equals("service/doActivityView") || path.equals("service/doMaterialView")){
			// a topic's tab, or one activity or material of it with the same links
			String tab = path.endsWith("ActivityView") ? "0" : path.endsWith("MaterialView") ? "1" : q.get("tab");
			List<Map<String, String>> items = Collections.singletonList(tab.equals("0") ? item("activity", q.get("activityId")) : item("material", q.get("id")));
			if(path.equals("service/doTopicDetail")){
				Map<String, String> t = find(mTopics, q.get("id"));
				sb.append("<h3>").append(t.get("title")).append("</h3>");
				items = of(new String[]{"activity", "material", "subject"}[Integer.parseInt(tab)], t.get("id"));
			}
			for(Map<String, String> a : items){
				sb.append("<p>").append(a.get("title"));
				if(tab.equals("0")){
					sb.append(link("join/activity_id=" + a.get("id") + "&num=" + list(a.get("joined")).size() + "&state=join", "参与"))
							.append(link("join/activity_id=" + a.get("id") + "&num=" + list(a.get("signed")).size() + "&state=sign", "签到名单"))
							.append(link("activity://sign?bizId=" + a.get("id"), "扫码签到"));
				}else if(tab.equals("1")){
					sb.append(link("filedown://?path=http://" + exchange.getRequestHeaders().getFirst("Host") + "/wlzx/files/" + a.get("file")
							+ "&realName=" + a.get("file"), "下载")).append(link("material://read_detail?id=" + a.get("id") + "&num=" + list(a.get("readers")).size(), "查阅"));
				}else{
					sb.append(link("subject://subject_id=" + a.get("id"), "讨论"));
				}
				sb.append("</p>");
			}
		}else if(path.equals("service/doSubjectView") || path.equals("service/doSubjectSave")){
			String id = q.get("subject_id");
			if(path.equals("service/doSubjectSave")){
				// content=<root><subject_id/><user_id/><content/></root>; an empty content only asks for the page
				String root = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
				id = between(root, "subject_id");
				String text = between(root, "content"), by = StubServer.userKey(between(root, "user_id"));
				if(!text.isEmpty()){
					mComments.computeIfAbsent(id, k -> new ArrayList<String>()).add(by + "|" + text);
					addDuty(by, "讨论发言", item("subject", id).get("title"), id, text, LocalDateTime.now().withNano(0), 2);
				}
			}
			Map<String, String> subject = item("subject", id);
			sb.append("<h3>").append(subject.get("title")).append("</h3><ul>");
			for(String c : mComments.getOrDefault(id, new ArrayList<String>())){
				sb.append("<li>").append(mServer.findUser(c.split("\\|")[0]).mTrueName).append(": ").append(StubServer.escape(c.substring(c.indexOf('|') + 1))).append("</li>");
			}
			sb.append("</ul>").append(link("forward://appId=portal&title=" + subject.get("title") + "&summary=" + subject.get("title")
					+ "&url=" + URLEncoder.encode("http://" + exchange.getRequestHeaders().getFirst("Host") + "/wlzx/service/doSubjectView?subject_id=" + id, "UTF-8"), "转发"));
		}else if(path.equals("service/sqmy/list")){
			for(Map<String, String> o : mOpinions){
				if(o.get("user").equals(user)){
					sb.append(link("detail?token=" + token + "&id=" + o.get("id"), o.get("title")));
				}
			}
		}else if(path.equals("service/sqmy/detail")){
			Map<String, String> o = find(mOpinions, q.get("id"));
			sb.append("<h3>").append(o.get("title")).append("</h3><p>").append(o.get("content")).append("</p><p>图片 ").append(o.get("photos")).append(" 张</p>");
		}else if(path.equals("service/studycenter") || path.equals("service/study/myStudy")){
			for(Map<String, String> st : mStudies){
				if(path.equals("service/studycenter") || studied(user, st.get("id"))){
					sb.append(link((path.equals("service/studycenter") ? "" : "../") + "study/detail?token=" + token + "&id=" + st.get("id"), st.get("title")));
				}
			}
		}else if(path.equals("service/study/detail")){
			Map<String, String> st = find(mStudies, q.get("id"));
			if(!studied(user, st.get("id"))){
				addDuty(user, "学习资料", st.get("title"), st.get("id"), null, LocalDateTime.now().withNano(0), 2);
			}
			sb.append("<h3>").append(st.get("title")).append("</h3>").append(link("collect?token=" + token + "&id=" + st.get("id"), "收藏"));
		}else if(path.equals("service/study/collect")){
			mFavorites.add(user + "/" + q.get("id"));
			sb.append("已收藏");
		}else if(path.equals("service/favorites")){
			for(Map<String, String> st : mStudies){
				if(mFavorites.contains(user + "/" + st.get("id"))){
					sb.append(link("study/detail?token=" + token + "&id=" + st.get("id"), st.get("title")));
				}
			}
			sb.append(link("gocom_cmd://close", "关闭"));
		}else if(path.equals("hdzx/mobile/myActivity-list.jsp")){
			for(Map<String, String> a : mItems.get("activity")){
				if(list(a.get("joined")).contains(user)){
					sb.append("<p>").append(a.get("title")).append("</p>");
				}
			}
		}else{
			return null;
		}
		return sb.toString();
	}

	private boolean studied(String user, String studyId) {
		for(Duty d : mDuties){
			if(d.mUser.equals(user) && d.mType.equals("学习资料") && d.mSourceId.equals(studyId)){
				return true;
			}
		}
		return false;
	}

	private static String link(String href, String text) {
		return "<a href=\"" + href.replace("&", "&amp;") + "\">" + text + "</a> ";
	}

	private static String between(String xml, String tag) {
		int start = xml.indexOf("<" + tag + ">");
		return start < 0 ? "" : xml.substring(start + tag.length() + 2, xml.indexOf("</" + tag + ">"))
				.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	/** The month's ranking by the sum of its duty scores, and whether earlier or later months have records. */
	private String dutyRange(YearMonth month) {
		Map<String, Integer> scores = new LinkedHashMap<String, Integer>();
		int left = 0, right = 0;
		for(Duty d : mDuties){
			YearMonth m = YearMonth.from(d.mTime);
			if(m.equals(month)){
				scores.merge(d.mUser, d.mScore, Integer::sum);
			}
			left |= m.isBefore(month) ? 1 : 0;
			right |= m.isAfter(month) ? 1 : 0;
		}
		List<Map.Entry<String, Integer>> ranked = new ArrayList<Map.Entry<String, Integer>>(scores.entrySet());
		ranked.sort((x, y) -> y.getValue() - x.getValue());
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < ranked.size() && i < 10; i++){
			User u = mServer.findUser(ranked.get(i).getKey());
			sb.append(i > 0 ? "," : "").append(json("statMonth", month.toString(), "statUserid", u.mId + "@" + mServer.mDomain,
					"statUsername", u.mTrueName, "totalScore", "" + ranked.get(i).getValue(), "star", "" + Math.min(5, ranked.get(i).getValue()),
					"rank", "" + (i + 1), "departname", mServer.mDepartments.get(u.mDepartmentId).mName));
		}
		return "{\"success\":true,\"isLeft\":" + left + ",\"isRight\":" + right + ",\"result\":[" + sb + "]}";
	}

	/** The user's place by the sum of all scores up to a time; 0 without any record. */
	private int rank(String user, LocalDateTime until) {
		Map<String, Integer> scores = new HashMap<String, Integer>();
		for(Duty d : mDuties){
			if(!d.mTime.isAfter(until)){
				scores.merge(d.mUser, d.mScore, Integer::sum);
			}
		}
		if(!scores.containsKey(user)){
			return 0;
		}
		int place = 1;
		for(int score : scores.values()){
			place += score > scores.get(user) ? 1 : 0;
		}
		return place;
	}

	/** Ten of the user's records a page, newest first, counted from the first page's newest time. */
	private String dutyHistory(String user, String startTime, int pageNo) {
		List<Duty> mine = new ArrayList<Duty>();
		for(Duty d : mDuties){
			if(d.mUser.equals(user) && (startTime == null || !d.mTime.isAfter(LocalDateTime.parse(startTime, TIME)))){
				mine.add(d);
			}
		}
		StringBuilder sb = new StringBuilder();
		for(int i = (pageNo - 1) * 10; i < mine.size() && i < pageNo * 10; i++){
			Duty d = mine.get(i);
			sb.append(sb.length() > 0 ? "," : "").append(json("userName", mServer.findUser(user).mTrueName, "sourceId", d.mSourceId,
					"source", d.mSource, "content", d.mContent, "type", d.mType, "createDate", d.mTime.toLocalDate().toString()));
		}
		return "{\"success\":true,\"startDate\":\"" + (startTime != null ? startTime : mine.isEmpty() ? "" : mine.get(0).mTime.format(TIME))
				+ "\",\"result\":[" + sb + "]}";
	}

	private String meetingSign(String meetingId, String user) {
		for(Map<String, String> m : mMeetings){
			if(m.get("id").equals(meetingId) && mServer.findUser(user) != null){
				if(!mSigns.contains(meetingId + "/" + user)){
					mSigns.add(meetingId + "/" + user);
				}
				return "{\"success\":true,\"meetingName\":\"" + m.get("name") + "\"}";
			}
		}
		return "{\"success\":false}";
	}

	/** A multipart opinion: token, title t, content c and up to three photos a, d, e. */
	private String opinion(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<String, String>();
		int photos = 0;
		for(String part : body.split(new String(boundary, StandardCharsets.ISO_8859_1))){
			int end = part.indexOf("\r\n\r\n");
			if(end < 0){
				continue;
			}
			String head = part.substring(0, end);
			String name = head.substring(head.indexOf("name=\"") + 6, head.indexOf('"', head.indexOf("name=\"") + 6));
			String value = part.substring(end + 4, part.length() - 2);
			if(head.contains("filename=")){
				photos += value.isEmpty() ? 0 : 1;
			}else{
				fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		String user = new String(Base64.getMimeDecoder().decode(fields.get("token")), StandardCharsets.UTF_8).split("@")[0].toLowerCase();
		if(mServer.findUser(user) == null || fields.get("t") == null || fields.get("t").isEmpty()){
			return "{\"success\":\"false\"}";
		}
		Map<String, String> o = new HashMap<String, String>();
		o.put("id", "" + (mOpinions.size() + 1));
		o.put("user", user);
		o.put("title", fields.get("t"));
		o.put("content", fields.get("c"));
		o.put("photos", "" + photos);
		mOpinions.add(o);
		addDuty(user, "反映社情", o.get("title"), o.get("id"), null, LocalDateTime.now().withNano(0), 1);
		return "{\"success\":\"true\"}";
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for(String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")){
			int eq = pair.indexOf('=');
			if(eq > 0){
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** A JSON object of string values from name/value pairs. */
	private static String json(String... pairs) {
		StringBuilder sb = new StringBuilder("{");
		for(int i = 0; i < pairs.length; i += 2){
			sb.append(i > 0 ? "," : "").append('"').append(pairs[i]).append("\":\"")
					.append(pairs[i + 1] == null ? "" : pairs[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return sb.append('}').toString();
	}
}
