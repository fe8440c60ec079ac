/*
 * Checks the first-run path through the splash and guide screens, and that clearing the guide's
 * flag sends later starts straight to login.
 */
package com.oblania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.oblania.activity.loginreg.Activity_login;
import com.oblania.testsupport.AppTest;
import com.oblania.utils.getSharedPreferencesUtils;

import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppTest {
	/** S1: the first start shows the guide, which leads to login; later starts go straight to login. */
	@Test
	public void firstRunShowsGuideLaterRunsGoToLogin() {
		Activity_launch splash = launch(Activity_launch.class, new Intent());
		long now = SystemClock.uptimeMillis();
		// The touch must not shorten the splash wait: nothing has started by 700 ms, and the guide
		// has started by 800 ms.
		splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent guide = shadowOf(splash).getNextStartedActivity();
		assertEquals(Activity_guide.class.getName(), guide.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Launched with the intent the splash produced.
		Activity_guide pages = launch(Activity_guide.class, guide);
		ViewPager pager = (ViewPager) pages.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// The flag stays true until the start button on the second page is tapped, so paging
		// through the guide alone still counts as a first run.
		assertTrue(getSharedPreferencesUtils.getInstance(pages).getBoolean("isFirstIn", true));
		pager.setCurrentItem(1);
		pages.findViewById(R.id.iv_start_weibo).performClick();
		assertFalse(getSharedPreferencesUtils.getInstance(pages).getBoolean("isFirstIn", true));
		assertEquals(Activity_login.class.getName(), nextStarted(pages).getComponent().getClassName());
		assertTrue(pages.isFinishing());

		// Stored preferences persist within the test, so this launch sees the cleared flag and
		// skips the guide.
		Activity_launch again = launch(Activity_launch.class, new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(Activity_login.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
