/*
 * Covers the messages screen opened from home: reading notices, opening returned-photo messages,
 * surviving recreation, and the toast shown when the server is down. Home stays in one controller
 * so its unread badge can be read again after each step.
 */
package com.oblania.activity.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblania.activity.Activity_home;
import com.oblania.activity.R;
import com.oblania.activity.home.HomeSteps;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class InfoMessagesTest extends HomeSteps {

	/**
	 * Built on the first badge call and reused, so each test works with one home screen.
	 */
	private ActivityController<Activity_home> home;

	/** Home of wangfang, waiting until its badge shows the count of unread messages. */
	private String badge() {
		if (home == null) {
			home = Robolectric.buildActivity(Activity_home.class, login("wangfang", "abc123")).setup();
		} else {
			// Later calls stop and restart home so it shows a count fetched again.
			home.pause().stop().restart().resume();
		}
		TextView num = (TextView) home.get().findViewById(R.id.infoNum);
		waitFor(() -> num.getVisibility() == View.VISIBLE);
		return num.getText().toString();
	}

	private ActivityController<Activity_Info> openInfo() {
		home.get().findViewById(R.id.btnInfo).performClick();
		// Builds the messages screen from the intent home started, keeping its controller for
		// lifecycle steps.
		return Robolectric.buildActivity(Activity_Info.class, nextStarted(home.get())).setup();
	}

	@Test
	public void readingANoticeShowsItsTextAndDropsTheBadge() {
		assertEquals("4", badge());
		Activity_Info info = openInfo().get();
		info.tab2.performClick();
		ListView notices = info.fragment02.listView;
		tapRow(notices, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("系统将于2026年12月20日22:00至24:00维护，期间暂停上传。", shadowOf(dialog).getMessage().toString());
		// The tapped notice loses its unread mark while the next one keeps its mark.
		assertEquals(View.INVISIBLE, notices.getChildAt(0).findViewById(R.id.isReaded).getVisibility());
		assertEquals(View.VISIBLE, notices.getChildAt(1).findViewById(R.id.isReaded).getVisibility());
		tapRow(notices, 0);
		// Tapping the read notice again does not lower the count a second time: 4 drops to 3 only.
		assertEquals("3", badge());
	}

	@Test
	public void aRecreatedScreenStillShowsTheNotices() {
		badge();
		// Recreated before the notices tab is shown; the list must still fill to three rows.
		Activity_Info info = openInfo().recreate().get();
		info.tab2.performClick();
		ListView notices = info.fragment02.listView;
		waitFor(() -> notices.getChildCount() == 3);
	}

	@Test
	public void openingAnUnreadReturnedPhotoMessageMarksItRead() {
		badge();
		ActivityController<Activity_Info> screen = openInfo();
		Activity_Info info = screen.get();
		ListView msgs = info.fragment01.listView;
		tapRow(msgs, 1);
		Intent reupload = nextStarted(info);
		// Row 1 opens re-upload carrying the server's suggestion text.
		assertEquals("发票缺少盖章，请补拍", reupload.getStringExtra("suggestion"));
		tapRow(msgs, 0);
		reupload = nextStarted(info);
		// Row 0's intent carries its message key, settle flag "0" and two image paths.
		assertEquals("M0001", reupload.getStringExtra("imageMsgkeys"));
		assertEquals("0", reupload.getStringExtra("settle"));
		assertEquals(2, reupload.getStringArrayListExtra("groupImagePaths").size());
		waitFor(() -> "3".equals(badge())); // the mark has reached the server
		// Resuming reloads the list, which now shows row 0 as read.
		screen.pause().resume();
		waitFor(() -> msgs.getChildCount() == 2 && msgs.getChildAt(0).findViewById(R.id.backinfo_isReaded).getVisibility() == View.INVISIBLE);
	}

	@Test
	public void aRecreatedScreenKeepsWorkingAndFailuresSayWhy() {
		login("wangfang", "abc123");
		// Opened without home or extras and recreated at once; the list must still fill to two
		// rows.
		ActivityController<Activity_Info> screen = Robolectric.buildActivity(Activity_Info.class, new Intent()).setup().recreate();
		Activity_Info info = screen.get();
		ListView msgs = (ListView) info.findViewById(R.id.info_process_listView);
		waitFor(() -> msgs.getChildCount() == 2);
		// Resuming shows the loading view again until the reload ends.
		screen.pause().resume();
		assertEquals(View.VISIBLE, info.fragment01.isLoading.getVisibility());
		waitFor(() -> info.fragment01.isLoading.getVisibility() == View.GONE);
		// Leaving the first page and returning must also finish loading with both rows.
		info.myViewPager.setCurrentItem(1);
		info.myViewPager.setCurrentItem(0);
		waitFor(() -> info.fragment01.isLoading.getVisibility() == View.GONE && msgs.getChildCount() == 2);
		// With the server stopped, both a row tap and a fresh launch end in the network toast.
		server.stop();
		tapRow(msgs, 0);
		waitFor(() -> "网络异常，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		launch(Activity_Info.class, new Intent());
		waitFor(() -> "网络异常，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
	}
}
