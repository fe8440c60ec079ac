/*
 * Stand-in for the accounting service's server: the books (vouchers posted to accounts)
 * and the reports of /ynt/reportServlet computed from them. Not the real service.
 */
package com.oblania.server;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Books {

	static final class Line {
		String corp, zy, km, cf;
		LocalDate date;
		int voucher;
		long dr, cr;
	}

	private static final List<String> CASH = Arrays.asList("1001", "1002", "1012");
	private static final List<String> INCOME = Arrays.asList("6001", "6051", "6101", "6111", "6301");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.SMART);

	private final Map<String, String[]> kms = new TreeMap<String, String[]>();
	private final List<String[]> cfitems = new ArrayList<String[]>();
	private final List<Line> lines = new ArrayList<Line>();

	Books(JSONObject seed) throws JSONException {
		JSONArray a = seed.getJSONArray("kms");
		for (int i = 0; i < a.length(); i++) {
			JSONArray k = a.getJSONArray(i);
			kms.put(k.getString(0), new String[] { k.getString(1), k.getString(2) });
		}
		a = seed.getJSONArray("cfitems");
		for (int i = 0; i < a.length(); i++) {
			JSONArray k = a.getJSONArray(i);
			cfitems.add(new String[] { k.getString(0), k.getString(1), k.getString(2) });
		}
		a = seed.getJSONArray("vouchers");
		for (int i = 0; i < a.length(); i++) {
			JSONObject v = a.getJSONObject(i);
			JSONArray ls = v.getJSONArray("lines");
			for (int j = 0; j < ls.length(); j++) {
				JSONArray l = ls.getJSONArray(j);
				Line line = new Line();
				line.corp = v.getString("corp");
				line.date = LocalDate.parse(v.getString("date"));
				line.zy = v.getString("zy");
				line.voucher = i;
				line.km = l.getString(0);
				line.dr = cents(l.get(1));
				line.cr = cents(l.get(2));
				line.cf = l.length() > 3 ? l.getString(3) : "";
				lines.add(line);
			}
		}
		lines.sort((x, y) -> x.date.compareTo(y.date));
	}

	private static long cents(Object n) {
		return new BigDecimal(String.valueOf(n)).movePointRight(2).longValue();
	}

	static String money(long c) {
		return new DecimalFormat("#,##0.00").format(BigDecimal.valueOf(c, 2));
	}

	private String kmsx(String km) {
		String[] k = kms.get(km);
		return k == null ? "" : k[1];
	}

	/** debit minus credit of the lines of corp on accounts matching p, dated from..to (inclusive). */
	private long net(String corp, Predicate<String> p, LocalDate from, LocalDate to) {
		long s = 0;
		for (Line l : lines) {
			if (l.corp.equals(corp) && p.test(l.km) && !l.date.isAfter(to) && (from == null || !l.date.isBefore(from))) {
				s += l.dr - l.cr;
			}
		}
		return s;
	}

	/** balance (debit minus credit) at the end of day; profit and loss accounts restart each year. */
	private long bal(String corp, Predicate<String> p, LocalDate day) {
		Predicate<String> pl = km -> "5".equals(kmsx(km));
		return net(corp, p.and(pl.negate()), null, day) + net(corp, p.and(pl), day.withDayOfYear(1), day);
	}

	private Predicate<String> codes(String... cs) {
		List<String> l = Arrays.asList(cs);
		return km -> l.contains(km);
	}

	private Predicate<String> cls(String c) {
		return km -> c.equals(kmsx(km));
	}

	private static JSONObject row(String... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		return o;
	}

	JSONArray balanceSheet(String corp, YearMonth ym) throws JSONException {
		JSONArray out = new JSONArray();
		out.put(row("projectname", "资产", "qmmny", "", "ncmny", ""));
		long[][] v = new long[2][];
		LocalDate[] days = { ym.atEndOfMonth(), ym.atDay(1).withDayOfYear(1).minusDays(1) };
		for (int i = 0; i < 2; i++) {
			LocalDate d = days[i];
			long c2 = bal(corp, cls("2"), d);
			long cash = bal(corp, codes(CASH.toArray(new String[0])), d);
			long ar = bal(corp, codes("1122"), d);
			long oar = bal(corp, codes("1221"), d);
			long inv = bal(corp, codes("1403", "1405").or(cls("4")), d);
			long cur = cash + Math.max(c2, 0) + ar + oar + inv;
			long fa = bal(corp, codes("1601"), d);
			long dep = -bal(corp, codes("1602"), d);
			long st = -bal(corp, codes("2001"), d);
			long ap = -bal(corp, codes("2202"), d);
			long sal = -bal(corp, codes("2211"), d);
			long tax = -bal(corp, codes("2221"), d);
			long liab = st + Math.max(-c2, 0) + ap + sal + tax;
			long cap = -bal(corp, codes("4001"), d);
			long undist = -net(corp, codes("4103", "4104").or(cls("5")), null, d);
			v[i] = new long[] { cash, Math.max(c2, 0), ar, oar, inv, cur, fa, dep, fa - dep, fa - dep, cur + fa - dep,
					st, Math.max(-c2, 0), ap, sal, tax, liab, liab, cap, undist, cap + undist, liab + cap + undist };
		}
		String[] names = { "货币资金", "衍生金融资产", "应收账款", "其他应收款", "存货", "流动资产合计", "固定资产原价", "减：累计折旧",
				"固定资产账面价值", "非流动资产合计", "资产总计", "短期借款", "衍生金融负债", "应付账款", "应付职工薪酬", "应交税费",
				"流动负债合计", "负债合计", "实收资本", "未分配利润", "所有者权益合计", "负债和所有者权益总计" };
		for (int i = 0; i < names.length; i++) {
			if (i == 11) {
				out.put(row("projectname", "负债和所有者权益", "qmmny", "", "ncmny", ""));
			}
			out.put(row("projectname", names[i], "qmmny", money(v[0][i]), "ncmny", money(v[1][i])));
		}
		return out;
	}

	private long[] income(String corp, LocalDate from, LocalDate to) {
		long rev = -net(corp, codes("6001", "6051"), from, to);
		long cost = net(corp, codes("6401", "6402"), from, to);
		long tax = net(corp, codes("6403"), from, to);
		long sell = net(corp, codes("6601"), from, to);
		long adm = net(corp, codes("6602"), from, to);
		long fin = net(corp, codes("6603"), from, to);
		long inv = -net(corp, codes("6101", "6111"), from, to);
		long op = rev - cost - tax - sell - adm - fin + inv;
		long oin = -net(corp, codes("6301"), from, to);
		long oout = net(corp, codes("6711"), from, to);
		long total = op + oin - oout;
		long itax = net(corp, codes("6801"), from, to);
		return new long[] { rev, cost, tax, sell, adm, fin, inv, op, oin, oout, total, itax, total - itax };
	}

	JSONArray incomeStatement(String corp, YearMonth ym) throws JSONException {
		String[] names = { "一、营业收入", "减：营业成本", "税金及附加", "销售费用", "管理费用", "财务费用", "加：投资收益",
				"二、营业利润", "加：营业外收入", "减：营业外支出", "三、利润总额", "减：所得税费用", "四、净利润" };
		long[] m = income(corp, ym.atDay(1), ym.atEndOfMonth());
		long[] y = income(corp, ym.atDay(1).withDayOfYear(1), ym.atEndOfMonth());
		JSONArray out = new JSONArray();
		for (int i = 0; i < names.length; i++) {
			out.put(row("projectname", names[i], "bqmny", money(m[i]), "bnmny", money(y[i])));
		}
		return out;
	}

	private List<String[]> cashFlow(String corp, LocalDate from, LocalDate to) {
		List<String[]> rows = new ArrayList<String[]>();
		String[] heads = { "一、经营活动产生的现金流量", "二、投资活动产生的现金流量", "三、筹资活动产生的现金流量" };
		String[] nets = { "经营活动产生的现金流量净额", "投资活动产生的现金流量净额", "筹资活动产生的现金流量净额" };
		long all = 0;
		for (int s = 0; s < 3; s++) {
			rows.add(new String[] { heads[s], "" });
			long sum = 0;
			for (String[] it : cfitems) {
				if (!it[0].startsWith(String.valueOf(s + 1))) {
					continue;
				}
				long v = 0;
				for (Line l : lines) {
					if (l.corp.equals(corp) && CASH.contains(l.km) && it[0].equals(l.cf) && !l.date.isBefore(from) && !l.date.isAfter(to)) {
						v += l.dr - l.cr;
					}
				}
				sum += v;
				rows.add(new String[] { it[1], money("in".equals(it[2]) ? v : -v) });
			}
			rows.add(new String[] { nets[s], money(sum) });
			all += sum;
		}
		Predicate<String> cash = codes(CASH.toArray(new String[0]));
		rows.add(new String[] { "四、现金净增加额", money(all) });
		rows.add(new String[] { "加：期初现金余额", money(bal(corp, cash, from.minusDays(1))) });
		rows.add(new String[] { "五、期末现金余额", money(bal(corp, cash, to)) });
		return rows;
	}

	JSONArray cashFlow(String corp, YearMonth ym) throws JSONException {
		List<String[]> m = cashFlow(corp, ym.atDay(1), ym.atEndOfMonth());
		List<String[]> y = cashFlow(corp, ym.atDay(1).withDayOfYear(1), ym.atEndOfMonth());
		JSONArray out = new JSONArray();
		for (int i = 0; i < m.size(); i++) {
			out.put(row("projectname", m.get(i)[0], "bnmny", y.get(i)[1], "bqmny", m.get(i)[1]));
		}
		return out;
	}

	private static String fx(long b) {
		return b > 0 ? "借" : b < 0 ? "贷" : "平";
	}

	/** ledger detail of the accounts of one class from the first month to the last, with running balances. */
	JSONArray detail(String corp, String kmsx, YearMonth begin, YearMonth end) throws JSONException {
		JSONArray out = new JSONArray();
		for (Map.Entry<String, String[]> k : kms.entrySet()) {
			if (!kmsx.equals(k.getValue()[1])) {
				continue;
			}
			String km = k.getKey();
			String kmName = km + " " + k.getValue()[0];
			Predicate<String> p = codes(km);
			long b = bal(corp, p, begin.atDay(1).minusDays(1));
			if (begin.getMonthValue() == 1 && "5".equals(kmsx)) {
				b = 0;
			}
			if (b == 0 && net(corp, p, begin.atDay(1), end.atEndOfMonth()) == 0 && !posted(corp, km, begin, end)) {
				continue;
			}
			out.put(row("rq", begin.atDay(1).toString(), "km", kmName, "zy", "期初余额", "jfmny", "", "dfmny", "", "fx", fx(b), "ye", money(Math.abs(b))));
			for (YearMonth m = begin; !m.isAfter(end); m = m.plusMonths(1)) {
				if (m.getMonthValue() == 1 && "5".equals(kmsx)) {
					b = 0;
				}
				long dr = 0, cr = 0;
				for (Line l : lines) {
					if (l.corp.equals(corp) && l.km.equals(km) && YearMonth.from(l.date).equals(m)) {
						b += l.dr - l.cr;
						dr += l.dr;
						cr += l.cr;
						out.put(row("rq", l.date.toString(), "km", kmName, "zy", l.zy, "jfmny", l.dr == 0 ? "" : money(l.dr),
								"dfmny", l.cr == 0 ? "" : money(l.cr), "fx", fx(b), "ye", money(Math.abs(b))));
					}
				}
				String last = m.atEndOfMonth().toString();
				out.put(row("rq", last, "km", kmName, "zy", "本月合计", "jfmny", money(dr), "dfmny", money(cr), "fx", fx(b), "ye", money(Math.abs(b))));
				long ydr = 0, ycr = 0;
				for (Line l : lines) {
					if (l.corp.equals(corp) && l.km.equals(km) && l.date.getYear() == m.getYear() && !YearMonth.from(l.date).isAfter(m)) {
						ydr += l.dr;
						ycr += l.cr;
					}
				}
				out.put(row("rq", last, "km", kmName, "zy", "本年累计", "jfmny", money(ydr), "dfmny", money(ycr), "fx", fx(b), "ye", money(Math.abs(b))));
			}
		}
		return out;
	}

	private boolean posted(String corp, String km, YearMonth begin, YearMonth end) {
		for (Line l : lines) {
			YearMonth m = YearMonth.from(l.date);
			if (l.corp.equals(corp) && l.km.equals(km) && !m.isBefore(begin) && !m.isAfter(end)) {
				return true;
			}
		}
		return false;
	}

	/** the vouchers of corp dated from..to, each as its list of lines. */
	private Map<Integer, List<Line>> vouchers(String corp, LocalDate from, LocalDate to) {
		Map<Integer, List<Line>> m = new LinkedHashMap<Integer, List<Line>>();
		for (Line l : lines) {
			if (l.corp.equals(corp) && !l.date.isBefore(from) && !l.date.isAfter(to)) {
				if (!m.containsKey(l.voucher)) {
					m.put(l.voucher, new ArrayList<Line>());
				}
				m.get(l.voucher).add(l);
			}
		}
		return m;
	}

	/** a summary of the vouchers dated from..to: count, income, costs, cash in and out, cash at the end. */
	private String summary(String corp, LocalDate from, LocalDate to, boolean list) {
		Map<Integer, List<Line>> vs = vouchers(corp, from, to);
		StringBuilder sb = new StringBuilder();
		long in = -net(corp, codes(INCOME.toArray(new String[0])), from, to);
		long costs = net(corp, cls("5").and(codes(INCOME.toArray(new String[0])).negate()), from, to);
		long cin = 0, cout = 0;
		for (Line l : lines) {
			if (l.corp.equals(corp) && CASH.contains(l.km) && !l.cf.isEmpty() && !l.date.isBefore(from) && !l.date.isAfter(to)) {
				cin += l.dr;
				cout += l.cr;
			}
		}
		sb.append("凭证：").append(vs.size()).append("张\n");
		if (list) {
			for (List<Line> v : vs.values()) {
				long amt = 0;
				for (Line l : v) {
					amt += l.dr;
				}
				sb.append("  ").append(v.get(0).zy).append("  ").append(money(amt)).append('\n');
			}
		}
		sb.append("收入：").append(money(in)).append('\n');
		sb.append("成本费用：").append(money(costs)).append('\n');
		sb.append("利润：").append(money(in - costs)).append('\n');
		sb.append("资金收入：").append(money(cin)).append('\n');
		sb.append("资金支出：").append(money(cout)).append('\n');
		sb.append("资金余额：").append(money(bal(corp, codes(CASH.toArray(new String[0])), to)));
		return sb.toString();
	}

	JSONObject report(String corp, JSONObject q) throws JSONException {
		String op = q.optString("operate");
		try {
			if ("0".equals(op)) {
				LocalDate s = LocalDate.parse(q.optString("startdate"), DAY);
				LocalDate e = LocalDate.parse(q.optString("enddate"), DAY);
				if (e.isBefore(s)) {
					return Model.err("期末日期必须大于等于期初");
				}
				JSONArray out = new JSONArray();
				for (LocalDate d = s; !d.isAfter(e); d = d.plusDays(1)) {
					if (!vouchers(corp, d, d).isEmpty()) {
						out.put(row("prevue", d.toString(), "repcontent", summary(corp, d, d, true)));
					}
				}
				return out.length() == 0 ? Model.ok("所选日期内没有凭证") : Model.ok(out);
			}
			if ("6".equals(op) || "7".equals(op) || "8".equals(op) || "9".equals(op)) {
				YearMonth b = YearMonth.parse(q.optString("beginperiod"));
				YearMonth e = YearMonth.parse(q.optString("endperiod"));
				if (e.isBefore(b)) {
					return Model.err("开始期间不能晚于结束期间");
				}
				String kmsx = new String[] { "0", "1", "3", "5" }[Integer.parseInt(op) - 6];
				return Model.ok(detail(corp, kmsx, b, e));
			}
			YearMonth ym = YearMonth.parse(q.optString("period"));
			if ("1".equals(op)) {
				String text = summary(corp, ym.atDay(1), ym.atEndOfMonth(), false) + "\n本年累计利润："
						+ money(income(corp, ym.atDay(1).withDayOfYear(1), ym.atEndOfMonth())[12])
						+ "\n应交税费余额：" + money(-bal(corp, codes("2221"), ym.atEndOfMonth()));
				return Model.ok(new JSONArray().put(row("prevue", ym.toString(), "repcontent", text)));
			}
			if ("2".equals(op)) {
				return Model.ok(balanceSheet(corp, ym));
			}
			if ("3".equals(op)) {
				return Model.ok(incomeStatement(corp, ym));
			}
			if ("4".equals(op)) {
				return Model.ok(cashFlow(corp, ym));
			}
			return Model.err("不支持的操作");
		} catch (RuntimeException e) {
			return Model.err("期间格式错误");
		}
	}
}
