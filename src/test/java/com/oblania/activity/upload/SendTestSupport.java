package com.oblania.activity.upload;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.oblania.activity.R;
import com.oblania.server.StubServer;
import com.oblania.utils.MyAPPConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

/** Phone-side fixtures of the upload tests: mounted storage, real photos, a gallery listing them. */
public class SendTestSupport {

	/** External storage mounted and the app's folder present, as on a phone. */
	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(MyAPPConstant.APP_ROOT).mkdirs();
	}

	/** A real 1200x1600 JPEG in the camera folder. */
	public static String photo(String name, int color) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getAbsolutePath();
	}

	/** The gallery's answer to a screen that picks photos: a photo gone from the phone, then this one; as on a phone, a gone file decodes to no bitmap. */
	public static Intent chosenWithGone(String photo) {
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		String gone = new File(new File(photo).getParent(), "gone.jpg").getPath();
		return new Intent().putStringArrayListExtra("imagePaths", new ArrayList<String>(Arrays.asList(gone, photo)))
				.putExtra("fromClass", Activity_AllImages.class.getName());
	}

	/** The phone's gallery (MediaStore) lists these paths, newest first. */
	public static void gallery(String... paths) {
		Gallery.paths = paths;
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	/** Ticks the pictures at these grid positions in Activity_AllImages, then taps its finish button. */
	public static void pick(Activity_AllImages screen, int... positions) {
		GridView grid = (GridView) screen.findViewById(R.id.gridView);
		for (int position : positions) {
			View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
			cell.findViewById(R.id.checkBox).performClick();
		}
		screen.findViewById(R.id.finish).performClick();
	}

	/** Rows still waiting in the upload centre's "正在上传" tab. */
	public static int pending(Activity_upload_center center) {
		ListView list = (ListView) center.fragment01.getView().findViewById(R.id.info_process_listView);
		return list.getAdapter().getCount();
	}

	/** The images the stand-in server unpacked from each upload it received, one sorted list per upload. */
	public static List<List<String>> received(StubServer server) {
		List<List<String>> uploads = new ArrayList<List<String>>();
		File[] dirs = server.uploadDir().listFiles();
		Arrays.sort(dirs == null ? new File[0] : dirs);
		for (File dir : dirs == null ? new File[0] : dirs) {
			List<String> names = new ArrayList<String>();
			for (String name : dir.list()) {
				if (name.endsWith(".jpg")) {
					names.add(name);
				}
			}
			Collections.sort(names);
			uploads.add(names);
		}
		return uploads;
	}

	/** The form fields of the server's n-th upload (0-based), and the path of its image. */
	public static JSONObject fields(StubServer server, int n) throws Exception {
		File[] dirs = server.uploadDir().listFiles();
		Arrays.sort(dirs);
		return new JSONObject(new String(Files.readAllBytes(new File(dirs[n], "upload.json").toPath()), "UTF-8"))
				.put("dir", dirs[n].getPath());
	}

	public static class Gallery extends ContentProvider {
		static String[] paths = new String[0];

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
			for (String path : paths) {
				cursor.addRow(new Object[] {path});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
