/*
 * Holds one shared, mutable app root path in a static field.
 */
package com.oblania.utils;

public class MyAppInfo {

	/*app在sd卡中的目录*/
	public static String appRoot;

}
