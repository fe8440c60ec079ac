package com.oblania.activity.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblania.activity.R;
import com.oblania.camera.Activity_camera;
import com.oblania.testsupport.AppTest;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = CameraTest.JpegCamera.class)
public class CameraTest extends AppTest {

	/** The device's camera: its shutter gives a real JPEG. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@RealObject
		Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.YELLOW);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			shutter.onShutter();
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}

	/** P2: photos taken with the in-app camera join the group the "+" was tapped in; no camera → a toast. */
	@Test
	public void photosJoinGroup() throws Exception {
		SendTestSupport.mountStorage();
		login("wangfang", "abc123");
		SendTestSupport.gallery();
		String a = SendTestSupport.photo("a.jpg", Color.RED);
		Intent pick = new Intent().putExtra("atListPosition", 1)
				.putStringArrayListExtra("allImageList", new ArrayList<String>(Arrays.asList(a + "#", "")));
		Activity_AllImages all = launch(Activity_AllImages.class, pick);
		shadowOf(all).clickMenuItem(R.id.openCamera);
		assertEquals(all.getString(R.string.isNotHasCamera), ShadowToast.getTextOfLatestToast());

		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		shadowOf(all).clickMenuItem(R.id.openCamera);
		ShadowActivity.IntentForResult open = shadowOf(all).getNextStartedActivityForResult();
		assertEquals(10, open.requestCode);
		Activity_camera camera = Robolectric.buildActivity(Activity_camera.class, open.intent).setup().get();
		camera.findViewById(R.id.camera_takepicture).performClick();
		camera.findViewById(R.id.camera_takepicture).performClick();
		assertEquals("2", ((TextView) camera.findViewById(R.id.camera_photo_num)).getText().toString());
		assertNotNull(((ImageView) camera.findViewById(R.id.camera_imageView)).getDrawable());
		camera.findViewById(R.id.camera_finish).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		Intent photos = shadowOf(camera).getResultIntent();
		ArrayList<String> taken = photos.getStringArrayListExtra(Activity_camera.EXTRA_PHOTO_FILENAME);
		assertEquals(640, BitmapFactory.decodeFile(taken.get(1)).getWidth());

		shadowOf(all).receiveResult(open.intent, Activity.RESULT_OK, photos);
		assertEquals(Arrays.asList(a + "#", taken.get(0) + "#" + taken.get(1) + "#"),
				nextStarted(all).getStringArrayListExtra("allImageList"));
	}
}
