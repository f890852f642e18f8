// Stand-in for the afinal library (not served by any registry): a small working replacement of its
// HTTP client over HttpURLConnection, holding only the members this app calls. Requests run on a
// worker thread; the callback runs on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	private int mTimeout = 30000;

	public void configTimeout(int timeout) {
		mTimeout = timeout;
	}

	public void post(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(mTimeout);
					c.setReadTimeout(mTimeout);
					c.setDoOutput(true);
					OutputStream os;
					if (params != null && params.hasFiles()) {
						String boundary = "----afinal" + System.currentTimeMillis();
						c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
						os = c.getOutputStream();
						os.write(params.toMultipart(boundary));
					} else {
						c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						os = c.getOutputStream();
						os.write((params == null ? "" : params.toFormString()).getBytes("UTF-8"));
					}
					os.close();
					if (c.getResponseCode() >= 400) {
						throw new java.io.IOException("HTTP " + c.getResponseCode());
					}
					final String result = readString(c.getInputStream());
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(result);
						}
					});
				} catch (final Exception e) {
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		});
	}

	public void get(final String url, final AjaxCallBack<String> callBack) {
		sExecutor.execute(() -> {
			try {
				final String result = readString(open(url).getInputStream());
				post(() -> callBack.onSuccess(result));
			} catch (final Exception e) {
				post(() -> callBack.onFailure(e, e.getMessage()));
			}
		});
	}

	/** Saves the body of url as the file target. */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		sExecutor.execute(() -> {
			try {
				final File file = new File(target);
				try (InputStream is = open(url).getInputStream()) {
					Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				post(() -> callBack.onSuccess(file));
			} catch (final Exception e) {
				post(() -> callBack.onFailure(e, e.getMessage()));
			}
		});
	}

	/** A GET of url, answered without an error status. */
	private HttpURLConnection open(String url) throws java.io.IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(mTimeout);
		c.setReadTimeout(mTimeout);
		if (c.getResponseCode() >= 400) {
			throw new java.io.IOException("HTTP " + c.getResponseCode());
		}
		return c;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static String readString(InputStream is) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		is.close();
		return bos.toString("UTF-8");
	}
}
