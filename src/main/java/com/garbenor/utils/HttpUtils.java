/*
 * Blocking HttpURLConnection helpers for form posts, multipart uploads, GETs and file downloads;
 * Android refuses network calls on the main thread. Every body goes through copy(), which closes
 * the input, checks an optional cancel flag before each write and, when the total size is known,
 * posts a percentage to a ProgressRunnable on a handler. Uploads and downloads always post -1 at
 * the end, whether they succeed or not. The app update's cancel flag sits in a static field that
 * newDownload() replaces and downloadcancel() sets.
 */
package com.garbenor.utils;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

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
				// Fields are joined as key=value&…, with spaces encoded as +, in the map's
				// iteration order; a null key or value throws NullPointerException, which the
				// catch does not handle.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(sb.toString().getBytes("UTF-8"));
			os.close();
			// Any status other than 200, including other 2xx codes, counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body, 0, null, null, null);
			// Decoded as UTF-8 whatever charset the reply declares.
			return body.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The body of a GET, or null when the request fails.
	 */
	public static String doGetString(String url) throws UnsupportedEncodingException {
		try {
			// UnsupportedEncodingException is a subclass of IOException, so it is caught first and
			// rethrown; any other I/O error becomes null.
			return new String(doGetBytes(url), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw e;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Saves the body of a GET in a file; throws when the request fails.
	 */
	public static void doGetFile(String url, String path) throws IOException {
		// Failures propagate as exceptions; the parent directory is created before the file is
		// written.
		byte[] body = doGetBytes(url);
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(body);
		fos.close();
	}

	/**
	 * Reads the whole body into memory.
	 */
	private static byte[] doGetBytes(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		copy(conn.getInputStream(), body, 0, null, null, null);
		return body.toByteArray();
	}

	// the cancel flag of the running download of the app's new version
	private static volatile AtomicBoolean sDownloadCancel = new AtomicBoolean();

	/**
	 * A new download of the app's new version: the flag that downloadcancel() sets.
	 */
	public static AtomicBoolean newDownload() {
		// A new flag each time, so a cancel of the previous download does not stop this one; the
		// old flag keeps its state for whoever still holds it.
		sDownloadCancel = new AtomicBoolean();
		return sDownloadCancel;
	}

	/**
	 * Cancels the download of the app's new version; what it saved so far is deleted.
	 */
	public static void downloadcancel() {
		// Sets only the current flag; copy() sees it at its next chunk, and doDownload's finally
		// deletes the partial .tmp file.
		sDownloadCancel.set(true);
	}

	/**
	 * Told the percentage of a transfer on the handler's thread while it runs, and -1 when it ends.
	 */
	public static abstract class ProgressRunnable implements Runnable {
		/**
		 * Volatile because the transfer thread writes it and the handler's thread reads it; the
		 * same runnable is posted each time, so a run may see a later value than the one it was
		 * posted with.
		 */
		public volatile int mPercentage;
	}

	private static void progress(ProgressRunnable runnable, Handler handler, int percentage) {
		if (runnable != null) {
			runnable.mPercentage = percentage;
			// When a runnable is given, the handler must be non-null.
			handler.post(runnable);
		}
	}

	/**
	 * Posts the parameters and files (part name to path) as a multipart form; returns the reply's
	 * body, or null when the request fails or is cancelled.
	 */
	public static String doPost(String url, Map<String, String> params, Map<String, String> fileKeyToPath,
			ProgressRunnable runnable, Handler handler, AtomicBoolean cancel) {
		// The current time in milliseconds serves as the boundary.
		String boundary = "----" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			// Chunked streaming sends the body as it is written instead of buffering it to learn
			// its length, so large files do not sit in memory.
			conn.setChunkedStreamingMode(8192);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream os = conn.getOutputStream();
			for (Map.Entry<String, String> e : params.entrySet()) {
				os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
						+ e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, String> e : fileKeyToPath.entrySet()) {
				File file = new File(e.getValue());
				os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// Progress is counted per file, from 0 to 100 for each one; a cancel returns null,
				// and the finally still disconnects and posts -1.
				if (!copy(new FileInputStream(file), os, file.length(), runnable, handler, cancel)) {
					return null;
				}
				os.write("\r\n".getBytes("UTF-8"));
			}
			// The closing delimiter has two trailing dashes.
			os.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body, 0, null, null, null);
			return body.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			// a request left half-sent is dropped, not kept waiting on the server
			if (conn != null) {
				conn.disconnect();
			}
			// Posted after success as well, so the runnable always learns that the transfer ended.
			progress(runnable, handler, -1);
		}
	}

	/**
	 * Saves what the URL serves at path; false when it fails or is cancelled.
	 */
	public static boolean doDownload(String url, String path, ProgressRunnable runnable, Handler handler, AtomicBoolean cancel) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		// Written to path.tmp and renamed only when complete, so path never holds a partial file.
		File tmp = new File(path + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			OutputStream os = new FileOutputStream(tmp);
			// getContentLength() is -1 when the length is unknown, and then no percentages are
			// posted.
			boolean done = copy(conn.getInputStream(), os, conn.getContentLength(), runnable, handler, cancel);
			os.close();
			return done && tmp.renameTo(file);
		} catch (IOException e) {
			return false;
		} finally {
			// After a successful rename the tmp file no longer exists, so this only removes what
			// is left by failed or cancelled runs.
			tmp.delete();
			progress(runnable, handler, -1);
		}
	}

	/**
	 * Copies and closes is, telling the percentage of total (when known) as it goes.
	 */
	private static boolean copy(InputStream is, OutputStream os, long total, ProgressRunnable runnable, Handler handler,
			AtomicBoolean cancel) throws IOException {
		byte[] buf = new byte[8192];
		long done = 0;
		int n;
		try {
			while ((n = is.read(buf)) > 0) {
				// Checked after a read and before the write, so the chunk read when a cancel
				// arrives is dropped.
				if (cancel != null && cancel.get()) {
					return false;
				}
				os.write(buf, 0, n);
				done += n;
				if (total > 0) {
					// For total 20000: 8192 bytes give 40, 16384 give 81 and 20000 give 100; the
					// product is taken in long so large files do not overflow.
					progress(runnable, handler, (int) (done * 100 / total));
				}
			}
			return true;
		} finally {
			// Closes only the input; the output belongs to the caller.
			is.close();
		}
	}

	/**
	 * The body of what the URL serves, or null when the request fails.
	 */
	public static String doGet(String url) {
		// doGetString already returns null on other I/O errors, so both kinds of failure give null
		// here.
		try {
			return doGetString(url);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
