package com.oblania.activity.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.oblania.activity.Activity_home;
import com.oblania.activity.R;
import com.oblania.testsupport.AppTest;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the tests of home, messages, about us and the manager screens. */
public abstract class HomeSteps extends AppTest {

	/** Logs in with the seed's password and opens the screen the login leads to. */
	protected <T extends Activity> T loginTo(String account, Class<T> expected) {
		return open(login(account, "abc123"), expected);
	}

	/** Checks that the intent starts the expected screen and opens it. */
	protected static <T extends Activity> T open(Intent intent, Class<T> expected) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return launch(expected, intent);
	}

	/** The next screen the activity started, opened. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		return open(nextStarted(from), expected);
	}

	/** Logs in, opens about us from home and taps its row; returns the screen that row opens. */
	protected <T extends Activity> T aboutUsRow(String account, Class<? extends Activity> about, int row, Class<T> screen) {
		Activity us = aboutUs(account, about);
		tapRow((ListView) us.findViewById(R.id.listViewUs), row);
		return next(us, screen);
	}

	protected <T extends Activity> T aboutUs(String account, Class<T> about) {
		Activity_home home = loginTo(account, Activity_home.class);
		home.findViewById(R.id.btnAboutUs).performClick();
		return next(home, about);
	}

	/** Taps the view and checks the screen it starts. */
	protected static void tapOpens(Activity screen, int id, Class<?> expected) {
		screen.findViewById(id).performClick();
		assertEquals(expected.getName(), nextStarted(screen).getComponent().getClassName());
	}

	/** Taps the view and waits for the toast it leads to. */
	protected static void tapForToast(Activity screen, int id, String toast) {
		tapForToast(screen.findViewById(id), toast);
	}

	protected static void tapForToast(View view, String toast) {
		ShadowToast.reset();
		view.performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps a button of the dialog on screen and lets it close. */
	protected static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		waitFor(() -> !dialog.isShowing());
	}

	/** Taps a list row once the list shows it. */
	protected static void tapRow(ListView list, int position) {
		waitFor(() -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, position);
	}
}
