/*
 * Replacement for the afinal library's net.tsz.afinal.FinalHttp (outside code, not served by a
 * registry): download(url, target, callBack) fetches the URL over HTTP into the target file on a
 * background thread and reports onLoading (when the length is known), then onSuccess with
 * the file or onFailure, on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
	private static final long PROGRESS_INTERVAL_MS = 200;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing and never calls onStart, while afinal's download returns an HttpHandler
	 * whose stop() can end the transfer.
	 */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		new Thread("FinalHttp download") {
			@Override
			public void run() {
				try {
					final File file = fetch(url, new File(target), callBack);
					post(new Runnable() {
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final IOException e) {
					post(new Runnable() {
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private File fetch(String url, File file, final AjaxCallBack<File> callBack) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			final long count = conn.getContentLength();
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long current = 0;
				long lastReport = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (count > 0 && (now - lastReport >= PROGRESS_INTERVAL_MS || current == count)) {
						lastReport = now;
						final long done = current;
						post(new Runnable() {
							public void run() {
								callBack.onLoading(count, done);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} finally {
			conn.disconnect();
		}
	}

	private void post(Runnable r) {
		mainHandler.post(r);
	}
}
