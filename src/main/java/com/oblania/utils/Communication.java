/*
 * Static helpers run HTTP work on new background threads and report back through a Handler the
 * caller supplies. The upload helper sends text fields plus one file as a hand-built multipart
 * POST and shows the server's reply as a Toast. The GET helper sends the stored session cookie; on
 * status 200 it starts and binds the download service and refreshes that cookie. The session id
 * lives in one static field that every call shares.
 */
package com.oblania.utils;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Communication {
	/**
	 * Session id taken from the last 200 reply's cookies; it stays null until one sets it, and it
	 * is read and written from worker threads.
	 */
	public static String PHPSESSID;



	/**
	 * Returns at once while the request runs on its own thread. On any exception the stack trace
	 * is printed and no Toast appears. params must be non-null; an empty map sends only the file
	 * part.
	 */
	public static void uploadFile(final Context context, final String path,
			final Map<String, String> params, final String filePath,
			final String fileName, final Handler handler) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Each part opens with "--*****" and the body ends with "--*****--"; the same
					// string goes in the Content-Type header so the server can split the parts.
					String BOUNDARY = "*****";
					String PREFIX = "--", LINE_END = "\r\n";
					URL url = new URL(path);
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();
					con.setDoOutput(true);
					// A chunk length of 0 selects the default chunk size, so the body streams
					// without a Content-Length being computed first.
					con.setChunkedStreamingMode(0);
					con.setDoInput(true);
					con.setUseCaches(false);
					con.setRequestMethod("POST");
					con.setRequestProperty("Connection", "Keep-Alive");
					con.setRequestProperty("Charset", "UTF-8");
					con.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + BOUNDARY);

					DataOutputStream ds = new DataOutputStream(
							con.getOutputStream());

					Set<Entry<String, String>> set = params.entrySet();
					Iterator<Entry<String, String>> it = set.iterator();
					while (it.hasNext()) {
						Entry<String, String> entry = it.next();
						// writeBytes keeps only the low eight bits of each char, so keys, values
						// and the file name arrive unchanged only when every char is below 256.
						ds.writeBytes(PREFIX + BOUNDARY + LINE_END);
						ds.writeBytes("Content-Disposition: form-data; "
								+ "name=\"" + entry.getKey() + "\"" + LINE_END);
						ds.writeBytes("Content-Type: text/plain" + LINE_END);
						ds.writeBytes(LINE_END);
						ds.writeBytes(entry.getValue());
						ds.writeBytes(LINE_END);
					}
					ds.writeBytes(PREFIX + BOUNDARY + LINE_END);
					ds.writeBytes("Content-Disposition: form-data; "
							+ "name=\"file\"; " + "filename=\"" + fileName + "\""
							+ LINE_END);
					ds.writeBytes("Content-Type: application/octet-stream"
							+ LINE_END);
					ds.writeBytes(LINE_END);

					// The file is copied in 8192-byte reads, and each read length is logged, so
					// memory use stays bounded whatever the file size.
					FileInputStream file = new FileInputStream(filePath);
					int bufferSize = 8192;
					byte[] buffer = new byte[bufferSize];
					int length = -1;
					while ((length = file.read(buffer)) != -1) {
						ds.write(buffer, 0, length);
						LogUtils.i("--->", String.valueOf(length));
					}
					ds.writeBytes(LINE_END);
					ds.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
					file.close();
					ds.flush();
					// Asking for the response is what completes the request; the whole reply is
					// read into a string before the streams close.
					InputStream is = con.getInputStream();
					final String res = MyUtils.readInputStream(is);
					ds.close();
					con.disconnect();
					LogUtils.i("myUpload","The result is "+ res);
					// Toasts need a Looper thread, so the reply is shown through the handler
					// rather than from this worker thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}


	/**
	 * Runs on a new thread and does nothing visible unless the GET returns 200; timeouts of 8000
	 * ms and other failures only print a stack trace.
	 */
	public static void getJsonFromPHPServer(final Context context, final String getUrl,
			final Handler handler, final ServiceConnection conn, final int flags) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpParams params = client.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 8000);
					HttpConnectionParams.setSoTimeout(params, 8000);
					HttpGet get = new HttpGet(getUrl);
					if (PHPSESSID !=null) {
						get.setHeader("Cookie", "PHPSESSID="+PHPSESSID);
					}
					HttpResponse response = client.execute(get);
					if (response!=null) {
						int state = response.getStatusLine().getStatusCode();
						if (state==200) {
							HttpEntity entity = response.getEntity();
							EntityUtils.toString(entity, "utf-8");
							// Posted to the handler's thread before PHPSESSID is updated below, so
							// the service may start while the old id is still stored.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									// The intent names this app's package: an implicit service intent throws from API 21 on.
									context.startService(new Intent("com.qjy.DownLoadService").setPackage(context.getPackageName()));
									context.bindService(new Intent("com.qjy.DownLoadService").setPackage(context.getPackageName()), conn, flags);
								}
							});
							
							// The client's own store holds the cookies that this reply set.
							List<Cookie> list = ((DefaultHttpClient) client).getCookieStore().getCookies();
							// If the store holds several PHPSESSID cookies, the last one wins.
							for(int i = 0;i< list.size(); i++) {
								if("PHPSESSID".equals(list.get(i).getName())) {
									PHPSESSID = list.get(i).getValue();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * mkdir creates only the last path element, so nothing is made when the parent is missing; the
	 * given path is returned either way.
	 */
	public static String makeRootDirectory(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdir();
		}
		return filePath;
	}

}
