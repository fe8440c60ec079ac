package com.oblania.utils;

import java.io.IOException;

import android.util.Base64;

/**
 * 信息编解码工具类（BASE64）
 * 
 */
public class RSAUtils {

	/**
	 * BASE64编码
	 * 
	 * @param srcVal
	 * @return 编码后的字符串，srcVal为null时返回null
	 */
	public static String getBASE64(String srcVal) {

		if (srcVal == null) {

			return null;
		}

		return Base64.encodeToString(srcVal.getBytes(), Base64.NO_WRAP);
	}

	/**
	 * BASE64解码
	 * 
	 * @param s
	 * @return 解码后的字符串，s为null时返回null
	 * @throws IOException
	 */
	public static String getFromBASE64(String s) throws IOException {

		if (s == null) {

			return null;
		}

		byte[] b = Base64.decode(s, Base64.DEFAULT);
		return new String(b);

	}

	/**
	 * 加密（BASE64编码）
	 * 
	 * @param srcStr
	 * @return 编码后的字符串
	 */
	public static String encrypt(Object srcStr) {
		return getBASE64((String) srcStr);
	}

	/**
	 * 解密（BASE64解码）
	 * 
	 * @param enStr
	 * @return 解码后的字符串
	 * @throws IOException
	 */
	public static String decrypt(String enStr) throws IOException {
		return getFromBASE64(enStr);
	}
	
	public static void main(String[] args) {
		
		String en = encrypt("sfjdsljwelk说了点附近的数量");
		System.out.println(en);
		try {
			System.out.println(decrypt(en));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
