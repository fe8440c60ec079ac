/*
 * Checks the login and registration screens. It covers server address checks, login into home or
 * the company chooser, the order of registration field checks, the verification code, choosing
 * service organisations and resetting a password. Helpers click a view and return the toast it
 * shows, read the class of the next started activity, and idle the main looper after dialog
 * buttons, so posted work has run before assertions. Codes are read back from the server with
 * codeFor; appending "9" to one makes it wrong.
 */
package com.oblania.activity.loginreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblania.activity.Activity_home;
import com.oblania.activity.R;
import com.oblania.activity.bean.ServiceOrg;
import com.oblania.testsupport.AppTest;
import com.oblania.utils.Pub;
import com.oblania.utils.RSAUtils;
import com.oblania.utils.getSharedPreferencesUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginRegTest extends AppTest {
	/**
	 * Same order as openRegister's arguments: account, password, repeat, company name, phone.
	 * Fewer arguments leave the later fields empty.
	 */
	private static final int[] REG_FIELDS = { R.id.reg_userid, R.id.reg_pass, R.id.reg_repass, R.id.reg_corpname, R.id.reg_phone };

	/**
	 * Reads preferences through the application rather than a screen, so values can be checked
	 * after a screen has finished.
	 */
	private static SharedPreferences prefs() {
		return getSharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
	}

	private static void setText(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Clicks the view and returns the toast it leads to. */
	private static String click(Activity screen, int id) {
		// Clearing old toasts first makes the wait end only on a toast shown after this click.
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String started(Activity from) {
		return nextStarted(from).getComponent().getClassName();
	}

	/**
	 * Fills the server dialog's IP and port and confirms. Toasts are reset first so that the
	 * caller reads only this dialog's message.
	 */
	private static void setServer(Activity_login login, String ip, String port) {
		ShadowToast.reset();
		login.findViewById(R.id.login_setting).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.ip)).setText(ip);
		((EditText) dialog.findViewById(R.id.port)).setText(port);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the positive button posts before the caller checks Pub or the
		// preferences.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reaches the register screen through login's register button, as a user would, then fills the
	 * fields in REG_FIELDS order.
	 */
	private Activity_register_identify openRegister(String... fields) {
		Activity_login login = launch(Activity_login.class, new Intent());
		login.findViewById(R.id.login_reg).performClick();
		Activity_register_identify reg = launch(Activity_register_identify.class, nextStarted(login));
		for (int i = 0; i < fields.length; i++) {
			setText(reg, REG_FIELDS[i], fields[i]);
		}
		return reg;
	}

	/** L1 (and L2 with no server): a bad IP or port is refused; a good address is saved and used. */
	@Test
	public void serverAddressIsCheckedSavedAndUsed() {
		// With ip and port removed there is no server, so the login attempt gives ipportError.
		prefs().edit().remove("ip").remove("port").commit();
		String port = String.valueOf(server.getPort());
		Activity_login login = launch(Activity_login.class, new Intent());
		setText(login, R.id.login_userid, "wangfang");
		setText(login, R.id.login_pass, "abc123");
		assertEquals(login.getString(R.string.ipportError), click(login, R.id.login_btnLogin));

		// 300 is above 255, the largest IPv4 octet, so neither Pub.ip nor the stored ip is set.
		setServer(login, "300.1.1.1", port);
		assertEquals(login.getString(R.string.ipError), ShadowToast.getTextOfLatestToast());
		assertNull(Pub.ip);
		assertNull(prefs().getString("ip", null));
		// 70000 is above 65535, the largest TCP port.
		setServer(login, "127.0.0.1", "70000");
		assertEquals(login.getString(R.string.portError), ShadowToast.getTextOfLatestToast());
		assertNull(Pub.port);

		// The real port of the server, so both values are saved and the next login reaches home.
		setServer(login, "127.0.0.1", port);
		assertEquals("127.0.0.1", prefs().getString("ip", null));
		assertEquals(port, prefs().getString("port", null));
		login.findViewById(R.id.login_btnLogin).performClick();
		assertEquals(Activity_home.class.getName(), started(login));
	}

	/** L2: a wrong password shows the server's message; the right one opens home, or the company chooser for a firm. */
	@Test
	public void logInOpensHomeOrCompanyChooser() {
		Activity_login login = launch(Activity_login.class, new Intent());
		setText(login, R.id.login_userid, "wangfang");
		setText(login, R.id.login_pass, "abc124");
		// The server's own message is shown, the progress view is hidden again, and no activity is
		// started.
		assertEquals("密码错误", click(login, R.id.login_btnLogin));
		assertEquals(View.GONE, login.findViewById(R.id.login_isLogining).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());

		setText(login, R.id.login_pass, "abc123");
		login.findViewById(R.id.login_btnLogin).performClick();
		assertEquals(Activity_home.class.getName(), started(login));
		assertEquals("C0001", prefs().getString("pk_corp", ""));
		// The first account is not a firm ("N") and goes to home; the second is a firm ("Y") and
		// goes to the company chooser.
		assertEquals("N", prefs().getString("isaccorp", ""));

		assertEquals(Activity_confirm_corp.class.getName(), login("liuyang", "abc123").getComponent().getClassName());
		assertEquals("Y", prefs().getString("isaccorp", ""));
	}

	/** L3 checks: password rule, repeat, account, phone, in that order, before the code is sent. */
	@Test
	public void registerChecksFieldsInOrder() {
		// Bad values everywhere: account "ab", password "abc", repeat "abd", no company, phone
		// "123". Fixing one field at a time shows the next message, which proves the checks run as
		// password rule, repeat, account, phone.
		Activity_register_identify reg = openRegister("ab", "abc", "abd", "", "123");
		assertEquals(reg.getString(R.string.validatePass), click(reg, R.id.reg_send));
		setText(reg, R.id.reg_pass, "abc123");
		assertEquals(reg.getString(R.string.error_reg_pass), click(reg, R.id.reg_send));
		setText(reg, R.id.reg_repass, "abc123");
		assertEquals(reg.getString(R.string.error_isaccount), click(reg, R.id.reg_send));
		setText(reg, R.id.reg_userid, "zhaolei");
		assertEquals(reg.getString(R.string.error_isphone), click(reg, R.id.reg_send));
		setText(reg, R.id.reg_phone, "13811113333");
		// Once every field passes, the code is sent, the send button is disabled, and its text
		// counts down in seconds.
		assertEquals("验证码已发送", click(reg, R.id.reg_send));
		TextView send = (TextView) reg.findViewById(R.id.reg_send);
		assertFalse(send.isEnabled());
		assertTrue(send.getText().toString(), send.getText().toString().matches("\\d+秒后重新获取"));
	}

	/** L3 + L4: a wrong code is refused; with the right one an existing company leads to tryout, which logs in. */
	@Test
	public void registerToExistingCompanyThenStartUsing() {
		Activity_register_identify reg = openRegister("zhangwei", "abc123", "abc123", "北京示例商贸有限公司", "13811112222");
		click(reg, R.id.reg_send);
		String code = server.codeFor("13811112222");
		// The issued code with "9" appended is refused with the server's message.
		setText(reg, R.id.reg_identify, code + "9");
		assertEquals("验证码错误", click(reg, R.id.reg_btnReg));
		setText(reg, R.id.reg_identify, code);
		reg.findViewById(R.id.reg_btnReg).performClick();
		Intent next = nextStarted(reg);
		// With the right code and a company that already exists, registration goes to tryout, not
		// to server settings.
		assertEquals(Activity_tryout.class.getName(), next.getComponent().getClassName());

		Activity_tryout tryout = launch(Activity_tryout.class, next);
		assertEquals(View.GONE, tryout.findViewById(R.id.tryout_textView2).getVisibility());
		tryout.findViewById(R.id.tryout_btn).performClick();
		assertEquals(Activity_home.class.getName(), started(tryout));
		// Tryout's button logs the new account in and stores its account and company.
		assertEquals("zhangwei", prefs().getString("account", ""));
		assertEquals("C0001", prefs().getString("pk_corp", ""));
	}

	/**
	 * A row click opens a confirm dialog; its positive button chooses the row, and idling lets the
	 * list refresh.
	 */
	private static void pick(ListView list, int position) {
		list.performItemClick(null, position, position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** L3 new company + L6, on a phone that keeps an earlier user's company: orgs listed by distance; not three,
	 * not two of one firm; two are saved, then tryout. */
	@Test
	public void newCompanyChoosesServiceOrgs() {
		// A company left by an earlier user is stored first; registering a new company must still
		// lead to server settings.
		prefs().edit().putString("pk_corp", "C0001").commit();
		Activity_register_identify reg = openRegister("zhaolei", "abc123", "abc123", "北京新创科技有限公司", "13811114444");
		click(reg, R.id.reg_send);
		setText(reg, R.id.reg_identify, server.codeFor("13811114444"));
		reg.findViewById(R.id.reg_btnReg).performClick();
		Intent next = nextStarted(reg);
		assertEquals(Activity_serversetting.class.getName(), next.getComponent().getClassName());

		Activity_serversetting setting = launch(Activity_serversetting.class, next);
		setting.findViewById(R.id.get_addr).performClick();
		// Result code 100 with latitude, longitude and a comma-separated address, the same form
		// the address picker returns.
		shadowOf(setting).receiveResult(nextStarted(setting), 100, new Intent().putExtra("latitude", "39.9150")
				.putExtra("longitude", "116.4040").putExtra("addr", "北京市,东城区东长安街1号"));
		setting.findViewById(R.id.get_sevice).performClick();
		Intent request = nextStarted(setting);
		Activity_serveraddr orgs = launch(Activity_serveraddr.class, request);
		final ListView list = (ListView) orgs.findViewById(R.id.org_lv);
		waitFor(() -> list.getAdapter() != null);
		// Four organisations are found and listed nearest first: SV01, SV04, SV03, SV02.
		assertEquals("有效范围内为你找到4个服务机构", ((TextView) orgs.findViewById(R.id.serveraddr_s)).getText().toString());
		String[] near = { "SV01", "SV04", "SV03", "SV02" };
		for (int i = 0; i < near.length; i++) {
			assertEquals(near[i], ((ServiceOrg) list.getAdapter().getItem(i)).getPk_svorg());
		}

		// Rows 0 and 3 are chosen together, and confirming is refused because they belong to the
		// same firm.
		pick(list, 0);
		pick(list, 3);
		View row = list.getAdapter().getView(0, null, list);
		// A chosen row shows its check icon.
		assertEquals(View.VISIBLE, row.findViewById(R.id.service_iv).getVisibility());
		assertEquals("不能选择相同服务机构", click(orgs, R.id.org_confirm));
		// Choosing a third row is refused on confirm, and the screen stays open.
		pick(list, 1);
		assertEquals("最多选择两个服务机构", click(orgs, R.id.org_confirm));
		assertFalse(orgs.isFinishing());
		// A plain click on the already chosen row 3, with no dialog confirmed, leaves rows 0 and
		// 1, and the confirm then finishes with code 110.
		list.performItemClick(null, 3, 3);
		orgs.findViewById(R.id.org_confirm).performClick();
		assertTrue(orgs.isFinishing());
		assertEquals(110, shadowOf(orgs).getResultCode());
		@SuppressWarnings("unchecked")
		ArrayList<ServiceOrg> chosen = (ArrayList<ServiceOrg>) shadowOf(orgs).getResultIntent().getSerializableExtra("slist");
		assertEquals(2, chosen.size());

		shadowOf(setting).receiveResult(request, 110, shadowOf(orgs).getResultIntent());
		// Settings shows the chosen organisations shortened with "...", and finishing it goes to
		// tryout.
		assertEquals("甲财务东城服务部...", ((TextView) setting.findViewById(R.id.tv_service)).getText().toString());
		assertEquals("成功选择服务机构", click(setting, R.id.finish_setting));
		assertEquals(Activity_tryout.class.getName(), started(setting));
	}

	/** L7: code, then the new password (a mismatch is refused); then only the new password logs in. */
	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() {
		Activity_login login = launch(Activity_login.class, new Intent());
		login.findViewById(R.id.login_findpassword).performClick();
		Activity_findpass find = launch(Activity_findpass.class, nextStarted(login));
		setText(find, R.id.userid, "lisiwen");
		assertEquals("验证码已发送到您的手机", click(find, R.id.send));
		setText(find, R.id.newpassword, "newpw88");
		setText(find, R.id.confpassword, "newpw89");
		// A mismatched confirmation shows error_reg_pass, the same message registration uses for a
		// mismatched repeat.
		assertEquals(find.getString(R.string.error_reg_pass), click(find, R.id.btnfinish));
		setText(find, R.id.confpassword, "newpw88");
		setText(find, R.id.identify, server.codeFor("lisiwen"));
		assertEquals("密码重置成功", click(find, R.id.btnfinish));
		// A reset the server accepts reopens login and finishes the reset screen.
		assertEquals(Activity_login.class.getName(), started(find));
		assertTrue(find.isFinishing());

		setText(login, R.id.login_userid, "lisiwen");
		setText(login, R.id.login_pass, "abc123");
		// The old password no longer logs in, while the new one reaches home.
		assertEquals("密码错误", click(login, R.id.login_btnLogin));
		assertEquals(Activity_home.class.getName(), login("lisiwen", "newpw88").getComponent().getClassName());
	}

	/** L7: a reset the server refuses (wrong code) keeps the saved password; an accepted one saves the new one. */
	@Test
	public void onlyAnAcceptedResetSavesThePassword() {
		// The saved password is stored in RSAUtils.encrypt form, so later checks compare against
		// the same call.
		prefs().edit().putString("password", RSAUtils.encrypt("abc123")).commit();
		Activity_login login = launch(Activity_login.class, new Intent());
		login.findViewById(R.id.login_findpassword).performClick();
		Activity_findpass find = launch(Activity_findpass.class, nextStarted(login));
		setText(find, R.id.userid, "lisiwen");
		click(find, R.id.send);
		setText(find, R.id.newpassword, "newpw88");
		setText(find, R.id.confpassword, "newpw88");
		setText(find, R.id.identify, server.codeFor("lisiwen") + "9");
		assertEquals("验证码错误", click(find, R.id.btnfinish));
		// A refused reset leaves the stored password unchanged.
		assertEquals(RSAUtils.encrypt("abc123"), prefs().getString("password", ""));
		setText(find, R.id.identify, server.codeFor("lisiwen"));
		assertEquals("密码重置成功", click(find, R.id.btnfinish));
		assertEquals(RSAUtils.encrypt("newpw88"), prefs().getString("password", ""));
	}

	/**
	 * Sends down then up for one key, then idles the main looper so that any dialog it opens
	 * exists before the caller looks.
	 */
	private static void press(Activity screen, int keyCode) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** L4 + L6: only the back key asks "退出注册?", and the screen stays until the user confirms. */
	@Test
	public void onlyBackAsksBeforeLeavingRegistration() {
		// Tryout and server settings must behave the same, so the same steps run for each.
		for (Class<? extends Activity> type : new Class[] { Activity_tryout.class, Activity_serversetting.class }) {
			Activity screen = launch(type, new Intent());
			ShadowAlertDialog.reset();
			// The volume key opens no dialog. Back opens the exit dialog and leaves the screen
			// running until the positive button is pressed.
			press(screen, KeyEvent.KEYCODE_VOLUME_DOWN);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			press(screen, KeyEvent.KEYCODE_BACK);
			assertFalse(screen.isFinishing());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("退出注册?", shadowOf(dialog).getTitle().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screen.isFinishing());
		}
	}
}
