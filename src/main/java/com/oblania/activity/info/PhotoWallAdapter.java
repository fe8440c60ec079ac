/*
 * Shows a grid of remote image URLs. Each cell shows a placeholder and a progress bar until a
 * background task downloads the URL, decodes it near the thumbnail size and stores it in a memory
 * cache keyed by URL. The loading set stops a second download for a URL that is already in flight.
 * Cells are tagged with their URL, so a finished task updates only the cell that still shows it.
 * Tapping any cell opens Activity_AllImages with the date, suggestion and imageMsgkeys strings in
 * an "info" bundle.
 */
package com.oblania.activity.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.oblania.activity.R;
import com.oblania.activity.upload.Activity_AllImages;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * 照片墙：下载并显示服务器退回的图片，点击图片去选择新的图片
 */
public class PhotoWallAdapter extends ArrayAdapter<String> {
	private GridView mPhotoWall;
	private String date, suggestion, imageMsgkeys;
	private int mImageThumbSize;
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * URLs with a download in progress. getView adds to it and onPostExecute removes from it, and
	 * both run on the UI thread.
	 */
	private Set<String> loading = new HashSet<String>();

	public PhotoWallAdapter(Context context, int textViewResourceId, String[] objects,
			GridView photoWall, String date, String suggestion, int imageThumbSize,
			String imageMsgkeys) {
		super(context, textViewResourceId, objects);
		mPhotoWall = photoWall;
		this.date = date;
		this.suggestion = suggestion;
		mImageThumbSize = imageThumbSize;
		this.imageMsgkeys = imageMsgkeys;
		// The budget is one eighth of the heap limit, in bytes. For example, a 256 MB maxMemory
		// allows 32 MB of bitmaps, and sizeOf counts bytes so both use the same unit.
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String url = getItem(position);
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.photo_layout, null);
		}
		// The tag goes on the whole cell, matching the findViewWithTag lookup in onPostExecute.
		view.setTag(url);
		ImageView photo = (ImageView) view.findViewById(R.id.pwa_photo);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pwa_progressBar);
		// Forces every cell to the thumbnail height. The width comes from the grid's layout.
		photo.getLayoutParams().height = mImageThumbSize;
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			photo.setImageBitmap(bitmap);
			progressBar.setVisibility(View.GONE);
		} else {
			photo.setImageResource(R.drawable.empty_photo);
			progressBar.setVisibility(View.VISIBLE);
			// add returns false when the URL is already loading, so rebinding a cell while
			// scrolling does not start a duplicate task.
			if (loading.add(url)) {
				new BitmapWorkerTask().execute(url);
			}
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), Activity_AllImages.class);
				Bundle bundle = new Bundle();
				bundle.putString("date", date);
				bundle.putString("suggestion", suggestion);
				bundle.putString("imageMsgkeys", imageMsgkeys);
				intent.putExtra("info", bundle);
				getContext().startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * 下载一张图片，按缩略图大小解码
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private String url;

		@Override
		protected Bitmap doInBackground(String... params) {
			// Stored on the task so onPostExecute knows which URL finished.
			url = params[0];
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				con.setConnectTimeout(5000);
				con.setReadTimeout(10000);
				InputStream in = con.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				in.close();
				con.disconnect();
				byte[] data = out.toByteArray();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				// The sample size is the smaller side divided by the thumbnail size, with a floor
				// of 1. For example, 1200x800 with a 200 px thumbnail gives 4. Android rounds
				// values that are not powers of two down, so 600/200 = 3 decodes at 2.
				options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / mImageThumbSize);
				options.inJustDecodeBounds = false;
				return BitmapFactory.decodeByteArray(data, 0, data.length, options);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			loading.remove(url);
			if (bitmap != null) {
				mMemoryCache.put(url, bitmap);
			}
			// Null when no visible cell shows this URL any more. The bitmap is still cached for
			// when the URL comes back on screen.
			View view = mPhotoWall.findViewWithTag(url);
			if (view != null) {
				if (bitmap != null) {
					((ImageView) view.findViewById(R.id.pwa_photo)).setImageBitmap(bitmap);
				}
				// The progress bar is hidden even on failure, leaving the placeholder image shown.
				view.findViewById(R.id.pwa_progressBar).setVisibility(View.GONE);
			}
		}
	}
}
