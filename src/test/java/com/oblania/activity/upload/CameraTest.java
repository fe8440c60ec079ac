/*
 * Drives the in-app camera screen under Robolectric with a shadow camera that allows one holder at
 * a time, refuses to shoot without a preview, and delivers a real 640x480 JPEG through the main
 * looper. surfaceUp raises the preview surface by hand; shoot taps the take-picture button and
 * idles the main looper so the posted JPEG callback runs. The static held list is shared by all
 * tests and is emptied after each one by freeCamera.
 */
package com.oblania.activity.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblania.activity.R;
import com.oblania.camera.Activity_camera;
import com.oblania.testsupport.AppTest;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Routes every Camera call in these tests through JpegCamera below instead of the default
 * ShadowCamera behaviour.
 */
@Config(shadows = CameraTest.JpegCamera.class)
public class CameraTest extends AppTest {

	/**
	 * The device's camera: one app holds it at a time; its shutter stops the preview and gives a real
	 * JPEG later; it takes no picture while the preview is off.
	 */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Cameras opened and not yet released; static, so it outlives a single test until
		 * freeCamera clears it, and open refuses while it is non-empty.
		 */
		static final List<Camera> held = new ArrayList<Camera>();
		/**
		 * The real Camera this shadow wraps; release uses it to drop itself from held, and
		 * takePicture passes it to the JPEG callback.
		 */
		@RealObject
		Camera camera;

		/**
		 * Throws the platform's busy message if any camera is still held, so a second open before
		 * a release fails; otherwise delegates to ShadowCamera and records the result.
		 */
		@Implementation
		protected static Camera open(int id) {
			if (!held.isEmpty()) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			Camera opened = ShadowCamera.open(id);
			held.add(opened);
			return opened;
		}

		@Implementation
		protected void release() {
			super.release();
			// Dropping this camera from held is what lets the next open succeed, as
			// other.release() does in the second test.
			held.remove(camera);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// A tap that reaches here before the preview restarts throws, just as when no preview
			// was ever started.
			if (!isPreviewing()) {
				throw new RuntimeException("takePicture failed");
			}
			// The preview is stopped before the picture is built, so the app must restart it for
			// the next shot.
			stopPreview();
			Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.YELLOW);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			shutter.onShutter();
			// Posted rather than called, so the JPEG arrives only once the main looper idles,
			// later than the shutter callback.
			new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), camera));
		}
	}

	@After
	public void freeCamera() {
		// Without this, a camera left open by one test would make open fail in the next.
		JpegCamera.held.clear();
	}

	/** The window's surface comes up, as on a device once the screen shows. */
	static void surfaceUp(Activity_camera camera) {
		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf((SurfaceView) camera.findViewById(R.id.camera_surfaceview)).getFakeSurfaceHolder();
		// Robolectric's fake holder does not create the surface on its own, so each callback the
		// screen registered is told directly.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.OPAQUE, 480, 800);
	}

	/** Taps the take-picture button and lets the JPEG arrive. */
	static void shoot(Activity_camera camera) {
		camera.findViewById(R.id.camera_takepicture).performClick();
		// Runs the JPEG callback that takePicture posted, so the picture is saved before the
		// caller reads the count.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** P2: photos taken with the in-app camera join the group the "+" was tapped in; no camera → a toast. */
	@Test
	public void photosJoinGroup() throws Exception {
		SendTestSupport.mountStorage();
		login("wangfang", "abc123");
		SendTestSupport.gallery();
		String a = SendTestSupport.photo("a.jpg", Color.RED);
		// Position 1 points at the empty second group of two; every group string ends each path
		// with '#'.
		Intent pick = new Intent().putExtra("atListPosition", 1)
				.putStringArrayListExtra("allImageList", new ArrayList<String>(Arrays.asList(a + "#", "")));
		Activity_AllImages all = launch(Activity_AllImages.class, pick);
		shadowOf(all).clickMenuItem(R.id.openCamera);
		// With no camera info registered the menu item only shows the no-camera toast.
		assertEquals(all.getString(R.string.isNotHasCamera), ShadowToast.getTextOfLatestToast());

		// Registering one camera makes the same item start the camera screen for result code 10.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		shadowOf(all).clickMenuItem(R.id.openCamera);
		ShadowActivity.IntentForResult open = shadowOf(all).getNextStartedActivityForResult();
		assertEquals(10, open.requestCode);
		Activity_camera camera = Robolectric.buildActivity(Activity_camera.class, open.intent).setup().get();
		surfaceUp(camera);
		shoot(camera);
		shoot(camera);
		assertEquals("2", ((TextView) camera.findViewById(R.id.camera_photo_num)).getText().toString());
		assertNotNull(((ImageView) camera.findViewById(R.id.camera_imageView)).getDrawable());
		camera.findViewById(R.id.camera_finish).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		Intent photos = shadowOf(camera).getResultIntent();
		ArrayList<String> taken = photos.getStringArrayListExtra(Activity_camera.EXTRA_PHOTO_FILENAME);
		// The saved file decodes to the shadow's 640-wide JPEG, so picture data really reached
		// disk.
		assertEquals(640, BitmapFactory.decodeFile(taken.get(1)).getWidth());

		// The returned result fills group two with both paths, each followed by '#', while group
		// one stays as it was.
		shadowOf(all).receiveResult(open.intent, Activity.RESULT_OK, photos);
		assertEquals(Arrays.asList(a + "#", taken.get(0) + "#" + taken.get(1) + "#"),
				nextStarted(all).getStringArrayListExtra("allImageList"));
	}

	/** P2: a camera held by another app is taken on the next resume; a pause that keeps the surface brings the preview back; a quick second tap takes no second picture. */
	@Test
	public void cameraOutlastsOtherAppsPausesAndQuickTaps() throws Exception {
		SendTestSupport.mountStorage();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// Another holder has the camera first, so the screen's own open during setup hits the busy
		// error.
		Camera other = Camera.open(0);
		ActivityController<Activity_camera> screen = Robolectric.buildActivity(Activity_camera.class).setup();
		Activity_camera camera = screen.get();
		surfaceUp(camera);
		other.release();
		screen.pause().resume();
		// A bare click without idling leaves the JPEG posted and the preview stopped, so the tap
		// inside the next shoot must take no picture; the count of 1 proves it.
		camera.findViewById(R.id.camera_takepicture).performClick();
		shoot(camera);
		assertEquals("1", ((TextView) camera.findViewById(R.id.camera_photo_num)).getText().toString());
		// Pausing and resuming with the surface kept must restart the preview, or this shoot would
		// take no picture and the count would stay at 1.
		screen.pause().resume();
		shoot(camera);
		assertEquals("2", ((TextView) camera.findViewById(R.id.camera_photo_num)).getText().toString());
	}
}
