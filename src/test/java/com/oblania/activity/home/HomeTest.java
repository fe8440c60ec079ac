/*
 * Drives the home and about-us screens through logins to seed accounts. It checks which screens
 * each kind of user may open, which taps only show a toast, and the client-choosing flow of an
 * accounting-firm account.
 */
package com.oblania.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblania.activity.Activity_home;
import com.oblania.activity.R;
import com.oblania.activity.loginreg.Activity_confirm_corp;
import com.oblania.activity.manager.Activity_changerpassword;
import com.oblania.activity.reportforms.Activity_report;
import com.oblania.activity.upload.Activity_upload;
import com.oblania.activity.us.Activity_us;
import com.oblania.activity.us.Activity_us_demo;
import com.oblania.activity.us.Activity_us_user;
import com.oblania.activity.us.Activity_us_user_demo;
import com.oblania.utils.getSharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends HomeSteps {

	@Test
	public void uploadAndReportFollowGradeAndStaffPermissions() {
		// Three accounts with different rights: the first and third open upload and report, while
		// the second gets a refusal toast for each.
		Activity_home home = loginTo("wangfang", Activity_home.class);
		tapOpens(home, R.id.btnUpLoad, Activity_upload.class);
		tapOpens(home, R.id.btnReport, Activity_report.class);
		home = loginTo("lisiwen", Activity_home.class);
		tapForToast(home, R.id.btnUpLoad, "您没有上传票据的权限");
		tapForToast(home, R.id.btnReport, "您没有查看报表的权限");
		home = loginTo("zhoubin", Activity_home.class);
		tapOpens(home, R.id.btnUpLoad, Activity_upload.class);
		tapOpens(home, R.id.btnReport, Activity_report.class);
	}

	@Test
	public void aboutUsOpensTheScreenOfTheUsersKind() {
		// The first two accounts reach Activity_us and Activity_us_demo; the staff accounts below
		// reach the user versions.
		tapOpens(loginTo("wangfang", Activity_home.class), R.id.btnAboutUs, Activity_us.class);
		tapOpens(loginTo("chenjing", Activity_home.class), R.id.btnAboutUs, Activity_us_demo.class);
		Activity_us_user user = aboutUs("lisiwen", Activity_us_user.class);
		ListView rows = (ListView) user.findViewById(R.id.listViewUs);
		// Signed staff see five rows, and row 0 opens password change directly.
		assertEquals(5, rows.getCount());
		tapRow(rows, 0);
		assertEquals(Activity_changerpassword.class.getName(), nextStarted(user).getComponent().getClassName());
		Activity_us_user_demo demo = aboutUs("wuyan", Activity_us_user_demo.class);
		rows = (ListView) demo.findViewById(R.id.listViewUs);
		// Unsigned staff see three rows; row 1 shows the unsigned toast and starts nothing.
		assertEquals(3, rows.getCount());
		tapRow(rows, 1);
		assertEquals("您还未签约", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(demo).getNextStartedActivity());
	}

	@Test
	public void accountingFirmPicksAClientAndHomeWorksForIt() {
		// This account is led to choosing a client instead of to home.
		Activity_confirm_corp pick = loginTo("liuyang", Activity_confirm_corp.class);
		ListView corps = (ListView) pick.findViewById(R.id.confirm_corp__lv);
		waitFor(() -> corps.getChildCount() == 2);
		// Confirming with no row chosen finishes the screen without opening anything.
		pick.findViewById(R.id.confirm_corp_confirm).performClick();
		assertTrue(pick.isFinishing());
		assertNull(shadowOf(pick).getNextStartedActivity());

		// Reopened with the same intent the login produced.
		pick = launch(Activity_confirm_corp.class, pick.getIntent());
		ListView again = (ListView) pick.findViewById(R.id.confirm_corp__lv);
		tapRow(again, 0);
		pick.findViewById(R.id.confirm_corp_confirm).performClick();
		Activity_home home = next(pick, Activity_home.class);
		// Choosing the first client stores its key as pk_corp, and home then shows four unread
		// messages.
		assertEquals("C0003", getSharedPreferencesUtils.getInstance(home).getString("pk_corp", ""));
		TextView badge = (TextView) home.findViewById(R.id.infoNum);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("4", badge.getText().toString());
		tapOpens(home, R.id.btnUpLoad, Activity_upload.class);
		// For the chosen client, upload stays open while history and report only show a toast.
		tapForToast(home, R.id.btnHistory, "无权限");
		tapForToast(home, R.id.btnReport, "无权限");
		home.findViewById(R.id.btnAboutUs).performClick();
		Activity_us us = next(home, Activity_us.class);
		// About-us row 0 leads back to choosing a client.
		tapRow((ListView) us.findViewById(R.id.listViewUs), 0);
		assertEquals(Activity_confirm_corp.class.getName(), nextStarted(us).getComponent().getClassName());
	}
}
