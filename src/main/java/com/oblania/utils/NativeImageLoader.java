/*
 * Acts as one shared loader for local image files. On a cache hit it returns the bitmap at once.
 * On a miss it returns null while one of two worker threads decodes a reduced bitmap, caches it
 * and posts the result to the callback on the main thread.
 */
package com.oblania.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载器：先取缓存，没有则在后台线程按尺寸解码，完成后在主线程回调
 */
public class NativeImageLoader {
	private static NativeImageLoader mInstance = new NativeImageLoader();
	private LruCache<String, Bitmap> mMemoryCache;
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private NativeImageLoader() {
		// The cache budget in kilobytes is an eighth of the heap limit, so a 64 MB limit gives
		// 8192 KB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counted in kilobytes to match the budget: 1600 row bytes × 300 rows counts as
				// 468.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	/**
	 * 返回缓存中的图片；没有时返回null，解码后通过mCallBack回调
	 */
	public Bitmap loadNativeImage(final String path, final Point mPoint,
			final NativeImageCallBack mCallBack) {
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap mBitmap = decodeThumbBitmapForFile(path,
						mPoint == null ? 0 : mPoint.x, mPoint == null ? 0 : mPoint.y);
				if (mBitmap != null) {
					// Failed decodes are not cached, so the next request for that path tries
					// again.
					mMemoryCache.put(path, mBitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Called even when decoding failed, with a null bitmap, so callbacks must
						// accept null.
						mCallBack.onImageLoader(mBitmap, path);
					}
				});
			}
		});
		return null;
	}

	private Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeScale(options, viewWidth, viewHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight) {
		int inSampleSize = 1;
		if (viewWidth <= 0 || viewHeight <= 0) {
			return inSampleSize;
		}
		int widthScale = options.outWidth / viewWidth;
		int heightScale = options.outHeight / viewHeight;
		// Uses the smaller whole ratio, at least 1: 1000×800 into 300×300 gives min(3, 2) = 2.
		inSampleSize = Math.min(widthScale, heightScale);
		return inSampleSize < 1 ? 1 : inSampleSize;
	}

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}
}
