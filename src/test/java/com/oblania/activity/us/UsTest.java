/*
 * Checks the "about us" screens for a signed account (wangfang) and a demo account (chenjing),
 * using steps from HomeSteps and AppTest. The three forms share submit: an empty submit must be
 * refused with its toast, and a filled one must reach the stub server as one feedback record,
 * which the tests read back. The remaining tests check the customer service contact shown, the
 * logout dialog, and how a demo company signs or changes its service organisations, following the
 * intents each screen starts.
 */
package com.oblania.activity.us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblania.activity.Activity_home;
import com.oblania.activity.R;
import com.oblania.activity.home.HomeSteps;
import com.oblania.activity.idupload.Activity_idupload;
import com.oblania.activity.loginreg.Activity_confirm_org;
import com.oblania.activity.loginreg.Activity_login;
import com.oblania.activity.loginreg.Activity_us_serveraddr;
import com.oblania.activity.loginreg.Activity_us_serversetting;
import com.oblania.utils.getSharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UsTest extends HomeSteps {

	/** Submits the form empty (refused with the toast), then with the boxes ticked and a text; returns what the server kept. */
	private JSONObject submit(Activity form, int button, String emptyToast, int text, int... boxes) throws Exception {
		// Nothing is ticked or typed yet, so the form has to refuse with emptyToast.
		tapForToast(form, button, emptyToast);
		for (int box : boxes) {
			((CheckBox) form.findViewById(box)).setChecked(true);
		}
		((EditText) form.findViewById(text)).setText("请尽快联系");
		tapForToast(form, button, "提交成功");
		// A successful submit closes the form.
		assertTrue(form.isFinishing());
		// Exactly one feedback record shows that the refused attempt sent nothing.
		assertEquals(1, server.feedback().size());
		return server.feedback().get(0);
	}

	@Test
	public void cooperationRequestNeedsAnItem() throws Exception {
		// Row 2 of the about-us list opens the cooperation form.
		Activity form = aboutUsRow("wangfang", Activity_us.class, 2, Activity_Businesscooperation.class);
		JSONObject sent = submit(form, R.id.businesscooperation_btn, "请选择合作事项", R.id.businesscooperation_et,
				R.id.businesscooperation_1, R.id.businesscooperation_9);
		// Boxes 1 and 9 are sent as zero-based indexes joined by ';', with their names in des in
		// the same order.
		assertEquals("0;8", sent.getString("items"));
		assertEquals("名称核准;其他业务", sent.getString("des"));
		// busitype tells the forms apart: 0 here, 1 for an evaluation, 2 for a message.
		assertEquals("0", sent.getString("busitype"));
		// A fresh form is used for the menu check, since the first one has finished.
		form = launch(Activity_Businesscooperation.class, new Intent());
		shadowOf(form).clickMenuItem(R.id.menu_idupload);
		assertEquals(Activity_idupload.class.getName(), nextStarted(form).getComponent().getClassName());
		// The demo account has no contract, so the same row only gives a toast and starts nothing.
		Activity demo = aboutUs("chenjing", Activity_us_demo.class);
		tapRow((ListView) demo.findViewById(R.id.listViewUs), 2);
		assertEquals("您还未签约", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(demo).getNextStartedActivity());
	}

	@Test
	public void evaluationNeedsAnItem() throws Exception {
		Activity form = aboutUsRow("wangfang", Activity_us.class, 3, Activity_comment.class);
		// Boxes 2 and 8 become items "1;7".
		JSONObject sent = submit(form, R.id.comment_btn, "请选择评价", R.id.comment_et, R.id.comment_2, R.id.comment_8);
		assertEquals("1;7", sent.getString("items"));
		assertEquals("1", sent.getString("busitype"));
	}

	@Test
	public void messageMustNotBeEmpty() throws Exception {
		Activity form = aboutUsRow("wangfang", Activity_us.class, 4, Activity_leave_words.class);
		JSONObject sent = submit(form, R.id.leave_words_btn, "留言不能为空", R.id.leave_words_et);
		assertEquals("请尽快联系", sent.getString("message"));
		assertEquals("2", sent.getString("busitype"));
	}

	@Test
	public void customerServiceShowsTheServiceOrgsContact() {
		Activity screen = aboutUsRow("wangfang", Activity_us.class, 5, Activity_customer_service.class);
		TextView org = (TextView) screen.findViewById(R.id.customer_service_serviceitem);
		// The label prefix "服务单位：" is five characters, so a length above 5 means the organisation
		// name has arrived from the server.
		waitFor(() -> org.getText().length() > 5);
		assertEquals("服务单位：甲财务东城服务部", org.getText().toString());
		assertEquals("客服姓名：刘晓", ((TextView) screen.findViewById(R.id.customer_service_customservice)).getText().toString());
	}

	@Test
	public void logOutAsksFirstThenGoesToLogin() {
		Activity_us us = aboutUs("wangfang", Activity_us.class);
		us.findViewById(R.id.us_btn).performClick();
		// The negative answer cancels the logout, so no screen is started.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(us).getNextStartedActivity());
		us.findViewById(R.id.us_btn).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent intent = nextStarted(us);
		assertEquals(Activity_login.class.getName(), intent.getComponent().getClassName());
		// The masked check only requires CLEAR_TOP; other flags may be set as well.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void demoCompanySignsAServiceOrg() {
		Activity_confirm_org sign = aboutUsRow("chenjing", Activity_us_demo.class, 4, Activity_confirm_org.class);
		ListView orgs = (ListView) sign.findViewById(R.id.confirm_org__lv);
		// Waits for the two organisations that the server lists.
		waitFor(() -> orgs.getChildCount() == 2);
		// A key other than back does not leave the screen.
		sign.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertNull(shadowOf(sign).getNextStartedActivity());
		// Confirming with no row chosen gives the toast and goes back to the demo screen.
		tapForToast(sign, R.id.confirm_org_confirm, "未选择签约服务机构");
		assertEquals(Activity_us_demo.class.getName(), nextStarted(sign).getComponent().getClassName());
		sign = launch(Activity_confirm_org.class, new Intent());
		// Back also returns to the demo screen.
		sign.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity_us_demo.class.getName(), nextStarted(sign).getComponent().getClassName());
		sign = launch(Activity_confirm_org.class, new Intent());
		ListView again = (ListView) sign.findViewById(R.id.confirm_org__lv);
		tapRow(again, 1);
		tapForToast(sign, R.id.confirm_org_confirm, "签约成功");
		assertEquals(Activity_us.class.getName(), nextStarted(sign).getComponent().getClassName());
		// After signing, the stored isdemo flag is "0".
		assertEquals("0", getSharedPreferencesUtils.getInstance(sign).getString("isdemo", ""));
		// Now that the company has signed, a login leads to home instead of the demo flow.
		assertEquals(Activity_home.class.getName(), login("chenjing", "abc123").getComponent().getClassName());
		Activity_home home = loginTo("chenjing", Activity_home.class);
		// From home, About us now opens the signed screen, Activity_us.
		tapOpens(home, R.id.btnAboutUs, Activity_us.class);
	}

	@Test
	public void demoCompanyChangesItsServiceOrgs() {
		Activity_us_serversetting setting = aboutUsRow("chenjing", Activity_us_demo.class, 1, Activity_us_serversetting.class);
		// The current organisations are shown shortened with "...".
		assertEquals("甲财务海淀服务部...", ((TextView) setting.findViewById(R.id.us_tv_service)).getText().toString());
		setting.findViewById(R.id.us_get_sevice).performClick();
		Activity_us_serveraddr near = next(setting, Activity_us_serveraddr.class);
		ListView orgs = (ListView) near.findViewById(R.id.us_org_lv);
		// Tapping a third organisation asks through a dialog; accepting it puts the choice over
		// the limit, so the next confirm is refused.
		tapRow(orgs, 2);
		answer(AlertDialog.BUTTON_POSITIVE);
		tapForToast(near, R.id.us_org_confirm, "最多选择两个服务机构");
		// Tapping row 0 brings the choice back within two, so the confirm goes through.
		tapRow(orgs, 0);
		near.findViewById(R.id.us_org_confirm).performClick();
		setting = next(near, Activity_us_serversetting.class);
		tapForToast(setting, R.id.us_finish_setting, "成功修改服务机构");
		Activity_us_demo demo = launch(Activity_us_demo.class, new Intent());
		tapRow((ListView) demo.findViewById(R.id.listViewUs), 1);
		// The demo screen passes the saved organisations in this order.
		assertEquals("[乙会计海淀分所, 甲财务东城服务部]", nextStarted(demo).getStringArrayListExtra("orgnames").toString());
	}
}
