/*
 * Tests the account screens under "about us" with steps inherited from HomeSteps: changing a
 * password and managing staff. The password test sends the form three times, refusing a mismatch
 * and a wrong old password before accepting, then logs in with the new password. The staff tests
 * approve a pending member with one permission checked, disable and re-enable a member, and reject
 * a pending one. Each change is checked by the status text shown in its row or by the row count.
 */
package com.oblania.activity.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblania.activity.Activity_home;
import com.oblania.activity.R;
import com.oblania.activity.home.HomeSteps;
import com.oblania.activity.upload.Activity_upload;
import com.oblania.activity.us.Activity_us;
import com.oblania.utils.RSAUtils;
import com.oblania.utils.getSharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ManagerTest extends HomeSteps {

	/**
	 * Fills the change form's old, new and repeated password fields.
	 */
	private static void type(Activity_changerpassword screen, String old, String pass, String again) {
		((EditText) screen.findViewById(R.id.oldpassword)).setText(old);
		((EditText) screen.findViewById(R.id.newpassword)).setText(pass);
		((EditText) screen.findViewById(R.id.confpassword)).setText(again);
	}

	@Test
	public void changedPasswordWorksAtTheNextLogin() {
		Activity_changerpassword screen = aboutUsRow("wangfang", Activity_us.class, 1, Activity_changerpassword.class);
		type(screen, "abc123", "newpw88", "newpw89");
		// The mismatch is refused first, then the wrong old password, and the screen stays open
		// until the third, correct try.
		tapForToast(screen, R.id.btnfinish, "两次密码不一致");
		type(screen, "abc124", "newpw88", "newpw88");
		tapForToast(screen, R.id.btnfinish, "原密码错误");
		assertFalse(screen.isFinishing());
		type(screen, "abc123", "newpw88", "newpw88");
		tapForToast(screen, R.id.btnfinish, "修改成功");
		assertTrue(screen.isFinishing());
		assertEquals(Activity_home.class.getName(), login("wangfang", "newpw88").getComponent().getClassName());
	}

	@Test
	public void aRefusedChangeKeepsTheStoredPassword() {
		Activity_changerpassword screen = aboutUsRow("wangfang", Activity_us.class, 1, Activity_changerpassword.class);
		type(screen, "abc124", "newpw88", "newpw88");
		tapForToast(screen, R.id.btnfinish, "原密码错误");
		// After a refused change, the stored password is still the encrypted original.
		assertEquals(RSAUtils.encrypt("abc123"), getSharedPreferencesUtils.getInstance(screen).getString("password", ""));
	}

	/**
	 * Rows are taken with getChildAt, so the index is a visible child position in the list.
	 */
	private static TextView status(ListView staff, int row) {
		return (TextView) staff.getChildAt(row).findViewById(R.id.us_pm_status);
	}

	@Test
	public void approvedStaffGetsThePermissionsSetInTheDialog() {
		Activity_personmanager screen = aboutUsRow("wangfang", Activity_us.class, 0, Activity_personmanager.class);
		ListView staff = screen.pm_lv;
		// Four staff rows must be shown; row 1 is still pending.
		waitFor(() -> staff.getChildCount() == 4);
		assertEquals("申请中", status(staff, 1).getText().toString());
		staff.getChildAt(0).findViewById(R.id.us_btn_f).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Row 0's dialog is dismissed with its negative button. The reset makes the next wait see
		// only row 1's dialog.
		answer(AlertDialog.BUTTON_NEGATIVE);
		ShadowAlertDialog.reset();
		staff.getChildAt(1).findViewById(R.id.us_btn_f).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The permission box starts unchecked; checking it and confirming gives "设置成功", and row
		// 1's status turns to approved.
		assertFalse(((CheckBox) dialog.findViewById(R.id.checkBox1)).isChecked());
		((CheckBox) dialog.findViewById(R.id.checkBox1)).setChecked(true);
		tapForToast(dialog.getButton(AlertDialog.BUTTON_POSITIVE), "设置成功");
		waitFor(() -> "通过".equals(status(staff, 1).getText().toString()));

		// The newly approved account can open upload but not reports, and another account is
		// refused upload.
		Activity_home home = loginTo("zhaoliu", Activity_home.class);
		tapOpens(home, R.id.btnUpLoad, Activity_upload.class);
		tapForToast(home, R.id.btnReport, "您没有查看报表的权限");
		home = loginTo("lisiwen", Activity_home.class);
		tapForToast(home, R.id.btnUpLoad, "您没有上传票据的权限");
	}

	@Test
	public void staffCanBeDisabledEnabledAndRejected() {
		Activity_personmanager screen = aboutUsRow("wangfang", Activity_us.class, 0, Activity_personmanager.class);
		ListView staff = screen.pm_lv;
		waitFor(() -> staff.getChildCount() == 4);
		// us_btn_n disables row 3 and us_btn_f enables it again.
		staff.getChildAt(3).findViewById(R.id.us_btn_n).performClick();
		waitFor(() -> "停用".equals(status(staff, 3).getText().toString()));
		staff.getChildAt(3).findViewById(R.id.us_btn_f).performClick();
		waitFor(() -> "通过".equals(status(staff, 3).getText().toString()));
		// us_btn_n on pending row 1 rejects it, so the adapter falls to three rows, and row 1 is
		// now the former row 2, whose status reads disabled.
		staff.getChildAt(1).findViewById(R.id.us_btn_n).performClick();
		waitFor(() -> staff.getAdapter().getCount() == 3);
		assertEquals("停用", status(staff, 1).getText().toString());
	}
}
