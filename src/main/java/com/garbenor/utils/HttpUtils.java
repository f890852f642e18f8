package com.garbenor.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Requests to the web services over HTTP.
 */
public class HttpUtils {

	/**
	 * Posts the parameters as a form; returns the reply's body, or null when the request fails.
	 */
	public static String doPostWithParameters(String url, Map<String, String> parameters) {
		try {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : parameters.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(sb.toString().getBytes("UTF-8"));
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			is.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The body of a GET, or null when the request fails. Declared as its callers catch it.
	 */
	public static String doGetString(String url) throws UnsupportedEncodingException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			String body = new String(is.readAllBytes(), "UTF-8");
			is.close();
			return body;
		} catch (IOException e) {
			return null;
		}
	}
}
