/*
 * Holds account, password, corpname and userid in static fields shared across the whole process.
 */
package com.oblania.utils;

public class User 
{
	
	public static String account;//账号
	public static String password;//密码
	public static String corpname;
	public static String userid;
	
}
