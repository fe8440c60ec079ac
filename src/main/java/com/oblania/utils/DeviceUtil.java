/*
 * Collects four build values (SDK level string, model, Android release, display build id) into a
 * JSON object with Chinese labels and returns its text.
 */
package com.oblania.utils;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {

	public static String get() {
		String sdk = Build.VERSION.SDK;
		String model = Build.MODEL;
		String android = Build.VERSION.RELEASE;
		String versionno = Build.DISPLAY;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sdk的版本", sdk);
			jsonObject.put("手机型号", model);
			jsonObject.put("手机系统的版本号", android);
			jsonObject.put("版本号", versionno);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
