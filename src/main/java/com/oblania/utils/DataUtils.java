/*
 * Turns a byte count into text with one decimal: 87347 gives 85.3KB, while sizes under 1024 print
 * as whole bytes, such as 512B.
 */
package com.oblania.utils;

import java.text.DecimalFormat;

public class DataUtils {

	/**
	 * 文件大小转为文字，如 85.3KB
	 */
	public static String formatFromSize(long size) {
		DecimalFormat df = new DecimalFormat("0.0");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
