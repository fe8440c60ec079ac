/*
 * Covers the ID-card upload screen from the business-cooperation menu through the gallery picker
 * and the upload centre to the files the server unpacked. Each test builds real photos on mounted
 * storage, passes each started intent to the next launch, waits until the upload centre's pending
 * list is empty, then reads the server's upload folders, whose image names join the login name,
 * today's Pub.format date and a sequence.
 */
package com.oblania.activity.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.GridView;

import com.oblania.activity.R;
import com.oblania.activity.idupload.Activity_idupload;
import com.oblania.activity.us.Activity_Businesscooperation;
import com.oblania.testsupport.AppTest;
import com.oblania.utils.Pub;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class IdUploadSendTest extends AppTest {

	/** P9: ID-card photos chosen from the gallery are zipped and uploaded with cert=Y and the typed note. */
	@Test
	public void idPhotosAreUploadedAsCertificates() throws Exception {
		SendTestSupport.mountStorage();
		login("wangfang", "abc123");
		Activity_Businesscooperation business = launch(Activity_Businesscooperation.class, new Intent());
		shadowOf(business).clickMenuItem(R.id.menu_idupload);
		Activity_idupload idupload = launch(Activity_idupload.class, nextStarted(business));

		idupload.findViewById(R.id.idupload_photo_btnUpLoad).performClick();
		// With nothing chosen, upload gives the select-images toast and the next started intent
		// carries no zipString.
		assertEquals(idupload.getString(R.string.selectImagesError), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(idupload).getStringExtra("zipString"));

		((EditText) idupload.findViewById(R.id.idupload_suggestion)).setText("正反面");
		idupload.findViewById(R.id.idupload_dif).performClick();
		SendTestSupport.gallery(SendTestSupport.photo("front.jpg", Color.CYAN), SendTestSupport.photo("back.jpg", Color.GRAY));
		Activity_AllImages gallery = launch(Activity_AllImages.class, nextStarted(idupload));
		GridView grid = (GridView) gallery.findViewById(R.id.gridView);
		// The grid fills asynchronously; picking before both cells exist would find no child at
		// position 1.
		waitFor(() -> grid.getChildCount() == 2);
		SendTestSupport.pick(gallery, 0, 1);

		Activity_idupload chosen = launch(Activity_idupload.class, nextStarted(gallery));
		// The adapter counts one cell more than the photos chosen: two photos give 3.
		assertEquals(3, ((GridView) chosen.findViewById(R.id.idupload_photo_wall)).getAdapter().getCount());
		chosen.findViewById(R.id.idupload_photo_btnUpLoad).performClick();
		Activity_upload_center center = launch(Activity_upload_center.class, nextStarted(chosen));
		waitFor(() -> SendTestSupport.pending(center) == 0);

		// Shared prefix of both names; the single upload holds it followed by 1.jpg and 2.jpg.
		String name = "wangfang-" + Pub.format.format(new Date()) + "0001-00";
		assertEquals(Arrays.asList(Arrays.asList(name + "1.jpg", name + "2.jpg")), SendTestSupport.received(server));
		// Fields come from the upload.json the server wrote beside the images of upload 0.
		JSONObject fields = SendTestSupport.fields(server, 0);
		assertEquals("Y", fields.getString("cert"));
		assertEquals("正反面", fields.getString("certtx"));
	}

	/** P9: a chosen ID photo that is gone from the phone is left out; the other is uploaded. */
	@Test
	public void missingIdPhotoIsLeftOut() throws Exception {
		SendTestSupport.mountStorage();
		login("wangfang", "abc123");
		String front = SendTestSupport.photo("front.jpg", Color.CYAN);
		// The missing gone.jpg comes first and the real photo second, with the date extra set to
		// idupload.
		Intent chosen = SendTestSupport.chosenWithGone(front).putExtra("date", "idupload");
		Activity_idupload idupload = launch(Activity_idupload.class, chosen);
		idupload.findViewById(R.id.idupload_photo_btnUpLoad).performClick();
		Activity_upload_center center = launch(Activity_upload_center.class, nextStarted(idupload));
		waitFor(() -> SendTestSupport.pending(center) == 0);
		// Only image 2 arrives: the missing file at position 1 is dropped and the remaining one
		// keeps its number.
		String name = "wangfang-" + Pub.format.format(new Date()) + "0001-002.jpg";
		assertEquals(Arrays.asList(Arrays.asList(name)), SendTestSupport.received(server));
	}
}
