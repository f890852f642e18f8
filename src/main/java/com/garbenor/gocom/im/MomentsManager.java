/*
 * Runs the work circle's network side. Each event code handled in onEventRun posts a form to one
 * method of the AS server's blog service, turns the JSON answer into GCMoments and GComment
 * objects, saves them through database events and reports the result through a closing event.
 * Sending a moment runs on its own thread: the photos are uploaded first, their returned names go
 * into the publish form, and the server's copy is then saved. A successful IM_Login makes
 * onEventRunEnd push DB_FreshMomentsUnSend, whose handler starts that send again for every moment
 * still unsent.
 */
package com.garbenor.gocom.im;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The work circle: sends one's moments with their photos, runs the moment codes against the AS
 * server's blog service, and gives the unread comments. Each sign-in sends again the moments that
 * are still unsent.
 */
public class MomentsManager implements EventManager.OnEventRunner, EventManager.OnEventListener {

	/**
	 * Created lazily by getInstance under the class lock, so the constructor registers the
	 * IM_Login listener only once.
	 */
	private static MomentsManager sInstance;

	/**
	 * Local ids of moments not sent yet count down from the largest int, below every server id's
	 * range the feed stores.
	 */
	private int mMomentIdCount = Integer.MAX_VALUE;

	public static synchronized MomentsManager getInstance() {
		if (sInstance == null) {
			sInstance = new MomentsManager();
		}
		return sInstance;
	}

	private MomentsManager() {
		// Creates the comments manager together with this one; the unread comment calls below hand
		// their work to it.
		CommentsManager.getInstance();
		AndroidEventManager.getInstance().addEventListener(EventCode.IM_Login, this, false);
	}

	@Override
	public void onEventRunEnd(Event event) {
		if (event.getEventCode() == EventCode.IM_Login && event.isSuccess()) {
			AndroidEventManager.getInstance().pushEvent(EventCode.DB_FreshMomentsUnSend);
		}
	}

	public int getMomentIdCount() {
		// Post-decrement: the first call returns 2147483647, the next 2147483646, and so on. The
		// count starts again with each process.
		return mMomentIdCount--;
	}

	public int getUnreadCommentsTotalCount() {
		return CommentsManager.getInstance().getUnreadCommentsTotalCount();
	}

	public List<GComment> getUnreadComments() {
		return CommentsManager.getInstance().getUnreadComments();
	}

