/*
 * Helpers that read a stream into a UTF-8 string, turn objects into Java-serialized bytes and
 * back, and decode a reduced, center-cropped thumbnail from an image file.
 */
package com.oblania.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public class MyUtils {

	/**
	 * 读取输入流为字符串
	 */
	public static String readInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		is.close();
		// Decoded only after the whole stream is read, so multi-byte characters split across
		// 1024-byte reads stay intact; the stream is closed here.
		return baos.toString("UTF-8");
	}

	/**
	 * 对象序列化为字节数组，失败时返回null
	 */
	public static byte[] objectToByteArray(Object obj) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.close();
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 字节数组反序列化为对象，失败时返回null
	 */
	public static Object byteArrayToObject(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 取得图片的缩略图（按比例缩小后居中裁剪为width×height），图片读取失败时返回null
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the size; a missing or unreadable file leaves the sizes
		// non-positive, so null is returned below.
		BitmapFactory.decodeFile(imagePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0 || width <= 0 || height <= 0) {
			return null;
		}
		// Takes the smaller whole ratio: a 4000×3000 image for 200×200 gives min(20, 15) = 15; a
		// smaller image gives 0, which is raised to 1.
		int be = Math.min(options.outWidth / width, options.outHeight / height);
		options.inSampleSize = be < 1 ? 1 : be;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return null;
		}
		// Scales and center-crops to exactly width×height; the recycle flag frees the intermediate
		// decoded bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
