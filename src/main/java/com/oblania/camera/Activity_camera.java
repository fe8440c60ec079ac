/*
 * A full-screen camera screen that shows a back-camera preview on a SurfaceView, takes a JPEG on
 * each tap, saves it under MyAPPConstant.APP_ROOT with a random name, and returns the saved paths
 * to the caller when the finish icon is tapped. The camera is opened in onResume and released in
 * onPause, while the surface callback binds it to the surface, picks the largest supported preview
 * and picture sizes, and starts the preview. mSurfaceCreated lets onResume rebind a newly opened
 * camera to a surface that outlived the pause, and mTaking blocks a second picture while one is
 * still in progress. After each picture the preview restarts and a thumbnail and count are shown.
 */
package com.oblania.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.activity.R;
import com.oblania.activity.upload.Activity_AllImages;
import com.oblania.utils.LogUtils;
import com.oblania.utils.MyAPPConstant;
import com.oblania.utils.MyApplication;
import com.oblania.utils.MyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 自定义照相机
 */
public class Activity_camera extends Activity {

	private ImageView mImageView;
	private Camera.ShutterCallback mShutterCallback;
	private Camera mCamera;
	private TextView mTakePhotosNum;
	private View mProgressContainer;
	private SurfaceView mSurfaceView;
	private SurfaceHolder.Callback mSurfaceCallback;
	// True from surfaceCreated to surfaceDestroyed.
	private boolean mSurfaceCreated;
	// True from takePicture until its JPEG arrives or the camera is released; a camera takes one
	// picture at a time.
	private boolean mTaking;
	/**
	 * Absolute paths of the pictures saved on this screen, in the order taken.
	 */
	private ArrayList<String> strPhotos;
	/**
	 * Key under which the finish handler returns the path list.
	 */
	public final static String EXTRA_PHOTO_FILENAME = "com.oblania.PHOTO_FILENAME";

	public Activity_camera() {
		// Shows the progress overlay at the shutter moment; onPictureTaken hides it again.
		this.mShutterCallback = new Camera.ShutterCallback() {
			public void onShutter() {
				mProgressContainer.setVisibility(View.VISIBLE);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		initView();
		mProgressContainer = findViewById(R.id.camera_progressContainer);
		mProgressContainer.setVisibility(View.INVISIBLE);
		strPhotos = new ArrayList<String>();
		mImageView = (ImageView) findViewById(R.id.camera_imageView);
		mTakePhotosNum = (TextView) findViewById(R.id.camera_photo_num);
		if (strPhotos.size() > 0) {
			mTakePhotosNum.setVisibility(View.VISIBLE);
			mTakePhotosNum.setText(strPhotos.size() + "");
		}

		mSurfaceView = (SurfaceView) findViewById(R.id.camera_surfaceview);
		SurfaceHolder holder = mSurfaceView.getHolder();
		// Camera preview needs push buffers on versions before API 11; later versions ignore the
		// call.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceCallback = new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {
				mSurfaceCreated = false;
				if (mCamera != null) {
					// The camera stays open until onPause; only the preview stops here.
					mCamera.stopPreview();
				}
			}

			public void surfaceCreated(SurfaceHolder holder) {
				mSurfaceCreated = true;
				if (mCamera != null)
					try {
						mCamera.setPreviewDisplay(holder);
						mCamera.setDisplayOrientation(getPreviewDegree(Activity_camera.this));
					} catch (IOException e) {
						// On failure the camera keeps no display, so the preview does not show.
						e.printStackTrace();
					}
			}

			public void surfaceChanged(SurfaceHolder holder, int format,
					int w, int h) {
				if (mCamera != null) {
					Camera.Parameters params = mCamera.getParameters();
					// Sets the JPEG's rotation to the same degree used for the on-screen preview.
					params.set("rotation", getPreviewDegree(Activity_camera.this));
					// The view's width and height are passed but not used: the result is simply
					// the largest supported size.
					Camera.Size size = getBestSupportedSize(
							params.getSupportedPreviewSizes(), w,
							h);
					params.setPreviewSize(size.width, size.height);
					size = getBestSupportedSize(
							params.getSupportedPictureSizes(), w,
							h);
					params.setPictureSize(size.width, size.height);
					params.setPictureFormat(ImageFormat.JPEG);
					params.setJpegQuality(100);

					List<String> focusModes = params.getSupportedFocusModes();
					LogUtils.i("", "---支持的聚焦模式有：---->" + focusModes.toString());
					if (focusModes
							.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) { // 连续对焦模式
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					}
					
					mCamera.setParameters(params);

					// If the preview fails to start, the camera is released and nulled, so taps
					// are ignored until onResume opens it again.
					try {
						mCamera.startPreview();
					} catch (Exception e) {
						mCamera.release();
						mCamera = null;
						return;
					}
				}
			}

			public int getPreviewDegree(Activity activity) {
				int degree = 0;
				// 获得手机的方向
				int rotation = activity.getWindowManager().getDefaultDisplay()
						.getRotation();
				// The mapping is fixed rather than read from the camera's info; for example,
				// portrait ROTATION_0 gives 90. A value outside these four cases gives 0.
				switch (rotation) {
				case Surface.ROTATION_0:
					degree = 90;
					break;
				case Surface.ROTATION_90:
					degree = 0;
					break;
				case Surface.ROTATION_180:
					degree = 270;
					break;
				case Surface.ROTATION_270:
					degree = 180;
					break;
				}
				return degree;
			}
		};
		holder.addCallback(mSurfaceCallback);
	}

