// Stand-in for the afinal library (not served by any registry): a small working replacement of its
// HTTP request parameters, holding only the members this app calls.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

	private final Map<String, String> mParams = new LinkedHashMap<String, String>();
	// files to upload: with any, the request is sent as multipart/form-data
	private final Map<String, File> mFiles = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			mParams.put(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		mFiles.put(key, file);
	}

	/**
	 * The params and files as a multipart/form-data body between the boundary's lines.
	 */
	public byte[] toMultipart(String boundary) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (Map.Entry<String, String> e : mParams.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : mFiles.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			out.write(java.nio.file.Files.readAllBytes(e.getValue().toPath()));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	public boolean hasFiles() {
		return !mFiles.isEmpty();
	}

	/**
	 * The params as an application/x-www-form-urlencoded body.
	 */
	public String toFormString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : mParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