	/**
	 * Uploads the photos, then the moment; ISSUE_SUCEED carries the server's copy. A failure
	 * leaves the moment unsent in the database until the next sign-in sends it again.
	 */
	public void startMomentSendTask(final GCMoments gm) {
		// Saved before any network work, so a moment whose upload or publish fails is still in the
		// database for the next sign-in to send.
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMoments, gm);
		new Thread() {
			@Override
			public void run() {
				try {
					List<String> names = new ArrayList<String>();
					if (gm.getPicUrlString() != null) {
						for (String path : gm.getPicUrlString().split(",")) {
							// Each comma-separated path is uploaded in turn and the "name" from
							// its reply is kept; one failed upload throws and stops the whole
							// send.
							names.add(new JSONObject(upload(path)).getString("name"));
						}
					}
					Map<String, String> form = new HashMap<String, String>();
					form.put("uuid", gm.getUUID());
					form.put("content", gm.getContent());
					// With no photos the list is empty, so picurl is "".
					form.put("picurl", String.join(",", names));
					form.put("receiverid", gm.getReceiverId());
					form.put("receivername", gm.getReceiverName());
					GCMoments sent = toMoment(new JSONObject(post("publishBlog", form)));
					// toMoment marks the server's copy as sent, so this save records the moment as
					// sent before ISSUE_SUCEED reports it.
					AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMoments, sent);
					AndroidEventManager.getInstance().runEvent(EventCode.ISSUE_SUCEED, sent);
				} catch (Exception e) {
					// Every failure, network or JSON, ends here: nothing is reported and the
					// moment stays unsent.
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		int code = event.getEventCode();
		String user = GCApplication.getLocalUser();
		// One form serves whichever branch runs; post adds the user's code to it.
		Map<String, String> form = new HashMap<String, String>();
		if (code == EventCode.IM_GetMoments) {
			getMoments(event);
			// getMoments sets success itself before its closing event, so this branch returns
			// early.
			return;
		} else if (code == EventCode.DB_FreshMomentsUnSend) {
			Map<String, GCMoments> unsent = new LinkedHashMap<String, GCMoments>();
			// The database event fills the map. LinkedHashMap keeps the order in which it was
			// filled, and each moment gets its own sending thread.
			AndroidEventManager.getInstance().runEvent(EventCode.DB_MomentsUnSend, unsent);
			for (GCMoments gm : unsent.values()) {
				startMomentSendTask(gm);
			}
		} else if (code == EventCode.IM_MsgDetailInfo) {
			form.put("blogid", (String) event.getParamAtIndex(0));
			JSONObject reply = new JSONObject(post("getBlogDetail", form));
			// An answer without "id" sends null to IM_MsgDetailInfoEnd.
			AndroidEventManager.getInstance().runEvent(EventCode.IM_MsgDetailInfoEnd, reply.has("id") ? toMoment(reply) : null);
		} else if (code == EventCode.IM_PublishComment || code == EventCode.IM_Praise) {
			// A praise ignores param 0 and builds its comment from param 1, the moment id as a
			// string, which must parse as an int.
			GComment gc = code == EventCode.IM_Praise ? null : (GComment) event.getParamAtIndex(0);
			if (gc == null) {
				// Id 0 holds the place until the server's id is set below.
				gc = new GComment(0);
				gc.setM_id(Integer.parseInt((String) event.getParamAtIndex(1)));
				gc.setFrom_userid(user);
				gc.setIsfromself(true);
				gc.setIsReaded(true);
				gc.setCommentType(2);
			}
			form.put("blogid", String.valueOf(gc.getM_id()));
			form.put("type", String.valueOf(gc.getCommentType()));
			form.put("content", gc.getContent() == null ? "" : gc.getContent());
			// Only a reply (type 3) names the user it answers; other types send empty target
			// fields.
			form.put("touserid", gc.getCommentType() == 3 ? gc.getTo_userid() : "");
			form.put("tousername", gc.getCommentType() == 3 ? gc.getTo_username() : "");
			JSONObject reply = new JSONObject(post("publishReply", form));
			gc.setId(reply.getInt("id"));
			gc.setFrom_username(reply.getString("fromname"));
			gc.setTimestemp(reply.getLong("globaltimestamp"));
			// Saved only after the server answers with id, name and timestamp; a missing field
			// throws, and then the comment is not saved.
			AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveComments, gc, gc.getTimestemp());
		} else if (code == EventCode.IM_DeleteComment) {
			GComment gc = (GComment) event.getParamAtIndex(0);
			form.put("replyid", String.valueOf(gc.getId()));
			JSONObject reply = new JSONObject(post("deleteReply", form));
			// The local delete runs only after the server has answered and uses the timestamp from
			// that answer.
			AndroidEventManager.getInstance().runEvent(EventCode.DB_DeleteComments, user,
					String.valueOf(gc.getId()), String.valueOf(gc.getM_id()), reply.getLong("globaltimestamp"));
		} else if (code == EventCode.IM_DeleteMoment) {
			GCMoments gm = (GCMoments) event.getParamAtIndex(0);
			form.put("blogid", gm.getId());
			// The reply is not read. post throws when there is no reply, so the local delete
			// follows only an answered request.
			post("deleteBlog", form);
			AndroidEventManager.getInstance().runEvent(EventCode.DB_DeleteMoments, user, gm.getId(), "");
		}
		// Reached only when the branch did not throw; an unknown code also counts as a success.
		event.setSuccess(true);
	}

	/**
	 * "0": moments newer than the shown ones, "1": the page older than them; both also give the
	 * shown moments that changed since. Both are saved before IM_GetMomentsEnd tells the feed that asked
	 * (its read param, p4).
	 */
	private void getMoments(Event event) throws Exception {
		@SuppressWarnings("unchecked")
		List<GCMoments> shown = (List<GCMoments>) event.getParamAtIndex(0);
		String type = (String) event.getParamAtIndex(1);
		// Each shown moment adds "id:timestemp,". For example, moments 12 at 100 and 13 at 105
		// give "12:100,13:105,", and no shown moments give "".
		StringBuilder ids = new StringBuilder();
		for (GCMoments gm : shown) {
			ids.append(gm.getId()).append(':').append(gm.getTimestemp()).append(',');
		}
		Map<String, String> form = new HashMap<String, String>();
		form.put("type", type);
		form.put("ids", ids.toString());
		// The group id in param 3 is sent only when param 2 is Boolean.TRUE; otherwise the field
		// is empty.
		form.put("groupid", Boolean.TRUE.equals(event.getParamAtIndex(2)) ? (String) event.getParamAtIndex(3) : "");
		JSONObject reply = new JSONObject(post("getBlogs", form));
		List<GCMoments> newMoments = toMoments(reply.getJSONArray("new"));
		List<GCMoments> changed = toMoments(reply.getJSONArray("changed"));
		event.setSuccess(true);
		AndroidEventManager.getInstance().runEvent(EventCode.IM_GetMomentsEnd, type, newMoments, changed, event.getParamAtIndex(4));
	}

