/*
 * Holds three shared static strings, name, path and zise, so the whole app sees only one set at a
 * time.
 */
package com.oblania.utils;

public class MyFileInfo {

	public static String name;

	public static String path;

	public static String zise;

	
}
