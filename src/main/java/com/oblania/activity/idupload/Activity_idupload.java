/*
 * Lets the user pick photos and enter a suggestion, then zips the chosen images and hands the
 * result to Activity_upload_center. Tapping the image view saves the suggestion in
 * SharedPreferences and opens Activity_AllImages. When this screen is started again through
 * actionStart with a fromClass, the grid is shown and the saved suggestion restored. If that
 * caller is Activity_AllImages, its image paths also fill the grid. The upload button either opens
 * the upload center when nothing was chosen or starts the zip step, whose result arrives on the
 * handler.
 */
package com.oblania.activity.idupload;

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
import android.widget.ImageView;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.activity.info.InfoProcessAdapter;
import com.oblania.activity.info.PhotoWallAdapter;
import com.oblania.activity.upload.Activity_AllImages;
import com.oblania.activity.upload.Activity_upload_center;
import com.oblania.utils.BaseActivity;
import com.oblania.utils.LogUtils;
import com.oblania.utils.Pub;
import com.oblania.utils.UploadUtil;
import com.oblania.utils.getSharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class Activity_idupload extends BaseActivity {
	private String TAG = "Activity_info_process";

	private List<String> imagePaths;
	private PhotoWallAdapter mAdapter;
	private int mImageThumbSize;

	private EditText suggestion;
	private GridView mPhotoWall;
	private ImageView idupload_dif;
	private List<String> groupImagePaths;// 照片编号
	private String dateStr;// 日期
	private String suggestionStr;// 意见
	private String imageMsgkeys;
	private InfoProcessAdapter adapter;
	private String fromClass;

	private SharedPreferences sharedPreferences;

	/**
	 * 处理数据
	 */
	public static void actionStart(Context context, List<String> imagePaths,
			int flags, String fromClass, String date, String suggestion,
			String imageMsgkeys) {
		// The context must be an Activity, since it is cast and finished after the new screen
		// starts. A non-null imagePaths must be an ArrayList, or the cast below throws
		// ClassCastException.
		Intent intent = new Intent(context, Activity_idupload.class);

		intent.putStringArrayListExtra("imagePaths",
				(ArrayList<String>) imagePaths);
		intent.addFlags(flags);
		intent.putExtra("fromClass", fromClass);
		intent.putExtra("date", date);
		intent.putExtra("suggestion", suggestion);
		intent.putExtra("imageMsgkeys", imageMsgkeys);
		context.startActivity(intent);
		((Activity) context).finish(); // 关闭当前Activity
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idupload_process);
		// Loaded before the listeners and the restore step below, which all read or write these
		// preferences.
		sharedPreferences = getSharedPreferencesUtils.getInstance(this);
		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		idupload_dif = (ImageView) findViewById(R.id.idupload_dif);
		mPhotoWall = (GridView) findViewById(R.id.idupload_photo_wall);
		suggestion = (EditText) findViewById(R.id.idupload_suggestion);

		idupload_dif.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharedPreferences
						.edit()
						.putString(
								"idupload_suggestion",
								"" + suggestion.getText())
						.commit();
			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			dateStr = intent.getStringExtra("date");
			suggestionStr = intent.getStringExtra("suggestion");
			imageMsgkeys = intent.getStringExtra("imageMsgkeys");
			fromClass = intent.getStringExtra("fromClass");
			// Any non-null fromClass is treated as a return from selection, so the grid replaces
			// the add-image view and the suggestion saved before leaving goes back into the text
			// box.
			if (fromClass != null) { // 来自于确定
				mPhotoWall.setVisibility(View.VISIBLE);
				idupload_dif.setVisibility(View.GONE);

				suggestion.setText(sharedPreferences.getString(
						"idupload_suggestion", ""));

			}
			Log.i(TAG, "---->来自于：fromClass = " + fromClass);

			if (Activity_AllImages.class.getName().equals(fromClass)) {
				LogUtils.i(TAG, "------->来自图片源");
				if (groupImagePaths != null && mAdapter != null) {
					groupImagePaths = null;
					mAdapter = null;
					mPhotoWall.setAdapter(null);
				}

				// This is the only place imagePaths is assigned, and the upload button checks and
				// zips exactly this list.
				imagePaths = intent.getStringArrayListExtra("imagePaths");
				adapter = new InfoProcessAdapter(this, imagePaths, mPhotoWall,
						mImageThumbSize, dateStr, suggestionStr, imageMsgkeys);
				mPhotoWall.setAdapter(adapter);
			}

		}
		idupload_dif.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saved before leaving so the restore step in onCreate can put the text back when
				// this screen is opened again with a fromClass.
				sharedPreferences.edit().putString("idupload_suggestion", "" + suggestion.getText()).commit();
				Intent intent = new Intent(Activity_idupload.this,
						Activity_AllImages.class);
				Bundle bundle = new Bundle();
				bundle.putString("date", "idupload");
				intent.putExtra("info", bundle);
				startActivity(intent);

			}
		});

		Button btnUpLoad = (Button) findViewById(R.id.idupload_photo_btnUpLoad);
		// The zip step gets the handler and the saved account, or an empty string if none is
		// stored; 800 and 480 are passed as they stand.
		btnUpLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				/** 判断是否空数据 */
				if (imagePaths == null || imagePaths.size() == 1
						&& imagePaths.contains("plus")) {
					// Because && binds tighter than ||, the list counts as empty when it is null
					// or holds only "plus". For example, ["plus"] shows the error and opens the
					// upload center, while ["a.jpg", "plus"] goes on to zipping.
					Toast.makeText(Activity_idupload.this,
							R.string.selectImagesError, Toast.LENGTH_SHORT)
							.show();

					Intent intent = new Intent(Activity_idupload.this,
							Activity_upload_center.class);
					startActivity(intent);
				} else {
					/**
					 * 压缩图片并打包
					 */
					UploadUtil.getZipContainSingleGroupID(imagePaths, 800,
							480, handler,
							sharedPreferences.getString("account", ""));
				}
			}
		});
	}

	/**
	 * Created with the activity, so it runs on the main thread. For IS_PROCESS_OK it expects
	 * msg.obj to be the zip file path as a String; any other what value is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case Pub.IS_PROCESS_OK:
				// 点击 确认 并压缩文件以后，跳转
				String zipFileString = (String) msg.obj;

				// The zip path and the same image list are handed on together.
				Activity_upload_center.actionStart(Activity_idupload.this,
						zipFileString, imagePaths, true);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		// Returns true for every item, so no selection falls through to the default handling.
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

	}

}
