/*
 * Exercises the upload flow end to end against the stub server that AppTest starts. zipBatch
 * drives Activity_upload's upload menu to build a zip and returns the intent it starts. Each test
 * then launches Activity_upload_center with that intent and waits for its pending count to reach
 * zero. The tests switch Pub.port between a closed port and the stub server's port to force failed
 * posts and then successful ones. They then check the entries the server received, the rows in the
 * finished list and whether the zip files are gone.
 */
package com.oblania.activity.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.oblania.activity.R;
import com.oblania.testsupport.AppTest;
import com.oblania.utils.DBHelper;
import com.oblania.utils.FileUtil;
import com.oblania.utils.MyAPPConstant;
import com.oblania.utils.MyUtils;
import com.oblania.utils.Pub;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UploadSendTest extends AppTest {

	@Before
	public void phone() {
		SendTestSupport.mountStorage();
		login("wangfang", "abc123");
	}

	/** P5: batches are zipped and each posted once; the server keeps their images; rows move to "已完成". */
	@Test
	public void batchesAreZippedPostedOnceAndFinished() throws Exception {
		Activity_upload nothing = launch(Activity_upload.class, new Intent());
		// No allImageList extra was given, so there are no groups to zip.
		shadowOf(nothing).clickMenuItem(R.id.action_upLoad);
		assertEquals(nothing.getString(R.string.selectImagesError), ShadowToast.getTextOfLatestToast());
		// An activity is still started, but without a zipString extra, because nothing was zipped.
		assertNull(nextStarted(nothing).getStringExtra("zipString"));

		// the first batch meets an unreachable server and stays pending
		Pub.port = closedPort();
		String a = SendTestSupport.photo("a.jpg", Color.RED), b = SendTestSupport.photo("b.jpg", Color.GREEN);
		// One group holds both photos as '#'-terminated paths, so this batch is a single group of
		// two images.
		Intent first = zipBatch(Arrays.asList(a + "#" + b + "#"));
		Activity_upload_center failed = launch(Activity_upload_center.class, first);
		Button state = (Button) failed.fragment01.getView().findViewById(R.id.upload_state);
		// The state button is enabled once the post has failed; waitFor runs the main looper so
		// the worker's reply is delivered.
		waitFor(() -> state.isEnabled());
		assertEquals(failed.getString(R.string.reUpload), state.getText().toString());

		Pub.port = String.valueOf(server.getPort());
		String zip = first.getStringExtra("zipString");
		// Waits until the Pub.format1 time no longer matches the end of the first zip's name, so
		// the second batch gets a different file name.
		waitFor(() -> !zip.endsWith(Pub.format1.format(new Date()) + ".zip"));
		// The second batch has two groups of one photo each: c alone, then a again.
		Intent second = zipBatch(Arrays.asList(SendTestSupport.photo("c.jpg", Color.BLUE) + "#", a + "#"));
		Activity_upload_center center = launch(Activity_upload_center.class, second);
		// The expected set below holds both batches, so reaching zero here also needs the first,
		// failed batch to be posted by this centre.
		waitFor(() -> SendTestSupport.pending(center) == 0);

		String day = Pub.format.format(new Date());
		// Names are the day, a four-digit group number, "[0]-" and a three-digit photo number:
		// batch one is group 0001 with photos 001 and 002.
		List<String> one = Arrays.asList(day + "0001[0]-001.jpg", day + "0001[0]-002.jpg");
		List<String> two = Arrays.asList(day + "0001[0]-001.jpg", day + "0002[0]-001.jpg");
		// A set is used because the order in which the two batches arrive is not fixed.
		assertEquals(new HashSet<List<String>>(Arrays.asList(one, two)), new HashSet<List<String>>(SendTestSupport.received(server)));
		// The set alone would hide a batch posted twice, so the list size is checked separately.
		assertEquals(2, SendTestSupport.received(server).size());
		BitmapFactory.Options size = new BitmapFactory.Options();
		// With inJustDecodeBounds, only the image bounds are decoded, which gives the width the
		// server stored without loading the pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(SendTestSupport.fields(server, 0).getString("dir") + "/" + day + "0001[0]-001.jpg", size);
		assertEquals(600, size.outWidth);
		assertEquals(2, center.fragment02.mListView.getAdapter().getCount());
		// Both zips are expected to be deleted once their posts succeed.
		assertFalse(new File(zip).exists());
		assertFalse(new File(second.getStringExtra("zipString")).exists());
	}

	/** P5: a failed post keeps the zip and offers the retry button, which then finishes it. */
	@Test
	public void failedPostOffersRetry() throws Exception {
		Intent started = zipBatch(Arrays.asList(SendTestSupport.photo("a.jpg", Color.RED) + "#"));
		// The port is closed only after zipping, since only the post uses it.
		Pub.port = closedPort();
		Activity_upload_center center = launch(Activity_upload_center.class, started);
		Button state = (Button) center.fragment01.getView().findViewById(R.id.upload_state);
		waitFor(() -> state.isEnabled());
		assertEquals(center.getString(R.string.reUpload), state.getText().toString());
		assertEquals(1, SendTestSupport.pending(center));

		Pub.port = String.valueOf(server.getPort());
		// The retry runs with the working port, so this time the zip is posted.
		state.performClick();
		waitFor(() -> SendTestSupport.pending(center) == 0);
		// The retried zip leaves the pending list and shows as one finished row.
		assertEquals(1, center.fragment02.mListView.getAdapter().getCount());
	}

	/** P5: with the storage unmounted and no app folder, zipping still ends and says so with its toast. */
	@Test
	public void unmountedStorageStillEndsZipping() throws Exception {
		String a = SendTestSupport.photo("a.jpg", Color.RED);
		// Removes the app folder so that zipping has to cope without it.
		FileUtil.deleteDir(new File(MyAPPConstant.APP_ROOT));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Even without the folder, the started intent still carries a name ending in .zip.
		assertTrue(zipBatch(Arrays.asList(a + "#")).getStringExtra("zipString").endsWith(".zip"));
		assertEquals("根目录获取失败", ShadowToast.getTextOfLatestToast());
	}

	/** P5: a listed photo that is gone from the phone is left out; the rest of its batch is zipped and posted. */
	@Test
	public void missingPhotoIsLeftOutOfTheBatch() throws Exception {
		String a = SendTestSupport.photo("a.jpg", Color.RED);
		// A path in the photos' folder that was never written.
		String gone = new File(new File(a).getParent(), "gone.jpg").getPath();
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone: no file, no bitmap
		Activity_upload_center center = launch(Activity_upload_center.class, zipBatch(Arrays.asList(gone + "#" + a + "#")));
		waitFor(() -> SendTestSupport.pending(center) == 0);
		String day = Pub.format.format(new Date());
		// Only photo 002 of group 0001 arrives: the missing photo is dropped, but it keeps its
		// place, so numbering does not restart at 001.
		assertEquals(Arrays.asList(Arrays.asList(day + "0001[0]-002.jpg")), SendTestSupport.received(server));
	}

	/** P5: the upload centre turned while a zip waits keeps one row and one stored entry for it, and still finishes it. */
	@Test
	public void turnedCentreKeepsOneRow() throws Exception {
		Intent started = zipBatch(Arrays.asList(SendTestSupport.photo("a.jpg", Color.RED) + "#"));
		Pub.port = closedPort();
		// The controller is kept so that the activity can be recreated as on a rotation.
		ActivityController<Activity_upload_center> turned = Robolectric.buildActivity(Activity_upload_center.class, started).setup();
		waitFor(() -> turned.get().fragment01.getView().findViewById(R.id.upload_state).isEnabled());
		// recreate destroys the activity and builds a new one, so the views below are looked up in
		// the new instance.
		Activity_upload_center center = turned.recreate().get();
		Button state = (Button) center.findViewById(R.id.upload_state);
		ListView rows = (ListView) center.findViewById(R.id.info_process_listView);
		waitFor(() -> state.isEnabled());
		// The recreated centre has to show the waiting zip once, not once per instance.
		assertEquals(1, rows.getAdapter().getCount());
		DBHelper db = DBHelper.getIntance(center);
		db.useDB();
		// The failed zip is stored as a single entry for this account.
		assertEquals(1, db.getAllZipFailPath("wangfang").size());
		db.close();

		Pub.port = String.valueOf(server.getPort());
		state.performClick();
		// The pending row leaves once the retried post succeeds.
		waitFor(() -> rows.getAdapter().getCount() == 0);
		assertEquals(1, center.fragment02.mListView.getAdapter().getCount());
	}

	/** P6: a row of the finished list is swiped and deleted; a vertical drag shows no delete button. */
	@Test
	public void finishedRowIsSwipedAndDeleted() {
		DBHelper db = DBHelper.getIntance(RuntimeEnvironment.getApplication());
		db.useDB();
		// The stored image list is the serialized form of a list of '#'-terminated paths.
		byte[] data = MyUtils.objectToByteArray(new ArrayList<String>(Arrays.asList("/x/a.jpg#")));
		// Rows are written straight into the finished table, so no upload is needed for this test.
		db.zipsuccess_insert("20261201080000.zip", "80KB", "2026年12月01日  08:00:10", "08:00:10 2026年12月01日", data, "wangfang");
		db.zipsuccess_insert("20261202090000.zip", "90KB", "2026年12月02日  09:00:10", "09:00:10 2026年12月02日", data, "wangfang");
		db.close();
		Activity_upload_center center = launch(Activity_upload_center.class, new Intent());
		// tab2 switches the centre to the finished list.
		center.findViewById(R.id.tab2).performClick();
		QQListView list = center.fragment02.mListView;
		waitFor(() -> list.getChildCount() == 2);

		// y is the middle of the first row, so both drags start inside it.
		int y = list.getChildAt(0).getHeight() / 2;
		// A drag of 100 px straight down, with no horizontal move.
		swipe(list, 200, y, 200, y + 100);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup == null || !popup.isShowing());

		// A drag of 120 px to the left along the same row, which is what opens the delete popup.
		swipe(list, 200, y, 80, y);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.id_item_btn).performClick();
		assertEquals(1, list.getAdapter().getCount());
		// The row left is 20261201…, so the row at index 0 that was deleted was the 20261202 one.
		assertEquals("20261201080000.zip", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("filename"));
	}

	/** Zips the groups through Activity_upload's upload menu and returns the upload centre's intent. */
	private static Intent zipBatch(List<String> groups) {
		// Activity_upload reads its groups from the allImageList extra.
		Intent intent = new Intent().putStringArrayListExtra("allImageList", new ArrayList<String>(groups));
		Activity_upload upload = launch(Activity_upload.class, intent);
		shadowOf(upload).clickMenuItem(R.id.action_upLoad);
		Intent started = nextStarted(upload);
		// A phone copies the extras at startActivity, before Activity_upload empties its list.
		return started.putStringArrayListExtra("allImagesList", new ArrayList<String>(groups));
	}

	private static String closedPort() throws Exception {
		// Port 0 lets the system pick a free port; after close, no socket listens on it.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return String.valueOf(socket.getLocalPort());
	}

	private static void swipe(QQListView list, int x0, int y0, int x1, int y1) {
		// Sends a down event, two moves (the midpoint, then the end) and an up event, 50 ms apart.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
	}
}