	private List<GCMoments> toMoments(JSONArray array) throws Exception {
		List<GCMoments> list = new ArrayList<GCMoments>();
		for (int i = 0; i < array.length(); i++) {
			GCMoments gm = toMoment(array.getJSONObject(i));
			// Each moment is saved as soon as it is parsed, so a failure partway through leaves
			// the earlier ones saved.
			AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMoments, gm);
			list.add(gm);
		}
		return list;
	}

	private GCMoments toMoment(JSONObject o) throws Exception {
		GCMoments gm = new GCMoments(o.getString("id"));
		gm.setUUID(o.getString("uuid"));
		gm.setUserId(o.getString("userid"));
		gm.setUserName(o.getString("username"));
		gm.setContent(o.getString("content"));
		gm.setPicUrlString(o.getString("picurl"));
		gm.setReceiverId(o.getString("receiverid"));
		gm.setReceiverName(o.getString("receivername"));
		// Receiver type and moment type are fixed for every moment that comes from the server.
		gm.setReceiverType("3");
		gm.setMomentType("1");
		gm.setReleaseTime(o.getLong("releasetime"));
		gm.setTimestemp(o.getLong("timestemp"));
		gm.setFromSelf(GCApplication.isLocalUser(gm.getUserId()));
		// Anything built from the server's answer counts as sent.
		gm.setSendSuccess(true);
		JSONArray replies = o.getJSONArray("replies");
		for (int i = 0; i < replies.length(); i++) {
			JSONObject r = replies.getJSONObject(i);
			GComment gc = new GComment(r.getInt("id"));
			// The moment id must parse as an int, because comments keep it as one.
			gc.setM_id(Integer.parseInt(gm.getId()));
			gc.setCommentType(r.getInt("type"));
			gc.setFrom_userid(r.getString("fromid"));
			gc.setFrom_username(r.getString("fromname"));
			gc.setTo_userid(r.getString("touserid"));
			gc.setTo_username(r.getString("tousername"));
			gc.setContent(r.getString("content"));
			gc.setTimestemp(r.getLong("globaltimestamp"));
			gc.setIsfromself(GCApplication.isLocalUser(gc.getFrom_userid()));
			// Comments from the server are always marked read.
			gc.setIsReaded(true);
			gm.addComment(gc);
		}
		return gm;
	}

	private String post(String method, Map<String, String> form) throws Exception {
		// Adds the user's code to the caller's map, so every request carries it.
		form.put("code", GCApplication.getLocalUser());
		String reply = HttpUtils.doPostWithParameters(GCApplication.getAsUrlPrefix() + "WorkShare/service/Blog/" + method, form);
		// A null reply from HttpUtils becomes an exception, so callers never parse null.
		if (reply == null) {
			throw new Exception("net");
		}
		return reply;
	}

	private String upload(String path) throws Exception {
		// The query carries the URL-encoded user code and file name, and the body is the file's
		// raw bytes.
		HttpURLConnection conn = (HttpURLConnection) new URL(GCApplication.getAsUrlPrefix()
				+ "WorkShare/service/Blog/uploadImage?code=" + URLEncoder.encode(GCApplication.getLocalUser(), "UTF-8")
				+ "&name=" + URLEncoder.encode(new File(path).getName(), "UTF-8")).openConnection();
		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		InputStream is = new FileInputStream(path);
		is.transferTo(os);
		is.close();
		os.close();
		InputStream in = conn.getInputStream();
		// The reply is read as UTF-8 text, which startMomentSendTask parses as JSON with a "name"
		// field.
		String reply = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return reply;
	}
}
