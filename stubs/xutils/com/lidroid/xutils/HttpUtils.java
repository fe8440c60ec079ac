// Stand-in for the xUtils library's download classes.
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpUtils {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** 在后台线程下载url到target，回调在主线程执行 */
	public void download(final String url, final String target,
			final RequestCallBack<File> callBack) {
		// Unlike the xUtils download, which returns a cancellable handler, calls onStart first and
		// throttles onLoading, this stub returns nothing and never calls onStart. It also posts
		// onLoading after every read, and only when the length is known.
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection con = null;
				try {
					con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(15000);
					con.setReadTimeout(60000);
					int code = con.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						throw new java.io.IOException("HTTP " + code);
					}
					final long total = con.getContentLength();
					final File file = new File(target);
					InputStream in = con.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						long current = 0;
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							current += len;
							if (total > 0) {
								final long now = current;
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										callBack.onLoading(total, now, false);
									}
								});
							}
						}
					} finally {
						out.close();
						in.close();
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
						}
					});
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			}
		}.start();
	}
}
