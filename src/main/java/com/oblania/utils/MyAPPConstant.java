/*
 * Fixed app constants: a storage root folder on external storage and the app's package name.
 */
package com.oblania.utils;

import android.os.Environment;

import java.io.File;

public class MyAPPConstant {
	/**
	 * Computed once when the class loads, from the external storage directory at that moment.
	 */
	public static final String APP_ROOT = Environment.getExternalStorageDirectory()
	.getAbsolutePath()
			+ File.separator
			+ "dzf";

	public static final String APP_PACKAGE_NAME = "com.oblania.activity";

	
}
