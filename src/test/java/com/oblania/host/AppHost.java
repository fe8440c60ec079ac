/*
 * Runs the app's screens outside any test suite by handing the nested Host test to JUnitCore, so
 * Robolectric's runner builds the Android environment. The process exit code reflects whether that
 * run passed.
 */
package com.oblania.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app under Robolectric as its host would: starts the manifest's launcher activity, runs
 * its looper, starts each activity the current one starts, and stops at the first screen that starts
 * nothing more. Prints that screen's activity and visible texts and saves a PNG of it under target/.
 */
public class AppHost {
	public static void main(String[] args) {
		// Host has to run through a JUnit runner, because RobolectricTestRunner is what loads the
		// Android classes.
		Result result = new JUnitCore().run(Host.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The exit code is 0 on success and 1 on any failure, so scripts can check it.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public static class Host {
		@Test
		public void run() throws Exception {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// Looks up the launcher activity declared in the app's own manifest.
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			Activity current = start(launcher.activityInfo.name, intent);
			Intent next;
			// Each started activity becomes current, until one starts nothing within the wait.
			while ((next = nextStarted(current)) != null) {
				current = start(next.getComponent().getClassName(), next);
			}
			System.out.println("Screen: " + current.getClass().getName());
			View decor = current.getWindow().getDecorView();
			printTexts(decor);
			// The bitmap takes the decor view's laid-out size, 720x1280 with the qualifiers above.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File("target", "screen.png");
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Saved " + png.getAbsolutePath());
		}

		@SuppressWarnings("unchecked")
		private static Activity start(String className, Intent intent) throws ClassNotFoundException {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
			// visible() attaches the window, so the decor view is laid out and can be drawn.
			return Robolectric.buildActivity(type, intent).setup().visible().get();
		}

		/** Runs the looper for up to three seconds of app time, as long as the screen starts nothing. */
		private static Intent nextStarted(Activity activity) throws InterruptedException {
			// 30 rounds of 100 ms give three seconds of looper time; the 20 ms sleep lets worker
			// threads post their results.
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next != null) {
					return next;
				}
				Thread.sleep(20);
			}
			return null;
		}

		private static void printTexts(View view) {
			// Hidden views are skipped together with their whole subtree.
			if (!view.isShown()) {
				return;
			}
			// Texts clipped entirely off screen are left out.
			if (view instanceof TextView && ((TextView) view).getText().length() > 0
					&& view.getGlobalVisibleRect(new Rect())) {
				System.out.println("  " + ((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					printTexts(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
