/*
 * Uploads one file and its text fields as a multipart POST on a new thread for each call,
 * messaging the handler from that thread. It sends a progress message each time the whole percent
 * changes, then exactly one success or failure message. Success needs HTTP 200 and a JSON body
 * whose rescode is "0". Any exception, any other status or any other rescode gives failure.
 */
package com.oblania.utils;

import android.os.Handler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传文件：multipart POST，在自己的线程中执行；
 * handler收到 Pub.IS_UPLOADING(arg1=进度百分比)、Pub.UPLOAD_SUCCESS、Pub.UPLOAD_FAIL
 */
public class HttpPost {

	public static void post(final String url, final Map<String, String> params,
			final File file, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				try {
					String BOUNDARY = "*****";
					String PREFIX = "--", LINE_END = "\r\n";
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setDoOutput(true);
					con.setDoInput(true);
					// Chunked streaming sends the body as it is written, so the file is not
					// buffered in memory first.
					con.setChunkedStreamingMode(0);
					con.setUseCaches(false);
					con.setConnectTimeout(60000);
					con.setReadTimeout(60000);
					con.setRequestMethod("POST");
					con.setRequestProperty("Charset", "UTF-8");
					con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

					DataOutputStream ds = new DataOutputStream(con.getOutputStream());
					// Each field is its own part: a boundary line, headers, a blank line, the
					// UTF-8 value, then a line end.
					for (Map.Entry<String, String> entry : params.entrySet()) {
						ds.writeBytes(PREFIX + BOUNDARY + LINE_END);
						ds.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
						ds.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END);
						ds.writeBytes(LINE_END);
						ds.write(entry.getValue().getBytes("UTF-8"));
						ds.writeBytes(LINE_END);
					}
					ds.writeBytes(PREFIX + BOUNDARY + LINE_END);
					ds.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
					ds.writeBytes("Content-Type: application/octet-stream" + LINE_END);
					ds.writeBytes(LINE_END);

					FileInputStream in = new FileInputStream(file);
					long total = file.length(), sent = 0;
					int last = -1;
					byte[] buffer = new byte[8192];
					int length;
					while ((length = in.read(buffer)) != -1) {
						ds.write(buffer, 0, length);
						sent += length;
						// Percent is sent bytes over file length: a 20000-byte file read in
						// 8192-byte blocks reports 40, 81, then 100.
						int percent = (int) (sent * 100 / total);
						if (percent != last) {
							last = percent;
							handler.sendMessage(handler.obtainMessage(Pub.IS_UPLOADING, percent, 0));
						}
					}
					in.close();
					ds.writeBytes(LINE_END);
					// The closing boundary ends with an extra "--", which marks the last part.
					ds.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
					ds.flush();
					ds.close();
					if (con.getResponseCode() == 200) {
						String res = MyUtils.readInputStream(con.getInputStream());
						success = "0".equals(new JSONObject(res).get("rescode").toString());
					}
					con.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after the catch, so the handler gets a final result even when the upload
				// throws.
				handler.sendEmptyMessage(success ? Pub.UPLOAD_SUCCESS : Pub.UPLOAD_FAIL);
			}
		}).start();
	}
}
