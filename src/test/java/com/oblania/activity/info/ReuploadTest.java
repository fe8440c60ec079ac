/*
 * Walks a returned message from the info list to a finished re-upload. The list loads two
 * messages, and the first is opened the way its row opens it. The screen shows the server's two
 * images, refuses to upload with nothing chosen, takes one gallery photo, and hands the zip to the
 * upload center. Once the center has no uploads pending, the server must hold one upload of one
 * file, and reloading the list shows the message's "bread" turned from "N" to "Y". The second test
 * builds the chosen-photo intent directly, with one photo present and one gone.
 */
package com.oblania.activity.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.oblania.activity.R;
import com.oblania.activity.upload.Activity_AllImages;
import com.oblania.activity.upload.Activity_upload_center;
import com.oblania.activity.upload.SendTestSupport;
import com.oblania.testsupport.AppTest;
import com.oblania.utils.Pub;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReuploadTest extends AppTest {

	/** H5: a returned message shows the server's images; new photos are zipped with its settlement code, uploaded, and the message is marked. */
	@Test
	public void returnedPhotosAreReuploadedAndTheMessageMarked() throws Exception {
		SendTestSupport.mountStorage();
		login("wangfang", "abc123");
		Activity_Info info = launch(Activity_Info.class, new Intent());
		// Two rows must be loaded before row 0 is read; its "bread" has to still be "N" so that
		// the later "Y" can only come from the upload.
		waitFor(() -> info.fragment01.listData.size() == 2);
		Map<String, Object> m = info.fragment01.listData.get(0);
		assertEquals("N", m.get("bread"));
		// opened as its row opens it, without the row's own read mark, so that only the re-upload marks it
		Activity_info_process.actionStart(info, (List<String>) m.get("badImagePaths"), m.get("dealtime").toString(),
				m.get("message").toString(), m.get("key").toString(), m.get("settle").toString());
		Activity_info_process returned = launch(Activity_info_process.class, nextStarted(info));
		GridView wall = (GridView) returned.findViewById(R.id.photo_wall);
		// Both cells' progress bars must be gone before the second cell's bitmap is measured, so
		// the width check reads the loaded image.
		waitFor(() -> wall.getChildCount() == 2
				&& wall.getChildAt(1).findViewById(R.id.pwa_progressBar).getVisibility() == View.GONE
				&& wall.getChildAt(0).findViewById(R.id.pwa_progressBar).getVisibility() == View.GONE);
		// The second server image arrives 64 pixels wide.
		assertEquals(64, ((BitmapDrawable) ((ImageView) wall.getChildAt(1).findViewById(R.id.pwa_photo)).getDrawable()).getBitmap().getWidth());

		returned.findViewById(R.id.photo_btnUpLoad).performClick();
		// With no photo chosen, the upload button shows selectImagesError, and whatever it starts
		// carries no zipString extra.
		assertEquals(returned.getString(R.string.selectImagesError), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(returned).getStringExtra("zipString"));

		// Tapping cell 1 opens the gallery, which SendTestSupport.gallery has filled with one
		// yellow photo before the gallery screen is built.
		wall.getChildAt(1).performClick();
		SendTestSupport.gallery(SendTestSupport.photo("again.jpg", Color.YELLOW));
		Activity_AllImages gallery = launch(Activity_AllImages.class, nextStarted(returned));
		GridView grid = (GridView) gallery.findViewById(R.id.gridView);
		waitFor(() -> grid.getChildCount() == 1);
		SendTestSupport.pick(gallery, 0);
		Activity_info_process chosen = launch(Activity_info_process.class, nextStarted(gallery));
		// The picked photo comes back as a new process screen whose wall holds two cells.
		assertEquals(2, ((GridView) chosen.findViewById(R.id.photo_wall)).getAdapter().getCount());
		chosen.findViewById(R.id.photo_btnUpLoad).performClick();
		Activity_upload_center center = launch(Activity_upload_center.class, nextStarted(chosen));
		// The upload center counts as done once its pending count reaches zero.
		waitFor(() -> SendTestSupport.pending(center) == 0);

		// received gives one list of file names per upload: exactly one upload holding one file,
		// named by today's date in Pub.format followed by a fixed suffix.
		assertEquals(Arrays.asList(Arrays.asList(Pub.format.format(new Date()) + "0001[0]-001.jpg")), SendTestSupport.received(server));
		// A fresh info screen reads the list again from the server, so "Y" shows that the server
		// recorded the mark.
		Activity_Info again = launch(Activity_Info.class, new Intent());
		waitFor(() -> again.fragment01.listData.size() == 2);
		assertEquals("Y", again.fragment01.listData.get(0).get("bread"));
	}

	/** H5: a chosen photo that is gone from the phone is left out of the re-upload; the others are sent. */
	@Test
	public void missingPhotoIsLeftOutOfTheReupload() throws Exception {
		SendTestSupport.mountStorage();
		login("wangfang", "abc123");
		String a = SendTestSupport.photo("again.jpg", Color.YELLOW);
		// chosenWithGone adds a photo that is not on storage beside the present one, and
		// imageMsgkeys names the message being answered.
		Intent chosen = SendTestSupport.chosenWithGone(a).putExtra("imageMsgkeys", "M0001");
		Activity_info_process process = launch(Activity_info_process.class, chosen);
		process.findViewById(R.id.photo_btnUpLoad).performClick();
		Activity_upload_center center = launch(Activity_upload_center.class, nextStarted(process));
		waitFor(() -> SendTestSupport.pending(center) == 0);
		// The gone photo is skipped, so one file arrives, and its suffix differs from the first
		// test's.
		assertEquals(Arrays.asList(Arrays.asList(Pub.format.format(new Date()) + "0001[2]-002.jpg")), SendTestSupport.received(server));
	}
}
