package com.oblania.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.oblania.activity.R;
import com.oblania.activity.loginreg.Activity_login;
import com.oblania.server.StubServer;
import com.oblania.utils.Pub;
import com.oblania.utils.getSharedPreferencesUtils;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the job tests: a fresh stand-in server on a free loopback port for each test, the app's
 * static caches cleared, and the server's address saved in the app's own settings ("ip"/"port").
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		Pub.ip = null;
		Pub.port = null;
		clearStatic(getSharedPreferencesUtils.class, "sharedPreferences");
		clearStatic(Class.forName("com.oblania.utils.DBHelper"), "dbHelper");
		getSharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).edit()
				.putString("ip", "127.0.0.1").putString("port", String.valueOf(server.getPort())).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main looper until the condition holds (worker threads post their replies there). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Builds an activity as Android would start it from the given intent. */
	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The next activity that the given one started (waits for it). */
	protected static Intent nextStarted(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Logs in through the login screen and returns the intent it starts (home, or confirm_corp). */
	protected Intent login(String account, String password) {
		Activity_login login = launch(Activity_login.class, new Intent());
		((EditText) login.findViewById(R.id.login_userid)).setText(account);
		((EditText) login.findViewById(R.id.login_pass)).setText(password);
		((Button) login.findViewById(R.id.login_btnLogin)).performClick();
		return nextStarted(login);
	}
}
