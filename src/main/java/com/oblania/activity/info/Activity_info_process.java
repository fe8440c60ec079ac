/*
 * Shows a grid of images for a message and lets the user send the selected images again as a zip.
 * The first actionStart passes server file paths and a settle value; onCreate turns the paths into
 * download URLs for a PhotoWallAdapter and saves settle in preferences. The second actionStart,
 * used from Activity_AllImages, passes local image paths shown by an InfoProcessAdapter, and
 * settle is read back from preferences. The upload button zips the local images through
 * UploadUtil, whose result reaches handler and opens Activity_upload_center, and the message is
 * reported to the server with markInfoProcess.
 */
package com.oblania.activity.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.activity.upload.Activity_AllImages;
import com.oblania.activity.upload.Activity_upload_center;
import com.oblania.utils.BaseActivity;
import com.oblania.utils.LogUtils;
import com.oblania.utils.MyThread;
import com.oblania.utils.Pub;
import com.oblania.utils.UploadUtil;
import com.oblania.utils.getSharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_info_process extends BaseActivity {
	private String TAG = "Activity_info_process";

	private SharedPreferences sharedPreferences;
	/**
	 * settle is carried between the two entry routes through the "settle" preference. imageMsgkeys
	 * is the message key sent by markInfoProcess.
	 */
	private String uploader,userid, dateStr, suggestionStr, imageMsgkeys, fromClass,settle;

	private LinearLayout isProcessing;

	/**
	 * groupImagePaths is set only on the server-path route and imagePaths only on the
	 * Activity_AllImages route. The upload button treats a null imagePaths as nothing selected.
	 */
	private List<String> groupImagePaths;
	private List<String> imagePaths;

	private int mImageThumbSize;
	private PhotoWallAdapter mAdapter;
	private InfoProcessAdapter adapter;
	private GridView mPhotoWall;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Pub.IS_PROCESS_OK:
				isProcessing.setVisibility(View.GONE);
				String zipFileString = (String) msg.obj;
				Activity_upload_center.actionStart(Activity_info_process.this, zipFileString, imagePaths, false);
				break;
			}
		}
	};

	/**
	 * The list is cast to ArrayList, so callers must pass an ArrayList or a ClassCastException is
	 * thrown. No fromClass is set, so onCreate takes the server-path route.
	 */
	public static void actionStart(Context context, List<String> groupImagePaths, String date, String suggestion,
			String imageMsgkeys,String settle) {
		Intent intent = new Intent(context, Activity_info_process.class);
		intent.putStringArrayListExtra("groupImagePaths", (ArrayList<String>) groupImagePaths);
		intent.putExtra("date", date);
		intent.putExtra("suggestion", suggestion);
		intent.putExtra("imageMsgkeys", imageMsgkeys);
		intent.putExtra("settle",settle);
		context.startActivity(intent);
	}

	/**
	 * The flag is added to the intent as given. context must be an Activity because it is cast and
	 * finished after the new screen starts. fromClass selects the route in onCreate.
	 */
	public static void actionStart(Context context, List<String> imagePaths, int flag, String fromClass, String date,
			String suggestion, String imageMsgkeys) {
		Intent intent = new Intent(context, Activity_info_process.class);
		intent.putStringArrayListExtra("imagePaths", (ArrayList<String>) imagePaths);
		intent.addFlags(flag);
		intent.putExtra("fromClass", fromClass);
		intent.putExtra("date", date);
		intent.putExtra("suggestion", suggestion);
		intent.putExtra("imageMsgkeys", imageMsgkeys);
		context.startActivity(intent);
		((Activity) context).finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_process);

		sharedPreferences = getSharedPreferencesUtils.getInstance(this);
		// Thumbnail size in pixels, handed to whichever grid adapter is built below.
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mPhotoWall = (GridView) findViewById(R.id.photo_wall);
		isProcessing = (LinearLayout) findViewById(R.id.isProcessing);
		isProcessing.setVisibility(View.GONE);

		uploader = sharedPreferences.getString("account", "");
		userid = sharedPreferences.getString("account_id", "");

		Intent intent = getIntent();
		if (intent != null) {
			dateStr = intent.getStringExtra("date");
			suggestionStr = intent.getStringExtra("suggestion");
			imageMsgkeys = intent.getStringExtra("imageMsgkeys");
			fromClass = intent.getStringExtra("fromClass");
			Log.i(TAG, "---->来自于：fromClass = " + fromClass);
			// The route is chosen by exact match with Activity_AllImages' class name; any other
			// value, including null, takes the else branch.
			if (Activity_AllImages.class.getName().equals(fromClass)) { // 来自于图片源

				LogUtils.i(TAG, "------->来自图片源");
				if (groupImagePaths != null && mAdapter != null) {
					groupImagePaths = null;
					mAdapter = null;
					mPhotoWall.setAdapter(null);
				}

				imagePaths = intent.getStringArrayListExtra("imagePaths");
				// Falls back to "2" when no settle has been stored yet.
				settle = sharedPreferences.getString("settle", "2");
				adapter = new InfoProcessAdapter(this, imagePaths, mPhotoWall, mImageThumbSize, dateStr, suggestionStr, imageMsgkeys);
				mPhotoWall.setAdapter(adapter);

			} else { // 来自于信息退回
				LogUtils.i(TAG, "------->上传文件信息");
				groupImagePaths = intent.getStringArrayListExtra("groupImagePaths");
				// This route needs a non-null "settle" extra; calling toString on a missing one
				// throws.
				settle = intent.getExtras().get("settle").toString();
				sharedPreferences.edit().putString("settle", settle).commit(); // 选图后重新打开本页时用
				LogUtils.i(TAG, "------->待下载的图片url是：" + groupImagePaths);

				// One URL is built for each server path, in the same order. For a path p, the
				// query starts with filepath=p and operate=4, followed by the account, account_id,
				// token and pk_corp from preferences.
				String imageUrlArray[] = new String[groupImagePaths.size()];
				for (int i = 0; i < groupImagePaths.size(); i++) {
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append("http://" + Pub.ip + ":" + Pub.port + "/ynt/busiServlet?filepath=")
							.append(groupImagePaths.get(i)).append("&operate=4&systype=0&")
							.append("&account=" + sharedPreferences.getString("account", ""))
							.append("&account_id=" + sharedPreferences.getString("account_id", ""))
							.append("&token=" + sharedPreferences.getString("token", ""))
							.append("&pk_corp=" + sharedPreferences.getString("pk_corp", ""));
					imageUrlArray[i] = stringBuffer.toString();
				}
				mAdapter = new PhotoWallAdapter(this, 0, imageUrlArray, mPhotoWall, dateStr, suggestionStr,
						mImageThumbSize, imageMsgkeys);
				mPhotoWall.setAdapter(mAdapter);
			}
		}

		TextView username = (TextView) findViewById(R.id.username);
		// Each text view is overwritten only for a non-empty value, prefixed by its resource
		// label; otherwise the layout text stays.
		if (uploader != null && uploader.length() != 0)
			username.setText(getResources().getString(R.string.uploader) + uploader);

		TextView date = (TextView) findViewById(R.id.date);
		if (dateStr != null && dateStr.length() != 0)
			date.setText(getResources().getString(R.string.date) + dateStr);
		EditText suggestion = (EditText) findViewById(R.id.suggestion);
		if (suggestionStr != null && suggestionStr.length() != 0)
			suggestion.setText(getResources().getString(R.string.suggestion) + suggestionStr);

		Button btnUpLoad = (Button) findViewById(R.id.photo_btnUpLoad);
		btnUpLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A list holding only the "plus" placeholder counts as no selection; the user is
				// sent to the upload center instead.
				if (imagePaths == null || (imagePaths.size() == 1 && imagePaths.contains("plus"))) {
					Toast.makeText(Activity_info_process.this, R.string.selectImagesError, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(Activity_info_process.this, Activity_upload_center.class);
					startActivity(intent);
				} else {
					isProcessing.setVisibility(View.VISIBLE);
					// The images, the 800 and 480 arguments and settle go to UploadUtil, which
					// reports back to handler with Pub.IS_PROCESS_OK; the progress view stays
					// visible until then.
					UploadUtil.getZipContainSingleGroup(imagePaths, 800, 480, handler,settle);
					// 点击后标记为已查看
					markInfoProcess(userid, imageMsgkeys, "1");
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	public void markInfoProcess(String userid, String key, String isRead) {
		// Posts operate 5 with the message key as imagemsgkeys and isRead as op_msg, plus the
		// stored account fields.
		StringBuffer stringBuffer = new StringBuffer("http://" + Pub.ip + ":" + Pub.port + "/ynt/busiServlet");
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("operate", "5");
			jsonObject.put("systype", "0");
			jsonObject.put("account", sharedPreferences.getString("account", ""));
			jsonObject.put("account_id", sharedPreferences.getString("account_id", ""));
			jsonObject.put("pk_corp", sharedPreferences.getString("pk_corp", ""));
			jsonObject.put("token", sharedPreferences.getString("token", ""));
			jsonObject.put("imagemsgkeys", key);
			jsonObject.put("op_msg", isRead);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		// Nothing is sent unless userid, key and isRead are all non-empty. The reply, delivered
		// with what 0x33, is ignored by the empty handler.
		if (userid.length() != 0 && key.length() != 0 && isRead.length() != 0) {
			MyThread myThread = new MyThread(stringBuffer.toString(), json, new Handler() {
				@Override
				public void handleMessage(Message msg) {
				}
			}, 0x33);
			myThread.start();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Returning true marks every menu item as handled here, including ones other than home.
		return true;
	}
}
