/*
 * Checks the upload-history screen opened from home: with no rows it shows its tip; after two
 * successful-zip rows are written straight into the app database it lists them, each with an inner
 * list of its groups; clearing from the menu empties the list and shows the tip again. Both
 * history screens are opened from the same intent, so only the database contents differ between
 * them.
 */
package com.oblania.activity.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblania.activity.Activity_home;
import com.oblania.activity.R;
import com.oblania.testsupport.AppTest;
import com.oblania.utils.DBHelper;
import com.oblania.utils.MyUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UploadHistoryTest extends AppTest {

	/** P7: home's history button lists the finished uploads, newest first, each with its groups; clearing empties it. */
	@Test
	public void historyListsUploadsByDate() {
		Activity_home home = launch(Activity_home.class, login("wangfang", "abc123"));
		home.findViewById(R.id.btnHistory).performClick();
		Intent open = nextStarted(home);
		Activity_upload_history none = launch(Activity_upload_history.class, open);
		// No stored uploads yet, so the tip is visible.
		assertEquals(View.VISIBLE, none.findViewById(R.id.tip).getVisibility());

		// two uploads as UploadingAdapter records them when the server accepts a zip
		DBHelper db = DBHelper.getIntance(RuntimeEnvironment.getApplication());
		// Opened with useDB for the two inserts and closed before the screen is launched to read
		// them.
		db.useDB();
		db.zipsuccess_insert("20261201080000.zip", "80KB", "2026年12月01日  08:00:10", "08:00:10 2026年12月01日",
				MyUtils.objectToByteArray(new ArrayList<String>(Arrays.asList("/d/a.jpg#"))), "wangfang");
		db.zipsuccess_insert("20261202090000.zip", "90KB", "2026年12月02日  09:00:10", "09:00:10 2026年12月02日",
				MyUtils.objectToByteArray(new ArrayList<String>(Arrays.asList("/d/b.jpg#/d/c.jpg#", "/d/e.jpg#"))), "wangfang");
		db.close();

		Activity_upload_history history = launch(Activity_upload_history.class, open);
		assertEquals(View.GONE, history.findViewById(R.id.tip).getVisibility());
		ListView list = (ListView) history.findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() == 2);
		// Row 0 is the later upload, the one with two groups, so its inner list has 2 entries.
		ListView groups = (ListView) list.getChildAt(0).findViewById(R.id.itemListView);
		assertEquals(2, groups.getAdapter().getCount());
		// Label of group two: the row's time text followed by groupname with {num} replaced by the
		// numeral for two.
		String second = "09:00:10 2026年12月02日" + history.getString(R.string.groupname).replace("{num}", "二");
		TextView label = (TextView) groups.getAdapter().getView(1, null, groups).findViewById(R.id.upload_itemgroup);
		assertEquals(second, label.getText().toString());
		// A recycled row view is passed this time, so the adapter must rewrite the label for
		// position 1 instead of keeping the reused view's text.
		label = (TextView) groups.getAdapter().getView(1, groups.getChildAt(0), groups).findViewById(R.id.upload_itemgroup);
		assertEquals(second, label.getText().toString());

		shadowOf(history).clickMenuItem(R.id.clear);
		assertEquals(View.VISIBLE, history.findViewById(R.id.tip).getVisibility());
		assertEquals(0, list.getAdapter().getCount());
	}
}
