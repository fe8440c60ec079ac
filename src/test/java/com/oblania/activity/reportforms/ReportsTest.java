/*
 * Opens each report screen from home's report menu and compares its figures with totals computed
 * here from the "/ynt-seed.json" resource. vouchers filters that seed to company C0001 and a
 * date-prefix range. net sums debit minus credit for chosen account codes, and money formats a
 * total the way the screens show it. start, open and month move through screens and period
 * dialogs, and rows reads each list row's texts, including rows that are not on screen.
 */
package com.oblania.activity.reportforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.oblania.activity.Activity_home;
import com.oblania.activity.R;
import com.oblania.testsupport.AppTest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The report jobs R1-R9, from home's report button, against the stand-in server's books of company C0001. */
public class ReportsTest extends AppTest {
	/**
	 * Account codes matched with String.contains against each line's code.
	 */
	private static final String CASH = "1001 1002";

	/** C0001's vouchers in the server's seed dated from..to (date prefixes). */
	private List<JSONObject> vouchers(String from, String to) throws Exception {
		// The seed is read again on each call; only its "vouchers" array is used.
		JSONArray vs = new JSONObject(new String(getClass().getResourceAsStream("/ynt-seed.json").readAllBytes(),
				StandardCharsets.UTF_8)).getJSONArray("vouchers");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < vs.length(); i++) {
			String d = vs.getJSONObject(i).getString("date");
			// Dates are compared as strings. An empty from admits every date, and to + "~" admits
			// every date that starts with to, since "~" sorts after digits and "-": with to "ab",
			// "ab-31" is in and "ac" is out.
			if (vs.getJSONObject(i).getString("corp").equals("C0001") && d.compareTo(from) >= 0 && d.compareTo(to + "~") < 0) {
				out.add(vs.getJSONObject(i));
			}
		}
		return out;
	}

	/** Debit minus credit of those vouchers' lines on the given accounts. */
	private long net(String codes, String from, String to) throws Exception {
		long s = 0;
		for (JSONObject v : vouchers(from, to)) {
			for (int j = 0; j < v.getJSONArray("lines").length(); j++) {
				// Each line is an array of code, debit, credit; a line of 500 debit and 200 credit
				// adds 300.
				JSONArray l = v.getJSONArray("lines").getJSONArray(j);
				if (codes.contains(l.getString(0))) {
					s += l.getLong(1) - l.getLong(2);
				}
			}
		}
		return s;
	}

	private static String money(long yuan) {
		// Locale.US gives comma grouping and two decimals: 1234567 becomes "1,234,567.00", and
		// -300 becomes "-300.00".
		return String.format(Locale.US, "%,.2f", (double) yuan);
	}

	/** Logs in, then presses home's report button. */
	private Activity home(String account) {
		// login gives the intent that home is built from; the report button then starts the menu
		// or shows a toast.
		Activity_home home = launch(Activity_home.class, login(account, "abc123"));
		home.findViewById(R.id.btnReport).performClick();
		return home;
	}

	private Activity menu(String account) {
		return start(home(account));
	}

	/** Builds the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	private static Activity start(Activity from) {
		// The class comes from the started intent's component, so any screen can be built without
		// naming it; an unknown class fails the test.
		Intent next = nextStarted(from);
		try {
			return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static Activity open(Activity from, int... ids) {
		for (int id : ids) {
			from.findViewById(id).performClick();
			// Each id is clicked on the current screen, and the next click goes to the screen it
			// started: open(menu, swbb, sw_day) goes menu, tax reports, daily report.
			from = start(from);
		}
		return from;
	}

	/** Waits until the list shows an adapter, then gives the texts of the row's views. */
	private static List<String[]> rows(Activity a, int list, int... ids) {
		ListView lv = (ListView) a.findViewById(list);
		// The list must be both visible and given an adapter before rows are read.
		waitFor(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter() != null);
		List<String[]> out = new ArrayList<String[]>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a new row for each position, so rows beyond
			// the visible ones are read too.
			View row = lv.getAdapter().getView(i, null, lv);
			String[] t = new String[ids.length];
			for (int j = 0; j < ids.length; j++) {
				t[j] = ((TextView) row.findViewById(ids[j])).getText().toString();
			}
			out.add(t);
		}
		return out;
	}

	private static String[] row(List<String[]> rows, String name) {
		for (String[] r : rows) {
			if (r[0].equals(name)) {
				return r;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Opens the screen's period dialog and sets its pickers (year, month[, end month or day]). */
	private static AlertDialog dialog(Activity a, int search, int... values) {
		a.findViewById(search).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Only the daily report's dialog has ry_ pickers (year, month, day); the others use year,
		// start month and end month. values fill them in that order.
		int[] ids = d.findViewById(R.id.ry_year) != null ? new int[] { R.id.ry_year, R.id.ry_startMonth, R.id.ry_day }
				: new int[] { R.id.year, R.id.startMonth, R.id.endMonth };
		for (int i = 0; i < values.length; i++) {
			((NumberPicker) d.findViewById(ids[i])).setValue(values[i]);
		}
		return d;
	}

	/** Picks a month in a one-month screen, confirms, and gives its rows. */
	private static List<String[]> month(Activity a, int search, int list, int year, int month, int... ids) {
		ListView lv = (ListView) a.findViewById(list);
		// The first load must finish before the dialog opens; these screens confirm with the
		// negative button.
		waitFor(() -> lv.getVisibility() == View.VISIBLE);
		dialog(a, search, year, month).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return rows(a, list, ids);
	}

	@Test
	public void r1_menuOpensEveryReportForAdminsOnly() {
		home("lisiwen");
		// An account without the permission gets a toast; the admin account gets the menu.
		assertEquals("您没有查看报表的权限", waitToast());
		Activity report = menu("wangfang");
		int[] ids = { R.id.swbb, R.id.zjls, R.id.zc, R.id.lr, R.id.mx, R.id.cwfx };
		Class<?>[] screens = { Activity_sw.class, Activity_bxjll.class, Activity_bzcfz.class, Activity_blr.class,
				Activity_mx.class, Activity_cwfx.class };
		for (int i = 0; i < ids.length; i++) {
			report.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(report).getComponent().getClassName());
		}
		Activity sw = open(report, R.id.swbb);
		assertEquals(Activity_brb.class.getName(), started(sw, R.id.sw_day).getComponent().getClassName());
		assertEquals(Activity_byb.class.getName(), started(sw, R.id.sw_month).getComponent().getClassName());
		Activity mx = open(report, R.id.mx);
		int[] kinds = { R.id.mxzc, R.id.mxfz, R.id.mxqy, R.id.mxsy };
		for (int i = 0; i < kinds.length; i++) {
			// "0135".substring(i, i + 1) gives "0", "1", "3", "5" as kmsx for the four detail
			// kinds.
			assertEquals("0135".substring(i, i + 1), started(mx, kinds[i]).getStringExtra("kmsx"));
		}
		mx.findViewById(R.id.back).performClick();
		assertTrue(mx.isFinishing());
	}

	private static Intent started(Activity a, int id) {
		a.findViewById(id).performClick();
		return nextStarted(a);
	}

	private static String waitToast() {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void r2_dailyReportOverADateRange() throws Exception {
		Activity brb = open(menu("wangfang"), R.id.swbb, R.id.sw_day);
		// Waits for the first load so that the dialog opens on a settled screen.
		rows(brb, R.id.lv, R.id.rb_date);
		AlertDialog d = dialog(brb, R.id.rb_search, 2025, 12, 31);
		d.findViewById(R.id.rb_1).performClick();
		((NumberPicker) d.findViewById(R.id.ry_day)).setValue(20);
		d.findViewById(R.id.rb_2).performClick();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// This sequence of day settings gives an end before the start, which the positive button
		// refuses with a toast.
		assertEquals("期末日期必须大于等于期初", waitToast());
		d.findViewById(R.id.rb_1).performClick();
		((NumberPicker) d.findViewById(R.id.ry_day)).setValue(31);
		d.findViewById(R.id.rb_2).performClick();
		NumberPicker month = (NumberPicker) d.findViewById(R.id.ry_startMonth);
		month.setValue(2);
		// NumberPicker.setValue does not call the listener, so it is called by hand; the day
		// picker's maximum then follows month 2, here 28.
		shadowOf(month).getOnValueChangeListener().onValueChange(month, 12, 2);
		assertEquals(28, ((NumberPicker) d.findViewById(R.id.ry_day)).getMaxValue());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		List<String[]> rows = rows(brb, R.id.lv, R.id.rb_date, R.id.rb_repcontent);
		assertEquals("2025-12-20/2025-12-31", ((TextView) brb.findViewById(R.id.rb_title_day)).getText().toString());
		// One row is expected per distinct voucher date in the range; the TreeSet drops repeated
		// dates.
		TreeSet<String> days = new TreeSet<String>();
		for (JSONObject v : vouchers("2025-12-20", "2025-12-31")) {
			days.add(v.getString("date"));
		}
		assertEquals(days.size(), rows.size());
		for (String[] r : rows) {
			assertTrue(days.contains(r[0]));
			// Each row ends with the cash balance up to and including that day, since net starts
			// from "".
			assertTrue(r[1], r[1].endsWith("资金余额：" + money(net(CASH, "", r[0]))));
		}
	}

	@Test
	public void r3_monthlyReport() throws Exception {
		Activity byb = open(menu("wangfang"), R.id.swbb, R.id.sw_month);
		List<String[]> rows = month(byb, R.id.yb_search, R.id.yb_lv, 2025, 12, R.id.byb_repcontent, R.id.byb_corpname);
		assertEquals("2025年12月", ((TextView) byb.findViewById(R.id.yb_date)).getText().toString());
		assertEquals(1, rows.size());
		assertTrue(rows.get(0)[0], rows.get(0)[0].startsWith("2025年12月\n"));
		assertTrue(rows.get(0)[0].contains("资金余额：" + money(net(CASH, "", "2025-12")) + "\n"));
		// Tax payable is a credit balance, so its net is negated.
		assertTrue(rows.get(0)[0].endsWith("应交税费余额：" + money(-net("2221", "", "2025-12"))));
		assertEquals("北京示例商贸有限公司", rows.get(0)[1]);
	}

	@Test
	public void r4_balanceSheet() throws Exception {
		Activity a = open(menu("wangfang"), R.id.zc);
		List<String[]> rows = month(a, R.id.zcfz_search, R.id.zcfz_lv, 2025, 12, R.id.projectname, R.id.qmmny, R.id.ncmny);
		assertEquals("2025年12月", ((TextView) a.findViewById(R.id.zcfz_title_ym)).getText().toString());
		// Column 1 is the month-end balance; column 2 is the opening, taken as the previous year's
		// last month.
		assertEquals(money(net(CASH, "", "2025-12")), row(rows, "货币资金")[1]);
		assertEquals(money(net(CASH, "", "2024-12")), row(rows, "货币资金")[2]);
		assertEquals(money(-net("2001", "", "2025-12")), row(rows, "短期借款")[1]);
	}

	@Test
	public void r5_incomeStatement() throws Exception {
		Activity a = open(menu("wangfang"), R.id.lr);
		List<String[]> rows = month(a, R.id.blr_search, R.id.blr_lv, 2025, 12, R.id.projectname, R.id.bqmny, R.id.bnmny);
		// Revenue is credit-side, hence negated: column 1 covers one month, column 2 covers from
		// month 01 to the same month.
		assertEquals(money(-net("6001 6051", "2025-12", "2025-12")), row(rows, "一、营业收入")[1]);
		assertEquals(money(-net("6001 6051", "2025-01", "2025-12")), row(rows, "一、营业收入")[2]);
	}

	@Test
	public void r6_cashFlow() throws Exception {
		Activity a = open(menu("wangfang"), R.id.zjls);
		List<String[]> rows = month(a, R.id.xjly_search, R.id.lv, 2025, 12, R.id.projectname, R.id.bnmny, R.id.bqmny);
		// Column 1 opens at the previous year's end, and column 2 at the previous month's end.
		assertEquals(money(net(CASH, "", "2024-12")), row(rows, "加：期初现金余额")[1]);
		assertEquals(money(net(CASH, "", "2025-11")), row(rows, "加：期初现金余额")[2]);
		assertEquals(money(net(CASH, "", "2025-12")), row(rows, "五、期末现金余额")[2]);
	}

	@Test
	public void r7_ledgerDetailScrollsTogether() throws Exception {
		HListActivity a = (HListActivity) open(menu("wangfang"), R.id.mx, R.id.mxzc);
		assertEquals(a.getString(R.string.mx_zc), ((TextView) a.findViewById(R.id.mx_title)).getText().toString());
		rows(a, R.id.mx_scroll_list, R.id.rq);
		dialog(a, R.id.mx_search, 2025, 3, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A start month after the end month is refused with a toast.
		assertEquals("开始期间不能晚于结束期间", waitToast());
		dialog(a, R.id.mx_search, 2025, 1, 3).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		List<String[]> rows = rows(a, R.id.mx_scroll_list, R.id.km, R.id.zy, R.id.rq, R.id.ye);
		String ye = null;
		for (String[] r : rows) {
			// The month-total row of account 1002 on the month's last day holds the balance to
			// compare.
			if (r[0].equals("1002 银行存款") && r[1].equals("本月合计") && r[2].equals("2025-03-31")) {
				ye = r[3];
			}
		}
		assertEquals(money(net("1002", "", "2025-03")), ye);

		ListView lv = (ListView) a.findViewById(R.id.mx_scroll_list);
		CHScrollView header = (CHScrollView) a.findViewById(R.id.mx_item_scroll_title);
		CHScrollView first = (CHScrollView) lv.getChildAt(0).findViewById(R.id.item_scroll);
		// After a touch on the header, the test expects its horizontal scroll to reach the first
		// row once the looper has run and computeScroll is called.
		header.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		header.scrollTo(150, 0);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		first.computeScroll(); // what the next frame's draw does
		assertEquals(header.getScrollX(), first.getScrollX());
		TextView zy = (TextView) lv.getChildAt(1).findViewById(R.id.zy);
		// Clicking a summary cell shows its full text as a toast.
		zy.performClick();
		assertEquals(zy.getText().toString(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void r8_periodPickersOpenOnTheCurrentYear() {
		Activity menu = menu("wangfang");
		// The year is taken in GMT+8; each picker's value and maximum must equal it, so no later
		// year can be chosen.
		int year = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00")).get(Calendar.YEAR);
		Activity[] screens = { open(menu, R.id.zc), open(menu, R.id.lr), open(menu, R.id.zjls),
				open(menu, R.id.swbb, R.id.sw_month), open(menu, R.id.swbb, R.id.sw_day) };
		int[] search = { R.id.zcfz_search, R.id.blr_search, R.id.xjly_search, R.id.yb_search, R.id.rb_search };
		for (int i = 0; i < screens.length; i++) {
			AlertDialog d = dialog(screens[i], search[i]);
			// The first four screens use the year id and the daily one uses ry_year, the same
			// split that dialog() uses.
			NumberPicker y = (NumberPicker) (i < 4 ? d.findViewById(R.id.year) : d.findViewById(R.id.ry_year));
			assertEquals(year, y.getValue());
			assertEquals(year, y.getMaxValue());
		}
	}

	@Test
	public void r9_taxItemsNotYetAndFinancialAnalysis() {
		Activity menu = menu("wangfang");
		Activity sw = open(menu, R.id.swbb);
		sw.findViewById(R.id.sw_sz).performClick();
		// The tax items button shows a not-yet toast and starts no activity.
		assertEquals("该功能暂未开放，敬请期待", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(sw).getNextStartedActivity());
		Activity cwfx = open(menu, R.id.cwfx);
		// The page is two levels above the back button; its second child is an image that must
		// come from the cwfxb drawable.
		ViewGroup page = (ViewGroup) cwfx.findViewById(R.id.cwfx_back).getParent().getParent();
		assertEquals(R.drawable.cwfxb, shadowOf(((ImageView) page.getChildAt(1)).getDrawable()).getCreatedFromResId());
		cwfx.findViewById(R.id.cwfx_back).performClick();
		assertTrue(cwfx.isFinishing());
	}
}
