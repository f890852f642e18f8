/*
 * Turns two JSON replies into beans with org.json. Each method reads the top-level fields and
 * walks the "result" array into a list. Absent fields fall back to an empty string, false or 0. A
 * missing or non-array result, a non-object element or text that is not JSON throws JSONException,
 * and the method then returns null.
 */
package com.garbenor.parse;

import com.garbenor.gocom.improtocol.MyResumption;
import com.garbenor.gocom.improtocol.MyResumptions;
import com.garbenor.gocom.improtocol.ResumptionStar;
import com.garbenor.gocom.improtocol.ResumptionStars;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the duty portal's JSON replies into beans.
 */
public class Parser {

	/**
	 * The monthly ranking, or null when the body is not the ranking's JSON.
	 */
	public static ResumptionStars parseResumptionStarJson(String json) {
		try {
			JSONObject root = new JSONObject(json);
			ResumptionStars stars = new ResumptionStars();
			stars.setSuccess(root.optBoolean("success"));
			// Kept as ints; a missing key gives 0.
			stars.setIsLeft(root.optInt("isLeft"));
			stars.setIsRight(root.optInt("isRight"));
			List<ResumptionStar> list = new ArrayList<ResumptionStar>();
			// An empty array gives a bean with an empty list, not null.
			JSONArray array = root.getJSONArray("result");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				ResumptionStar star = new ResumptionStar();
				star.setStatMonth(o.optString("statMonth"));
				star.setStatUserid(o.optString("statUserid"));
				star.setStatUsername(o.optString("statUsername"));
				star.setTotalScore(o.optString("totalScore"));
				star.setStar(o.optString("star"));
				star.setRank(o.optString("rank"));
				star.setDepartname(o.optString("departname"));
				list.add(star);
			}
			stars.setResumptionStar(list);
			return stars;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * A page of the duty history, or null when the body is not its JSON.
	 */
	public static MyResumptions parseFromJson(String json) {
		try {
			JSONObject root = new JSONObject(json);
			List<MyResumption> list = new ArrayList<MyResumption>();
			JSONArray array = root.getJSONArray("result");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// Arguments in constructor order: user name, source id, source, content, type,
				// create date.
				list.add(new MyResumption(o.optString("userName"), o.optString("sourceId"), o.optString("source"),
						o.optString("content"), o.optString("type"), o.optString("createDate")));
			}
			// A missing startDate becomes an empty string.
			return new MyResumptions(root.optBoolean("success"), root.optString("startDate"), list);
		} catch (JSONException e) {
			return null;
		}
	}
}
