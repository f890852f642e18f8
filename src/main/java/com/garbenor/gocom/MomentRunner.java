/*
 * Polls the blog service on background threads and turns its JSON replies into stored markers and
 * app events. getHasNewBlogs checks for new blogs, keeps the highest blog id seen under a key
 * prefixed by the local user id, and fires an unread event. getMyBlogsNotify reads a list of
 * notifications, keeps the newest timestamp seen in the same preference file, and turns each entry
 * into a delete, save or delete-comment event. Each call starts its own Thread and returns at
 * once, so callers get no result and must listen for the events.
 */
package com.garbenor.gocom;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.im.GComment;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.StringUitls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentRunner {
	public static void getHasNewBlogs(final String code) {
		new Thread() {
			public void run() {
				try {
					String url = GCApplication.getAsUrlPrefix();
					String resultStr = HttpUtils.doGetString(url
							+ "WorkShare/service/Blog/getHasNewBlogs?code="
							+ URLEncoder.encode(code));
					if (!TextUtils.isEmpty(resultStr)) {
						JSONObject jsonObject = new JSONObject(resultStr);
						// Only a reply whose result is true goes further; an empty body or a false
						// result fires nothing.
						if (jsonObject.getBoolean("result")) {
							if (jsonObject.has("maxid")) {
								// The stored id is read with an Integer default of 0, so
								// getSPValue uses getInt, and the value is turned back into an int
								// through its string form. For example, stored 40 and maxid 42
								// stores 42, while maxid 40 leaves 40.
								if (jsonObject.getInt("maxid") > Integer
										.parseInt(""
												+ SharedPreferenceManager.getSPValue(
														GCApplication
																.getLocalUser()
																+ SharedPreferenceManager.KEY_MOMENT_MAXID, 0))) {
									SharedPreferenceManager.putSPValue(
											GCApplication.getLocalUser()
													+ SharedPreferenceManager.KEY_MOMENT_MAXID,
											jsonObject.getInt("maxid"));
								}
							}
							// Fired whenever result is true, whether or not maxid was present or
							// larger than the stored id.
							AndroidEventManager.getInstance().runEvent(
									EventCode.UnreadNewMonent);
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public static void getMyBlogsNotify(final String code) {
		new Thread() {
			public void run() {
				
				try {
					String url = GCApplication.getAsUrlPrefix();
					String resultStr = HttpUtils.doGetString(url
							+ "WorkShare/service/Blog/getMyBlogsNotify?code="
							+ URLEncoder.encode(code));
					// Returning here still runs the finally block, so Comments_Change is pushed
					// even for an empty body.
					if (TextUtils.isEmpty(resultStr)) {
						return;
					}
					JSONArray jsonArray = new JSONObject(resultStr)
							.getJSONArray("notify");
					SharedPreferences sp = XApplication.getApplication().getSharedPreferences(SharedPreferenceManager.SP_APP, Context.MODE_PRIVATE);
					for (int i = 0; i < jsonArray.length(); i++) {
						
						JSONObject jsonObjectT = jsonArray.getJSONObject(i);
						long timestemp = jsonObjectT.getLong("globaltimestamp");
						
						// Raises the per-user stored timestamp to the largest globaltimestamp
						// seen. This runs for every entry before its type is checked, including
						// entries of unknown type.
						if(timestemp>sp.getLong(GCApplication.getLocalUser()+SharedPreferenceManager.KEY_MOMENT_MAXTIMESTEMP, 0))
						{
							sp.edit().putLong(GCApplication.getLocalUser()+SharedPreferenceManager.KEY_MOMENT_MAXTIMESTEMP, timestemp).commit();
						}
						
						String notifytype = jsonObjectT.getString("notifytype");
						
						if(notifytype.equals("deleteblog")){
							AndroidEventManager.getInstance().runEvent(
									EventCode.DB_DeleteMoments,
									GCApplication.getLocalUser(),jsonObjectT.getString("blogid"),"");
							continue;
						}
						else if(notifytype.equals("reply")||notifytype.equals("like")){
							GComment gc = new GComment(Integer.parseInt(jsonObjectT.getString("replyid")));
							gc.setIsReaded(false);
							gc.setM_id(Integer.parseInt(jsonObjectT.getString("blogid")));
							gc.setTimestemp(timestemp);
							gc.setFrom_userid(jsonObjectT.getString("fromid"));
							gc.setIsfromself(GCApplication.getLocalUser().equals(
									jsonObjectT.getString("fromid")));
							gc.setFrom_username(jsonObjectT
									.getString("fromname"));
							
							if(notifytype.equals("reply"))
							{
								gc.setTo_userid(jsonObjectT.getString("touserid"));
								gc.setTo_username(jsonObjectT
										.getString("tousername"));
								gc.setContent(StringUitls.escapeReplaceReverse(jsonObjectT
										.getString("content")));
								// Type 3 marks a reply that names a target user, where both
								// touserid and tousername are non-empty; 1 marks a plain reply;
								// likes get 2 below.
								if(!TextUtils.isEmpty(jsonObjectT.getString("touserid"))&&!TextUtils.isEmpty(jsonObjectT.getString("tousername")))
								{
									gc.setCommentType(3);
								}
								else
								{
									gc.setCommentType(1);
								}
							}
							else if(notifytype.equals("like"))
							{
								gc.setCommentType(2);
							}
							
							// For originaltext hi and originalimage a.jpg this becomes
							// [text]hi[image]a.jpg; either part is left out when its field is
							// missing or empty.
							String m_rContent = "";
							if (!TextUtils.isEmpty(jsonObjectT.optString("originaltext"))) {
								m_rContent = "[text]"
										+ StringUitls.escapeReplaceReverse(jsonObjectT
												.optString("originaltext"));
							}
							if (!TextUtils.isEmpty(jsonObjectT
									.optString("originalimage"))) {
								m_rContent += "[image]"
										+ jsonObjectT
										.optString("originalimage");
							}
							gc.setM_rContent(m_rContent);
							AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveComments, gc,timestemp);
							continue;
						}
						else if(notifytype.equals("deletereply")||notifytype.equals("dislike")){
							// Arguments go in the order user id, replyid, blogid, timestamp. A
							// notifytype that matches no branch only updates the timestamp.
							AndroidEventManager.getInstance().runEvent(EventCode.DB_DeleteComments, GCApplication.getLocalUser(),jsonObjectT.getString("replyid"),jsonObjectT.getString("blogid"),jsonObjectT.getLong("globaltimestamp"));
						}

					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					// A JSONException on one entry ends the loop, so the entries after it are
					// skipped.
					e.printStackTrace();
				}
				finally
				{
					// Runs on every path, so listeners refresh comments even after an error or
					// partial processing.
					AndroidEventManager.getInstance().pushEvent(
							EventCode.Comments_Change);
				}
			}
		}.start();
	}
}
