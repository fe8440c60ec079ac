package com.oblania.activity.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.oblania.testsupport.AppTest;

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

	/** Taps the view and waits for the toast it leads to. */
	protected static void tapForToast(Activity screen, int id, String toast) {
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps a list row once the list shows it. */
	protected static void tapRow(ListView list, int position) {
		waitFor(() -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, position);
	}
}
