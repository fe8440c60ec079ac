/*
 * Exercises the upload screen's image groups and the screens around it: the gallery picker with
 * its nine-image cap and its question about already-uploaded photos, the settlement popup whose
 * choice reaches the zip entry names, edit mode, view reuse in the image grids, the full-screen
 * viewer, and the ImageViewAdapter and PickerViewShow helpers used alone. Each test runs after
 * phone() mounts storage and logs in. Groups travel in the allImageList extra as strings of paths
 * each followed by '#'; upload() launches the screen with them and waits for its list to draw, and
 * row and cell reach child views by position.
 */
package com.oblania.activity.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblania.activity.Activity_showBigImage;
import com.oblania.activity.R;
import com.oblania.activity.pickerview.PickerViewShow;
import com.oblania.adapter.ImageViewAdapter;
import com.oblania.testsupport.AppTest;
import com.oblania.utils.DBHelper;
import com.oblania.utils.MyUtils;
import com.oblania.utils.Pub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A fixed small-phone size so rows and grid cells are laid out as views that getChildAt can reach.
 */
@Config(qualifiers = "w360dp-h640dp")
public class UploadPickTest extends AppTest {

	@Before
	public void phone() {
		SendTestSupport.mountStorage();
		login("wangfang", "abc123");
	}

	/**
	 * With no groups the extra is left out entirely; the wait ends once at least one row is drawn,
	 * so callers can use row 0 at once.
	 */
	static Activity_upload upload(String... groups) {
		Intent intent = new Intent();
		if (groups.length > 0) {
			intent.putStringArrayListExtra("allImageList", new ArrayList<String>(Arrays.asList(groups)));
		}
		Activity_upload screen = launch(Activity_upload.class, intent);
		waitFor(() -> ((ListView) screen.findViewById(R.id.uploadList)).getChildCount() > 0);
		return screen;
	}

	/**
	 * getChildAt counts visible children, so these positions match adapter positions only while
	 * the list is at its top.
	 */
	static View row(Activity_upload screen, int position) {
		return ((ListView) screen.findViewById(R.id.uploadList)).getChildAt(position);
	}

	static View cell(Activity_upload screen, int row, int position) {
		return ((GridView) row(screen, row).findViewById(R.id.upload_itemGridView)).getChildAt(position);
	}

	/** P1: gallery images ticked in Activity_AllImages join the group; a tenth is refused, an uploaded one is asked about. */
	@Test
	public void galleryImagesJoinGroup() throws Exception {
		// Eleven photos: ten to hit the nine-image cap plus paths[10], recorded below as already
		// uploaded.
		String[] paths = new String[11];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = SendTestSupport.photo("p" + i + ".jpg", Color.rgb(20 * i, 100, 200));
		}
		DBHelper db = DBHelper.getIntance(RuntimeEnvironment.getApplication());
		db.useDB();
		// A success row whose group contains paths[10] is what marks that photo as uploaded.
		db.zipsuccess_insert("a.zip", "1KB", "2026-12-01", "2026-12-01",
				MyUtils.objectToByteArray(new ArrayList<String>(Collections.singletonList(paths[10] + "#"))), "wangfang");
		db.close();
		SendTestSupport.gallery(paths);

		Activity_upload screen = upload();
		assertEquals("第一组", ((TextView) row(screen, 0).findViewById(R.id.upload_itemgroup)).getText().toString());
		cell(screen, 0, 0).findViewById(R.id.imageView).performClick();
		Activity_AllImages all = launch(Activity_AllImages.class, nextStarted(screen));
		GridView grid = (GridView) all.findViewById(R.id.gridView);
		waitFor(() -> grid.getChildCount() == 11);
		// Ten ticks: the tenth is refused with the cap toast and stays unticked, leaving the
		// button at 9/9.
		for (int i = 0; i < 10; i++) {
			grid.getChildAt(i).findViewById(R.id.checkBox).performClick();
		}
		assertEquals("你最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) grid.getChildAt(9).findViewById(R.id.checkBox)).isChecked());
		assertEquals("完成(9/9)", ((TextView) all.findViewById(R.id.finish)).getText().toString());

		// Unticking cell 8 frees a slot; the already-uploaded photo at 10 is drawn at half alpha.
		grid.getChildAt(8).findViewById(R.id.checkBox).performClick();
		assertEquals(0.5f, grid.getChildAt(10).findViewById(R.id.imageView).getAlpha(), 0f);
		// Ticking the uploaded photo asks first; the positive button keeps it in the selection.
		grid.getChildAt(10).findViewById(R.id.checkBox).performClick();
		AlertDialog asked = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Rebinding the unticked view to position 10 must not ask again, so the latest dialog is
		// still the same one.
		grid.getAdapter().getView(10, grid.getChildAt(9), grid); // the unticked view reused for the kept one
		assertSame(asked, ShadowAlertDialog.getLatestDialog());
		all.findViewById(R.id.finish).performClick();

		StringBuilder group = new StringBuilder();
		// Expected group: photos 0 to 7 and then 10, in tick order, each followed by '#'.
		for (int i : new int[] {0, 1, 2, 3, 4, 5, 6, 7, 10}) {
			group.append(paths[i]).append('#');
		}
		Intent back = nextStarted(all);
		assertEquals(Collections.singletonList(group.toString()), back.getStringArrayListExtra("allImageList"));
		assertTrue(all.isFinishing());
		Activity_upload again = upload(back.getStringArrayListExtra("allImageList").get(0));
		// Nine images give 10 grid cells in the rebuilt screen, one more than the images.
		assertEquals(10, ((GridView) row(again, 0).findViewById(R.id.upload_itemGridView)).getChildCount());
	}

