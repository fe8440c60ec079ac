/*
 * Decodes the local image whose path arrives in the "fileUrl" extra, reduced by a power of two to
 * roughly the screen size, and shows it full screen.
 */
package com.oblania.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * 全屏显示一张本地图片，路径由extra "fileUrl"传入
 */
public class Activity_showBigImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		ImageView imageView = (ImageView) findViewById(R.id.imageViewShowBig);
		String fileUrl = getIntent().getStringExtra("fileUrl");

		// 按屏幕大小缩小解码，避免大图占满内存
		DisplayMetrics dm = getResources().getDisplayMetrics();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileUrl, options);
		int scale = 1;
		// Doubles scale while one more halving would still be at least the screen size in either
		// dimension. For example, a 4000x3000 image on a 1080x1920 screen: 2000 >= 1080 gives
		// scale 2, then 1000 and 750 are both below the screen sizes, so the loop stops at 2.
		while (options.outWidth / (scale * 2) >= dm.widthPixels
				|| options.outHeight / (scale * 2) >= dm.heightPixels) {
			scale *= 2;
		}
		options.inSampleSize = scale;
		options.inJustDecodeBounds = false;
		imageView.setImageBitmap(BitmapFactory.decodeFile(fileUrl, options));
	}
}
