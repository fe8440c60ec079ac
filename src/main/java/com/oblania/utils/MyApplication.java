/*
 * Keeps the application context in a static field for code that has no activity. It also holds
 * input checks that match whole strings against fixed patterns, and small helpers for the current
 * date, background requests and a feature-not-open toast.
 */
package com.oblania.utils;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.widget.EditText;
import android.widget.Toast;

public class MyApplication extends Application {

	/**
	 * Set in onCreate, so getContext returns null until the application has been created.
	 */
	private static Context context;

	private static final Pattern IP = Pattern
			.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	private static final Pattern DOMAIN = Pattern
			.compile("([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,}");
	// 密码：6-16位字母或数字
	private static final Pattern PASS = Pattern.compile("[A-Za-z0-9]{6,16}");
	// 手机号：1开头的11位数字
	private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
	// 账号：4-20位字母、数字或下划线
	private static final Pattern ACCOUNT = Pattern.compile("[A-Za-z0-9_]{4,20}");

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public static boolean isIP(String ip) {
		return ip != null && IP.matcher(ip).matches();
	}

	public static boolean isDomain(String domain) {
		return domain != null && DOMAIN.matcher(domain).matches();
	}

	/**
	 * The five-digit check keeps parseInt within int range; 65536 and 0 still fail the range test
	 * below.
	 */
	public static boolean isPort(String port) {
		if (port == null || !port.matches("\\d{1,5}")) {
			return false;
		}
		int p = Integer.parseInt(port);
		return p >= 1 && p <= 65535;
	}

	public static boolean isPass(String pass) {
		return pass != null && PASS.matcher(pass).matches();
	}

	public static boolean isPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * @return true 账号不合法
	 */
	public static boolean verifyNickname(EditText editText) {
		// Reads the field text on each call; "ab_1" fits the pattern, so it returns false.
		return !ACCOUNT.matcher(editText.getText().toString()).matches();
	}

	public static String getDate() {
		return Pub.format3.format(new Date());
	}

	public static void doActionByperiod(String url, Handler handler,
			List<NameValuePair> params, String json, int what) {
		// Starts a new MyThread for each call, passing the arguments straight through.
		new MyThread(url, handler, params, json, what).start();
	}

	public static void unable(Activity activity) {
		Toast.makeText(activity, "该功能暂未开放，敬请期待", Toast.LENGTH_SHORT).show();
	}
}
