/*
 * Clears an ImageView and frees the bitmap it showed; content that is not a BitmapDrawable is left
 * as it is.
 */
package com.oblania.camera;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class PictureUtils {

	/**
	 * 回收ImageView显示的图片，并清除它
	 */
	public static void cleanImageView(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			return;
		}
		BitmapDrawable b = (BitmapDrawable) drawable;
		// Cleared first so the view never draws a bitmap after it has been recycled.
		imageView.setImageDrawable(null);
		if (b.getBitmap() != null) {
			b.getBitmap().recycle();
		}
	}
}
