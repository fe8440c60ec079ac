/*
 * Wraps android.util.Log behind one global threshold. Each level method logs only when
 * CURRENTINDEX is at or below its level, so setting CURRENTINDEX to NOTHING (6) silences every
 * method.
 */
package com.oblania.utils;

import android.util.Log;

public class LogUtils {

	private static final int VERBOSE = 1;
	private static final int DEBUG = 2;
	private static final int INFO = 3;
	private static final int WARN = 4;
	private static final int ERROR = 5;
	public static final int NOTHING = 6;
	/**
	 * Public and mutable: setting it to WARN (4) lets only w and e through.
	 */
	public static int CURRENTINDEX = VERBOSE;//设置当前级别为详细模式
	
	public static void v(String tag,String msg){
		if(CURRENTINDEX <= VERBOSE){
			Log.v(tag, msg);
		}
	}
	public static void d(String tag,String msg){
		
		if(CURRENTINDEX <= DEBUG){
			Log.d(tag, msg);
		}
		
	}
	public static void i(String tag,String msg){
		
		if(CURRENTINDEX <= INFO){
			Log.i(tag, msg);
		}
		
	}
	public static void w(String tag,String msg){
		
		if(CURRENTINDEX <= WARN){
			Log.w(tag, msg);
		}
	}
	public static void e(String tag,String msg){
		if(CURRENTINDEX <= ERROR){
			Log.e(tag, msg);
		}
		
	}
	
}
