/*
 * Deletes a directory tree depth first, or a single regular file, and reports the outcome as a
 * boolean.
 */
package com.oblania.utils;

import java.io.File;

public class FileUtil {

	/**
	 * 删除文件夹及其中的所有文件
	 */
	public static boolean deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return false;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDir(f);
				} else {
					f.delete();
				}
			}
		}
		// Results of deleting children are ignored; this last delete fails if anything is still
		// inside.
		return dir.delete();
	}

	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.isFile() && file.delete();
	}
}
