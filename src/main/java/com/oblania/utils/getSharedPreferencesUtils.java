/*
 * Opens the private preferences file "dzfinfo" on the first call and returns that same instance to
 * every later caller.
 */
package com.oblania.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class getSharedPreferencesUtils {
	private static SharedPreferences sharedPreferences = null;
	/**
	 * 获得SharedPreferences的实例；
	 * @param context
	 * @return
	 */
	public static SharedPreferences getInstance(Context context) {
		// The context is used only on the first call; later calls ignore it.
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences("dzfinfo",
					Context.MODE_PRIVATE);
		} 
		return sharedPreferences;
	}
}
