// Stand-in for the organisation's duty portal (port 8801), a small working replacement on this machine: keeps topics, studies, duty records, meetings and opinions (starting from portal.xml) and computes the JSON and pages that the app reads from them.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class PortalService {

	static final int PORT = 8801;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static class Duty {
		String mUser, mType, mSource, mSourceId, mContent;
		LocalDateTime mTime;
		int mScore;
	}

	private StubServer mServer;
	private File mDataFile;
	private HttpServer mHttp;
	private List<Map<String, String>> mTopics = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> mStudies = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> mMeetings = new ArrayList<Map<String, String>>();
	// user id -> member number
	private Map<String, String> mMemberNos = new HashMap<String, String>();
	// "meeting id/user id" of each check-in
	private List<String> mSigns = new ArrayList<String>();
	final List<Duty> mDuties = new ArrayList<Duty>();
	// user id -> the device of its last sign-in
	private Map<String, String> mDevices = new ConcurrentHashMap<String, String>();
	// opinions posted: title, content, photo count, user
	final List<Map<String, String>> mOpinions = new ArrayList<Map<String, String>>();

	PortalService(StubServer server, File dataFile) {
		mServer = server;
		mDataFile = dataFile;
	}

	void start() throws Exception {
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
			}else if(tag.equals("member")){
				mMemberNos.put(a.get("user"), a.get("no"));
			}else if(tag.equals("duty")){
				addDuty(a.get("user"), a.get("type"), a.get("source"), a.get("sourceid"), a.get("content"),
						LocalDateTime.parse(a.get("time"), TIME), Integer.parseInt(a.get("score")));
			}
		}
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		mHttp.createContext("/wlzx/", this::handle);
		mHttp.start();
	}

	void stop() {
		mHttp.stop(0);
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
		mDuties.add(d);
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
			}else if(path.equals("service/settings/getExtension")){
				reply = mMemberNos.containsKey(user) ? "{\"success\":\"true\",\"result\":" + json("no", mMemberNos.get(user)) + "}" : "{\"success\":\"false\"}";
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
				send(exchange, "text/html; charset=utf-8", sb.append("</ul></body></html>").toString());
				return;
			}else if(path.equals("service/login/deviceinfo")){
				Map<String, String> form = form(exchange);
				String id = form.get("user").split("@")[0].toLowerCase();
				String last = mDevices.put(id, form.get("no"));
				reply = "{\"success\":\"true\",\"status\":\"" + (last != null && !last.equals(form.get("no")) ? 1 : 0) + "\"}";
			}else if(path.equals("service/sqmy/save")){
				reply = opinion(exchange);
			}else{
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		}
		send(exchange, "application/json; charset=utf-8", reply);
	}

	private static String topic(Map<String, String> t) {
		return json("id", t.get("id"), "title", t.get("title"), "image1", t.get("image1"), "createDate", t.get("time"),
				"activityCount", t.get("activities"), "materialCount", t.get("materials"), "subjectCount", t.get("subjects"));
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
					"source", d.mSource, "content", d.mContent, "type", d.mType, "createDate", d.mTime.format(TIME)));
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

	private static void send(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