	/** P3: the settlement picked in the popup reaches the zipped file names ([1] = bank). */
	@Test
	public void settlementReachesZipNames() throws Exception {
		String a = SendTestSupport.photo("a.jpg", Color.RED);
		String b = SendTestSupport.photo("b.jpg", Color.BLUE);
		Activity_upload screen = upload(a + "#", b + "#");
		// Row 2, after the two groups, has its settlement view gone.
		assertEquals(View.GONE, row(screen, 2).findViewById(R.id.item_upload_fkfs).getVisibility());
		row(screen, 1).findViewById(R.id.item_upload_ll).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choices = (ListView) popup.getContentView().findViewById(R.id.lv_pop);
		View bank = choices.getAdapter().getView(1, null, choices);
		assertEquals("银行", ((TextView) bank.findViewById(R.id.id_item_tv)).getText().toString());
		// Item 1 of the popup is the bank choice; clicking it writes the prefixed text into row
		// 1's settlement view.
		choices.performItemClick(bank, 1, 1);
		assertEquals("结算方式：银行", ((TextView) row(screen, 1).findViewById(R.id.item_upload_fkfs)).getText().toString());

		// Upload builds the zip and passes its path as zipString to the screen it starts.
		shadowOf(screen).clickMenuItem(R.id.action_upLoad);
		String day = Pub.format.format(new Date());
		List<String> names = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(nextStarted(screen).getStringExtra("zipString"))) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				// Only the file part of each entry name is kept, dropping any folder path.
				names.add(entry.getName().substring(entry.getName().lastIndexOf('/') + 1));
			}
		}
		Collections.sort(names);
		// Each name is the date, a four-digit group number, the settlement index in brackets and
		// -001 for the first image, so group 2 with the bank choice gives day + 0002[1]-001.jpg.
		assertEquals(Arrays.asList(day + "0001[0]-001.jpg", day + "0002[1]-001.jpg"), names);
		assertEquals("结算方式：现金", screen.getSharedPreferences("temp", Context.MODE_PRIVATE).getString("1", ""));
	}

	/** P4: in edit mode a ticked image leaves its group; upload is refused while editing; an emptied group keeps the next group's settlement. */
	@Test
	public void editModeRemovesImages() throws Exception {
		String a = SendTestSupport.photo("a.jpg", Color.RED);
		String b = SendTestSupport.photo("b.jpg", Color.GREEN);
		String c = SendTestSupport.photo("c.jpg", Color.BLUE);
		Activity_upload screen = upload(a + "#" + b + "#", c + "#");
		// A settlement stored under key 1, the second group's key, so its move to row 0 can be
		// seen once group one empties.
		screen.getSharedPreferences("temp", Context.MODE_PRIVATE).edit().putString("1", "结算方式：银行").commit();
		shadowOf(screen).clickMenuItem(R.id.action_edit);
		// While editing, upload is refused with the uploadTip toast.
		shadowOf(screen).clickMenuItem(R.id.action_upLoad);
		assertEquals(screen.getString(R.string.uploadTip), ShadowToast.getTextOfLatestToast());
		// Checkboxes appear only after the grid redraws, hence the wait.
		waitFor(() -> cell(screen, 0, 1).findViewById(R.id.checkBox).getVisibility() == View.VISIBLE);

		// After the second tap on the same cell, position 1 of row 0 shows c from the second
		// group, and row 0 shows the settlement stored under key 1.
		cell(screen, 0, 1).findViewById(R.id.checkBox).performClick();
		waitFor(() -> b.equals(cell(screen, 0, 1).findViewById(R.id.imageView).getTag()));
		cell(screen, 0, 1).findViewById(R.id.checkBox).performClick();
		waitFor(() -> c.equals(cell(screen, 0, 1).findViewById(R.id.imageView).getTag()));
		assertEquals("结算方式：银行", ((TextView) row(screen, 0).findViewById(R.id.item_upload_fkfs)).getText().toString());
		// Leaving edit mode hides the checkboxes again, so a tap on the image opens the viewer for
		// c.
		shadowOf(screen).clickMenuItem(R.id.action_finish);
		waitFor(() -> cell(screen, 0, 1).findViewById(R.id.checkBox).getVisibility() == View.GONE);
		cell(screen, 0, 1).findViewById(R.id.imageView).performClick();
		assertEquals(c, nextStarted(screen).getStringExtra("fileUrl"));
	}

	/** P4: a group's "+" view reused for an image shows that image on tap and its checkbox in edit mode. */
	@Test
	public void reusedPlusViewShowsItsImage() throws Exception {
		String a = SendTestSupport.photo("a.jpg", Color.RED);
		Activity_upload screen = upload(a + "#");
		shadowOf(screen).clickMenuItem(R.id.action_edit);
		waitFor(() -> cell(screen, 0, 1).findViewById(R.id.checkBox).getVisibility() == View.VISIBLE);
		GridView grid = (GridView) row(screen, 0).findViewById(R.id.upload_itemGridView);
		// The view at cell 0 comes back as the recycled view for position 1, which holds a, so the
		// adapter must rebind its checkbox and its click handler.
		View reused = grid.getAdapter().getView(1, cell(screen, 0, 0), grid);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.checkBox).getVisibility());
		reused.findViewById(R.id.imageView).performClick();
		assertEquals(a, nextStarted(screen).getStringExtra("fileUrl"));
	}

	/** P8: a tapped image is shown full screen from its "fileUrl". */
	@Test
	public void imageShownFullScreen() throws Exception {
		String a = SendTestSupport.photo("a.jpg", Color.RED);
		Activity_upload screen = upload(a + "#");
		// Waits until the thumbnail drawable is set before tapping.
		waitFor(() -> ((ImageView) cell(screen, 0, 1).findViewById(R.id.imageView)).getDrawable() != null);
		cell(screen, 0, 1).findViewById(R.id.imageView).performClick();
		Intent show = nextStarted(screen);
		assertEquals(Activity_showBigImage.class.getName(), show.getComponent().getClassName());
		Activity_showBigImage big = launch(Activity_showBigImage.class, show);
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) big.findViewById(R.id.imageViewShowBig)).getDrawable();
		// The 1200-wide photo is shown 600 wide, half its width, and a pixel still reads strongly
		// red.
		assertEquals(600, shown.getBitmap().getWidth());
		assertTrue(Color.red(shown.getBitmap().getPixel(10, 10)) > 200);
	}

	/** P1: the older gallery grid counts the ticked images on its finish button. */
	@Test
	public void olderGridCountsTicks() throws Exception {
		String a = SendTestSupport.photo("a.jpg", Color.RED);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		GridView grid = new GridView(screen);
		Button finish = new Button(screen);
		// Built directly with one path and the button it updates; ticking cell 0 sets the button
		// to 1 of the 9 cap.
		ImageViewAdapter adapter = new ImageViewAdapter(screen, Collections.singletonList(a), grid, finish);
		adapter.getView(0, null, grid).findViewById(R.id.checkBox).performClick();
		assertEquals("完成(1/9)", finish.getText().toString());
	}

	/** P3: each payment-method picker writes its choice to its own text view and key. */
	@Test
	public void eachPickerWritesItsOwnView() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout views = new LinearLayout(screen);
		TextView first = new TextView(screen);
		TextView second = new TextView(screen);
		views.addView(first);
		views.addView(second);
		screen.setContentView(views);
		SharedPreferences temp = screen.getSharedPreferences("temp", Context.MODE_PRIVATE);
		// Both pickers share one preferences file under keys 0 and 1; tapping only the first and
		// submitting must write the first choice to its own view and key 0.
		new PickerViewShow().showPickerView(first, screen, temp, 0);
		new PickerViewShow().showPickerView(second, screen, temp, 1);
		first.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btnSubmit).performClick();
		assertEquals("付款方式：现金", first.getText().toString());
		assertEquals("现金", temp.getString("0", ""));
	}
}
