/*
 * Sends one HTTP POST on its own thread and delivers the reply body, or an error text, to a
 * Handler as Message.obj. The constructors choose which of url, form parameters, JSON body and
 * request code are set, and run builds the request from the ones that are non-null. The message's
 * what is the request code, or 0 when none was given, so callers sharing one handler can tell
 * replies apart by it.
 */
package com.oblania.utils;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MyThread extends Thread {

	String url;
	String json;
	Handler handler;
	int requestCode;
	List<NameValuePair> paramlist;

	public MyThread(String url, String json, Handler handler, int requestCode) {
		super();
		this.url = url;
		this.handler = handler;
		this.json = json;
		this.requestCode = requestCode;

	}

	public MyThread(String url, Handler handler, List<NameValuePair> paramList,
			String json, int requestCode) {
		super();
		this.url = url;
		this.handler = handler;
		this.requestCode = requestCode;
		this.paramlist = paramList;
		this.json = json;
	}

	public MyThread(String url, Handler handler, int requestCode) {
		super();
		this.url = url;
		this.handler = handler;
		this.requestCode = requestCode;
	}

	public MyThread(String url, Handler handler) {
		super();
		this.url = url;
		this.handler = handler;

	}

	@Override
	public void run() {

		String result = null;
		try {
			// A null or empty url skips the request, so the handler gets a message whose obj is
			// null.
			if (url != null && !url.equals("")) {
				HttpPost httpPost = new HttpPost(url);
				// 1.封装json进httpentity,通过httppost协议封装进httpentitiy
				if (paramlist != null) {
					HttpEntity httpEntity = new UrlEncodedFormEntity(paramlist);
					httpPost.setEntity(httpEntity);
				}

				// Set after the form entity, so when both are given the JSON body replaces the
				// parameters.
				if (json != null) {
					LogUtils.i("MyThread", "json = " + json);
					StringEntity stringEntity = new StringEntity(json, "UTF-8");
					httpPost.setEntity(stringEntity);

				}

				HttpClient httpClient = new DefaultHttpClient();
				HttpParams httpParams = httpClient.getParams();
				// Both the connect timeout and the read timeout are 60 seconds.
				HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
				HttpConnectionParams.setSoTimeout(httpParams, 60000);
				HttpResponse execute = httpClient.execute(httpPost);
				int statusCode = execute.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					HttpEntity entity = execute.getEntity();
					result = EntityUtils.toString(entity, "UTF-8");

				} else {
					// Errors arrive as text in obj just like reply bodies, so a receiver must
					// compare the text to tell them apart.
					result = "网络请求失败";
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			result = "网络异常，请检查网络设置";
		}

		LogUtils.i("MyThread", "服务器回应的数据是：" + result);
		Message message = Message.obtain();
		message.obj = result;
		// Without a request code, what stays at 0 from Message.obtain.
		if (requestCode != 0) {
			message.what = requestCode;
		}
		handler.sendMessage(message);
	}
}
