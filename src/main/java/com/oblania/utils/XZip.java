/*
 * Writes the regular files found directly in a folder into one zip file, naming each entry by file
 * name alone and skipping subfolders. Any exception makes it return false, and the zip stream is
 * closed on every path.
 */
package com.oblania.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class XZip {

	/**
	 * 把文件夹中的文件压缩成zip文件
	 * 
	 * @return 压缩成功时为true
	 */
	public static boolean ZipFolder(String srcFolderPath, String zipFilePath) {
		ZipOutputStream out = null;
		try {
			File[] files = new File(srcFolderPath).listFiles();
			// listFiles returns null when the path is not a readable folder, so that case also
			// writes an empty archive and returns true.
			if (files == null || files.length == 0) {
				// 空文件夹：只写zip的结束记录（空的zip包）
				FileOutputStream fos = new FileOutputStream(zipFilePath);
				byte[] end = new byte[22];
				end[0] = 0x50;
				end[1] = 0x4b;
				end[2] = 0x05;
				end[3] = 0x06;
				fos.write(end);
				fos.close();
				return true;
			}
			out = new ZipOutputStream(new FileOutputStream(zipFilePath));
			byte[] buffer = new byte[8192];
			for (File f : files) {
				if (!f.isFile()) {
					continue;
				}
				out.putNextEntry(new ZipEntry(f.getName()));
				// Closed in finally so a failed read still releases the file before the exception
				// reaches the outer catch.
				InputStream in = new FileInputStream(f);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
			out.finish();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
