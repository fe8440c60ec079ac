/*
 * Shows chosen local image paths as square thumbnails in a grid, followed by one "plus" cell.
 * Tapping the plus cell opens Activity_AllImages with the date, suggestion and imageMsgkeys
 * strings in an "info" bundle. Thumbnails come from NativeImageLoader. When a bitmap is not ready
 * yet, its callback later finds the cell in the grid by its path tag, and since every bind resets
 * the tag, a recycled cell only receives the bitmap for the path it currently shows.
 */
package com.oblania.activity.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.oblania.activity.R;
import com.oblania.activity.upload.Activity_AllImages;
import com.oblania.utils.NativeImageLoader;

import java.util.List;

/**
 * 选中的本地图片缩略图，最后一格是“加号”，点击重新选择图片
 */
public class InfoProcessAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mImagePaths;
	private GridView mPhotoWall;
	private int mImageThumbSize;
	private String date, suggestion, imageMsgkeys;

	public InfoProcessAdapter(Context context, List<String> imagePaths, GridView photoWall,
			int imageThumbSize, String date, String suggestion, String imageMsgkeys) {
		mContext = context;
		mImagePaths = imagePaths;
		mPhotoWall = photoWall;
		mImageThumbSize = imageThumbSize;
		this.date = date;
		this.suggestion = suggestion;
		this.imageMsgkeys = imageMsgkeys;
	}

	@Override
	public int getCount() {
		// One extra cell for the plus. With 3 paths the grid has 4 cells, and position 3 is the
		// plus.
		return mImagePaths.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The string "plus" marks the extra cell, and getView tests for it, so a path equal to
		// "plus" would be treated as that cell.
		return position < mImagePaths.size() ? mImagePaths.get(position) : "plus";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(mImageThumbSize, mImageThumbSize));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		final String path = (String) getItem(position);
		// Must be set before loading, because the load callback finds this view by the path.
		imageView.setTag(path);
		// Clearing the image and listener first stops a recycled cell from showing the previous
		// picture or keeping the plus cell's click handler.
		imageView.setImageBitmap(null);
		imageView.setOnClickListener(null);
		if ("plus".equals(path)) {
			imageView.setImageResource(R.drawable.plus_selector);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, Activity_AllImages.class);
					Bundle bundle = new Bundle();
					bundle.putString("date", date);
					bundle.putString("suggestion", suggestion);
					bundle.putString("imageMsgkeys", imageMsgkeys);
					intent.putExtra("info", bundle);
					mContext.startActivity(intent);
				}
			});
		} else {
			// Returns the bitmap at once when it is available, otherwise null, in which case the
			// callback delivers it later.
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path,
					new Point(mImageThumbSize, mImageThumbSize),
					new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							// Looks the cell up by tag instead of using imageView, because by then
							// the view may show another path. Null means the path is no longer on
							// screen.
							ImageView view = (ImageView) mPhotoWall.findViewWithTag(path);
							if (bitmap != null && view != null) {
								view.setImageBitmap(bitmap);
							}
						}
					});
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
		return imageView;
	}
}