	private Camera.Size getBestSupportedSize(List<Camera.Size> sizes, int w,
			int h) {
		// Needs a non-empty list, because get(0) throws on an empty one.
		Camera.Size bestSize = sizes.get(0);
		int largestArea = bestSize.width * bestSize.height;
		Iterator<Camera.Size> iterator = sizes.iterator();
		while (true) {
			if (!iterator.hasNext())
				return bestSize;
			Camera.Size s = iterator.next();
			int area = s.width * s.height;
			// Example: 640×480 (307200) and then 1920×1080 (2073600) picks 1920×1080; with equal
			// areas the earlier entry is kept.
			if (area <= largestArea)
				continue;
			bestSize = s;
			largestArea = area;
		}
	}

	// 初始化窗口
	private void initView() {
		ImageView camera_finish = (ImageView) findViewById(R.id.camera_finish);
		camera_finish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns RESULT_OK even when no picture was taken, in which case the list is
				// empty.
				Intent intent = new Intent(Activity_camera.this,
						Activity_AllImages.class);
				intent.putStringArrayListExtra(EXTRA_PHOTO_FILENAME, strPhotos);
				setResult(RESULT_OK, intent);
				Activity_camera.this.finish();
			}
		});

		ImageView camera_takepicture = (ImageView) findViewById(R.id.camera_takepicture);
		camera_takepicture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap while the last picture is still being taken takes none.
				if (mCamera != null && !mTaking) {
					mTaking = true;
					// No raw callback is given, so only the JPEG data reaches mJpegCallback.
					mCamera.takePicture(mShutterCallback, null, mJpegCallback);
				}
			}
		});
	}

	// 拍照完成后保存图片的回调接口
	private Camera.PictureCallback mJpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			mProgressContainer.setVisibility(View.GONE);
			String filename = UUID.randomUUID().toString() + ".jpg";
			File appRoot = new File(MyAPPConstant.APP_ROOT);
			boolean appRootExist = appRoot.exists();
			// If the folder is missing and storage is not mounted, only a toast appears; the write
			// below still runs, and its failure marks success false.
			if (!appRootExist) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// mkdir creates only the last folder, so the parent folder of APP_ROOT must
					// already exist.
					boolean mkOk = appRoot.mkdir();
					if (mkOk) {
						LogUtils.i("", "此APP的根目录是" + MyAPPConstant.APP_ROOT);
					}
				} else {
					Toast toast = Toast.makeText(MyApplication.getContext(),
							R.string.sdError, Toast.LENGTH_SHORT);
					toast.show();
				}
			}

			File file = new File(appRoot, filename);
			if (file.exists())
				file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				// Only logged; the FileOutputStream below attempts to create the file again.
				e.printStackTrace();
			}
			// Becomes false if the write or the close fails; only a picture saved without error is
			// added to the list and scanned.
			boolean success = true;
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(data);
			} catch (Exception ex) {
				Log.i("", "Error writing to file " + filename, ex);
				success = false;
			} finally {
				if (fileOutputStream != null)
					try {
						fileOutputStream.close();
					} catch (Exception ex) {
						Log.e("", "Error closing file " + filename, ex);
						success = false;
					}
			}
			if (success) {
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(file));
				// Lets the media scanner index the new file so it appears in the gallery.
				sendBroadcast(mediaScanIntent);

				strPhotos.add(file.getAbsolutePath());
				PictureUtils.cleanImageView(mImageView);
				Display display = getWindowManager().getDefaultDisplay();
				// Thumbnail at a sixth of the screen width; a 1080 px display gives 180×180.
				int width = display.getWidth() / 6;
				mImageView.setImageBitmap(MyUtils.getImageThumbnail(
						file.getAbsolutePath(), width, width));

				if (strPhotos.size() > 0) {
					mTakePhotosNum.setText(strPhotos.size() + "");
					mTakePhotosNum.setVisibility(View.VISIBLE);
				}
			}

			// Preview stops once a picture is taken, so it restarts here whether or not the save
			// succeeded. mTaking is cleared after the restart so the next tap is accepted.
			camera.startPreview();
			mTaking = false;
		}
	};

	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				camera.setOneShotPreviewCallback(null);
				Toast.makeText(Activity_camera.this, "自动聚焦成功", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open(int) exists only from API 9. Older versions use open(). If another app holds
		// the camera, open throws and the take-picture button does nothing until the next onResume.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			} else {
				mCamera = Camera.open();
			}
		} catch (RuntimeException e) {
			mCamera = null;
		}
		// A pause that keeps the surface brings no surface callbacks, so the new camera is put on
		// the surface here as they would.
		if (mSurfaceCreated) {
			SurfaceHolder holder = mSurfaceView.getHolder();
			// Calls the callbacks directly so that the reopened camera goes through the same
			// display, orientation, size and preview setup as a fresh surface.
			mSurfaceCallback.surfaceCreated(holder);
			mSurfaceCallback.surfaceChanged(holder, PixelFormat.OPAQUE, mSurfaceView.getWidth(), mSurfaceView.getHeight());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing here frees the camera for other apps, and onResume opens it again. A picture
		// still being taken is lost with it.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
			mTaking = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs after onPause, so the camera has already been released by this point.
		PictureUtils.cleanImageView(mImageView);
	}

}
