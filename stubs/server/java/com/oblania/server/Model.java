/*
 * Stand-in for the accounting service's server: its state (accounts, companies, staff, service orgs,
 * notices, returned-photo messages, feedback, uploads) and the operations of /ynt/userServlet,
 * /ynt/busiServlet and /ynt/uploadServlet. Not the real service.
 */
package com.oblania.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Model {

	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> corps = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> orgs = new LinkedHashMap<String, JSONObject>();
	private final JSONArray notices;
	private final JSONArray msgs;
	final Books books;
	final List<JSONObject> feedback = new ArrayList<JSONObject>();
	final Map<String, String> codes = new HashMap<String, String>();
	private final SecureRandom rnd = new SecureRandom();
	private final File uploads;
	private int seq;

	Model(JSONObject seed, File uploads) throws JSONException {
		this.uploads = uploads;
		index(seed.getJSONArray("users"), "userid", users);
		index(seed.getJSONArray("corps"), "pk_corp", corps);
		index(seed.getJSONArray("svorgs"), "pk_svorg", orgs);
		notices = seed.getJSONArray("notices");
		msgs = seed.getJSONArray("photomsgs");
		books = new Books(seed);
	}

	private static void index(JSONArray a, String key, Map<String, JSONObject> m) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			m.put(a.getJSONObject(i).getString(key), a.getJSONObject(i));
		}
	}

	JSONArray messages() {
		return msgs;
	}

	static JSONObject ok(Object resmsg) throws JSONException {
		return new JSONObject().put("rescode", "0").put("resmsg", resmsg);
	}

	static JSONObject err(String resmsg) throws JSONException {
		return new JSONObject().put("rescode", "1").put("resmsg", resmsg);
	}

	private JSONObject byAccount(String account) {
		for (JSONObject u : users.values()) {
			if (u.optString("account").equals(account)) {
				return u;
			}
		}
		return null;
	}

	private JSONObject caller(JSONObject q) {
		JSONObject u = users.get(q.optString("account_id"));
		return u != null ? u : byAccount(q.optString("account"));
	}

	/** the company the request names (or the caller's own), if the caller may act for it. */
	private JSONObject corpOf(JSONObject q, JSONObject u) {
		String pk = q.optString("pk_corp");
		if (pk.length() == 0) {
			pk = u.optString("pk_corp");
		}
		JSONObject own = corps.get(u.optString("pk_corp"));
		boolean client = own != null && own.optJSONArray("clients") != null && own.optJSONArray("clients").toString().contains("\"" + pk + "\"");
		return pk.equals(u.optString("pk_corp")) || client ? corps.get(pk) : null;
	}

	private static String decode(String b64) {
		try {
			return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private String newCode(String key) {
		String code = String.format(Locale.ROOT, "%04d", rnd.nextInt(10000));
		codes.put(key, code);
		System.out.println("[stub-server] code for " + key + ": " + code);
		return code;
	}

	private boolean checkCode(String key, String code) {
		if (code.length() > 0 && code.equals(codes.get(key))) {
			codes.remove(key);
			return true;
		}
		return false;
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
	}

	private String nextId(String prefix, Map<String, JSONObject> m) {
		int n = m.size() + 1;
		while (m.containsKey(String.format(Locale.ROOT, "%s%04d", prefix, n))) {
			n++;
		}
		return String.format(Locale.ROOT, "%s%04d", prefix, n);
	}

	private JSONArray orgList(JSONObject corp, String... keys) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray pks = corp.optJSONArray("orgs");
		for (int i = 0; pks != null && i < pks.length(); i++) {
			JSONObject o = orgs.get(pks.getString(i));
			JSONObject item = new JSONObject();
			for (String k : keys) {
				item.put(k, o.optString(k));
			}
			out.put(item);
		}
		return out;
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180;
		double a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	synchronized JSONObject user(JSONObject q) throws JSONException {
		String op = q.optString("operate");
		if ("0".equals(op)) {
			if (!q.optString("phone").matches("1\\d{10}")) {
				return err("手机号码格式不正确");
			}
			newCode(q.optString("phone"));
			return ok("验证码已发送");
		}
		if ("1".equals(op)) {
			JSONObject u = byAccount(q.optString("account"));
			if (u == null) {
				return err("用户不存在");
			}
			newCode(u.getString("account"));
			return ok("验证码已发送到您的手机");
		}
		if ("2".equals(op)) {
			return register(q);
		}
		if ("3".equals(op)) {
			JSONObject u = byAccount(q.optString("account"));
			String pw = decode(q.optString("password"));
			if (u == null) {
				return err("用户不存在");
			}
			if (!checkCode(u.getString("account"), q.optString("identify"))) {
				return err("验证码错误");
			}
			if (pw == null || pw.length() == 0) {
				return err("密码不能为空");
			}
			u.put("password", pw);
			return ok("密码重置成功");
		}
		if ("4".equals(op)) {
			return login(q);
		}
		if ("6".equals(op)) {
			return nearby(q);
		}
		if ("8".equals(op)) {
			JSONArray out = new JSONArray();
			for (int i = 0; i < notices.length(); i++) {
				out.put(notices.getJSONObject(i));
			}
			return ok(out);
		}
		if ("61".equals(op)) {
			return saveOrgs(q);
		}
		JSONObject u = caller(q);
		if (u == null) {
			return err("用户不存在").put("bdata", "N").put("baccount", "N").put("corpname", "").put("pk_corp", "");
		}
		if ("31".equals(op)) {
			String old = decode(q.optString("password"));
			String pw = decode(q.optString("newpwd"));
			if (!u.getString("password").equals(old)) {
				return err("原密码错误");
			}
			if (pw == null || pw.length() == 0) {
				return err("新密码不能为空");
			}
			u.put("password", pw);
			return ok("修改成功");
		}
		if ("56".equals(op)) {
			return permission(q, u);
		}
		if ("10".equals(op)) {
			JSONObject own = corps.get(u.optString("pk_corp"));
			if (!"Y".equals(u.optString("isaccorp")) || own == null || own.optJSONArray("clients") == null) {
				return err("您不是代账机构用户");
			}
			JSONArray out = new JSONArray();
			JSONArray cs = own.getJSONArray("clients");
			for (int i = 0; i < cs.length(); i++) {
				out.put(new JSONObject().put("corpid", cs.getString(i)).put("corpnm", corps.get(cs.getString(i)).getString("corpname")));
			}
			return ok(out);
		}
		JSONObject corp = corpOf(q, u);
		if (corp == null) {
			return err("无权访问该公司").put("bdata", "N").put("baccount", "N").put("corpname", "").put("pk_corp", "");
		}
		if ("5".equals(op) || "51".equals(op) || "52".equals(op) || "53".equals(op) || "54".equals(op) || "55".equals(op) || "57".equals(op)) {
			return staff(q, u, corp, op);
		}
		if ("7".equals(op)) {
			JSONObject o = orgs.get(corp.optString("signorg"));
			if (o == null && corp.getJSONArray("orgs").length() > 0) {
				o = orgs.get(corp.getJSONArray("orgs").getString(0));
			}
			if (o == null) {
				return err("您还未选择服务机构");
			}
			JSONObject r = new JSONObject().put("pk_org", o.getString("pk_svorg"));
			for (String k : new String[] { "customintrodu", "customservice", "customsvid", "orgname", "phone", "serviceitem", "tel", "wechat" }) {
				r.put(k, o.optString(k));
			}
			return ok(r);
		}
		if ("9".equals(op)) {
			String type = q.optString("busitype");
			if ("2".equals(type) && q.optString("message").trim().length() == 0) {
				return err("留言内容不能为空");
			}
			if (("0".equals(type) || "1".equals(type)) && q.optString("items").length() == 0) {
				return err("请至少选择一项");
			}
			if (!"0".equals(type) && !"1".equals(type) && !"2".equals(type)) {
				return err("不支持的类型");
			}
			if ("0".equals(type) && "1".equals(corp.optString("isdemo"))) {
				return err("您还未签约");
			}
			JSONObject f = new JSONObject().put("userid", u.getString("userid")).put("pk_corp", corp.getString("pk_corp"))
					.put("busitype", type).put("items", q.optString("items")).put("des", q.optString("des"))
					.put("message", q.optString("message")).put("time", now("yyyy-MM-dd HH:mm:ss"));
			feedback.add(f);
			return ok("提交成功");
		}
		if ("60".equals(op)) {
			if (corp.getJSONArray("orgs").length() == 0) {
				return err("未设置");
			}
			return ok(orgList(corp, "orgname", "pk_svorg", "tel", "orgshortname")).put("corpaddr", corp.optString("corpaddr"))
					.put("longitude", corp.optString("longitude")).put("latitude", corp.optString("latitude"));
		}
		if ("62".equals(op) || "63".equals(op)) {
			JSONObject fail = new JSONObject().put("rescode", "1").put("corpname", corp.getString("corpname")).put("pk_corp", corp.getString("pk_corp"));
			if (!"1".equals(corp.optString("isdemo"))) {
				return fail.put("resmsg", "您已签约");
			}
			JSONArray list = orgList(corp, "pk_svorg", "orgname", "orgaddr", "tel");
			if (list.length() == 0) {
				return fail.put("resmsg", "请先选择服务机构");
			}
			if ("62".equals(op)) {
				return ok(list);
			}
			String pk = q.optString("pk_signcorp");
			if (pk.length() == 0 || !corp.getJSONArray("orgs").toString().contains("\"" + pk + "\"")) {
				return fail.put("resmsg", "请选择您的服务机构");
			}
			corp.put("isdemo", "0").put("signorg", pk);
			return ok("签约成功").put("corpname", corp.getString("corpname")).put("pk_corp", corp.getString("pk_corp"));
		}
		return err("不支持的操作");
	}

	private JSONObject register(JSONObject q) throws JSONException {
		String account = q.optString("account").trim();
		String pw = decode(q.optString("password"));
		String phone = q.optString("phone");
		String corpname = q.optString("corpname").trim();
		if (!checkCode(phone, q.optString("identify"))) {
			return err("验证码错误");
		}
		if (account.length() == 0 || pw == null || pw.length() == 0) {
			return err("账号和密码不能为空");
		}
		if (byAccount(account) != null) {
			return err("账号已存在");
		}
		if (corpname.length() == 0) {
			return err("公司名称不能为空");
		}
		JSONObject corp = null;
		for (JSONObject c : corps.values()) {
			if (c.getString("corpname").equals(corpname)) {
				corp = c;
			}
		}
		boolean exists = corp != null;
		if (!exists) {
			corp = new JSONObject().put("pk_corp", nextId("C", corps)).put("corpname", corpname).put("corpaddr", "")
					.put("longitude", "").put("latitude", "").put("isdemo", "1").put("orgs", new JSONArray());
			corps.put(corp.getString("pk_corp"), corp);
		}
		JSONObject u = new JSONObject().put("userid", nextId("U", users)).put("account", account).put("password", pw)
				.put("phone", phone).put("username", account).put("pk_corp", corp.getString("pk_corp"))
				.put("usergrade", exists ? "0" : "1").put("userstate", exists ? "1" : "2")
				.put("bdata", exists ? "N" : "Y").put("baccount", exists ? "N" : "Y").put("isaccorp", "N")
				.put("regdate", now("yyyy-MM-dd"));
		users.put(u.getString("userid"), u);
		return ok(exists ? "注册成功，请等待管理员审核" : "注册成功").put("exitcorp", exists ? "0" : "1");
	}

	private JSONObject login(JSONObject q) throws JSONException {
		JSONObject u = byAccount(q.optString("account"));
		if (u == null) {
			return err("用户不存在");
		}
		if (!u.getString("password").equals(decode(q.optString("password")))) {
			return err("密码错误");
		}
		if ("3".equals(u.optString("userstate"))) {
			return err("该账号已停用");
		}
		JSONObject corp = corps.get(u.getString("pk_corp"));
		String token = "tk-" + Long.toHexString(rnd.nextLong() & Long.MAX_VALUE);
		u.put("token", token);
		return ok("登录成功").put("account_id", u.getString("userid")).put("account", u.getString("account"))
				.put("token", token).put("pk_corp", corp.getString("pk_corp")).put("corpname", corp.getString("corpname"))
				.put("corpaddr", corp.optString("corpaddr")).put("usergrade", u.getString("usergrade"))
				.put("isdemo", corp.optString("isdemo")).put("isaccorp", u.optString("isaccorp", "N"));
	}

	private JSONObject nearby(JSONObject q) throws JSONException {
		double lat, lng;
		try {
			lat = Double.parseDouble(q.optString("latitude"));
			lng = Double.parseDouble(q.optString("longitude"));
		} catch (NumberFormatException e) {
			JSONObject u = caller(q);
			JSONObject corp = u == null ? null : corps.get(u.optString("pk_corp"));
			if (corp == null || corp.optString("latitude").length() == 0) {
				return err("请先定位公司地址");
			}
			lat = corp.getDouble("latitude");
			lng = corp.getDouble("longitude");
		}
		List<Object[]> near = new ArrayList<Object[]>();
		for (JSONObject o : orgs.values()) {
			double d = distance(lat, lng, o.getDouble("latitude"), o.getDouble("longitude"));
			if (d <= 50) {
				near.add(new Object[] { d, o });
			}
		}
		near.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		JSONArray out = new JSONArray();
		for (Object[] n : near) {
			JSONObject o = (JSONObject) n[1];
			JSONObject item = new JSONObject().put("distance", String.format(Locale.ROOT, "%.1f", (Double) n[0]));
			for (String k : new String[] { "orgaddr", "orgname", "tel", "pk_svorg", "pk_acccorp", "memo", "orgshortname" }) {
				item.put(k, o.optString(k));
			}
			out.put(item);
		}
		return ok(out);
	}

	private JSONObject saveOrgs(JSONObject q) throws JSONException {
		JSONObject u = byAccount(q.optString("account"));
		JSONObject corp = u == null ? null : corps.get(u.getString("pk_corp"));
		if (corp == null) {
			return err("公司不存在");
		}
		JSONArray items;
		try {
			items = new JSONArray(q.optString("items"));
		} catch (JSONException e) {
			return err("请选择服务机构");
		}
		if (items.length() < 1 || items.length() > 2) {
			return err("请选择一到两个服务机构");
		}
		JSONArray pks = new JSONArray();
		String firm = null;
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = orgs.get(items.getJSONObject(i).optString("pk_svorg"));
			if (o == null) {
				return err("服务机构不存在");
			}
			if (o.getString("pk_acccorp").equals(firm)) {
				return err("不能选择同一公司的两个服务机构");
			}
			firm = o.getString("pk_acccorp");
			pks.put(o.getString("pk_svorg"));
		}
		corp.put("orgs", pks);
		for (String k : new String[] { "corpaddr", "longitude", "latitude" }) {
			if (q.optString(k).length() > 0) {
				corp.put(k, q.optString(k));
			}
		}
		return ok("保存成功");
	}

	private JSONObject permission(JSONObject q, JSONObject u) throws JSONException {
		boolean all = "1".equals(u.optString("usergrade")) || "Y".equals(u.optString("isaccorp"));
		boolean active = "2".equals(u.optString("userstate"));
		String bdata = all || active && "Y".equals(u.optString("bdata")) ? "Y" : "N";
		String baccount = all || active && "Y".equals(u.optString("baccount")) ? "Y" : "N";
		boolean report = "1".equals(q.optString("type"));
		String msg;
		if ("Y".equals(report ? baccount : bdata)) {
			msg = "有权限";
		} else if (!active) {
			msg = "您的账号正在审核中，暂无权限";
		} else {
			msg = report ? "您没有查看报表的权限" : "您没有上传票据的权限";
		}
		return ok(msg).put("bdata", bdata).put("baccount", baccount);
	}

	private JSONObject staff(JSONObject q, JSONObject u, JSONObject corp, String op) throws JSONException {
		if (!"1".equals(u.optString("usergrade")) || !u.getString("pk_corp").equals(corp.getString("pk_corp"))) {
			return err("无权限").put("bdata", "N").put("baccount", "N");
		}
		if ("5".equals(op)) {
			JSONArray out = new JSONArray();
			for (JSONObject s : users.values()) {
				if (s.getString("pk_corp").equals(corp.getString("pk_corp")) && !"1".equals(s.optString("usergrade"))) {
					out.put(new JSONObject().put("regdate", s.optString("regdate")).put("username", s.optString("username"))
							.put("userstate", s.getString("userstate")).put("usercode", s.getString("account"))
							.put("userid", s.getString("userid")));
				}
			}
			return out.length() == 0 ? ok("暂无人员") : ok(out);
		}
		JSONObject s = users.get(q.optString("userid"));
		if (s == null || !s.getString("pk_corp").equals(corp.getString("pk_corp")) || "1".equals(s.optString("usergrade"))) {
			return err("人员不存在").put("bdata", "N").put("baccount", "N");
		}
		String state = s.getString("userstate");
		String need = "51".equals(op) || "54".equals(op) ? "1" : "57".equals(op) ? "3" : "2";
		if (!need.equals(state)) {
			return err("人员状态不符").put("bdata", "N").put("baccount", "N");
		}
		if ("51".equals(op) || "57".equals(op)) {
			s.put("userstate", "2");
		} else if ("53".equals(op)) {
			s.put("userstate", "3");
		} else if ("54".equals(op)) {
			users.remove(s.getString("userid"));
		} else if ("55".equals(op)) {
			s.put("bdata", "Y".equals(q.optString("bdata")) ? "Y" : "N");
			s.put("baccount", "Y".equals(q.optString("baccount")) ? "Y" : "N");
			return ok("设置成功");
		}
		return ok("操作成功").put("bdata", s.optString("bdata", "N")).put("baccount", s.optString("baccount", "N"));
	}

	synchronized JSONObject busi(JSONObject q) throws JSONException {
		JSONObject u = caller(q);
		JSONObject corp = u == null ? null : corpOf(q, u);
		if (corp == null) {
			return err(u == null ? "用户不存在" : "无权访问该公司");
		}
		String op = q.optString("operate");
		if ("6".equals(op)) {
			JSONArray out = new JSONArray();
			for (int i = 0; i < msgs.length(); i++) {
				JSONObject m = msgs.getJSONObject(i);
				if (m.getString("pk_corp").equals(corp.getString("pk_corp"))) {
					JSONObject item = new JSONObject();
					for (String k : new String[] { "key", "message", "dealtime", "bread", "settle" }) {
						item.put(k, m.optString(k));
					}
					out.put(item.put("badImagePaths", m.getJSONArray("badImagePaths")));
				}
			}
			return ok(out);
		}
		if ("5".equals(op)) {
			String keys = q.has("imagemsgkeys") ? q.optString("imagemsgkeys") : q.optString("imageMsgkeys");
			int n = 0;
			for (String key : keys.split(",")) {
				for (int i = 0; i < msgs.length(); i++) {
					JSONObject m = msgs.getJSONObject(i);
					if (m.getString("key").equals(key.trim()) && m.getString("pk_corp").equals(corp.getString("pk_corp"))) {
						m.put("bread", "Y");
						n++;
					}
				}
			}
			return n == 0 ? err("消息不存在") : ok("操作成功");
		}
		return err("不支持的操作");
	}

	synchronized JSONObject report(JSONObject q) throws JSONException {
		JSONObject u = caller(q);
		JSONObject corp = u == null ? null : corpOf(q, u);
		if (corp == null) {
			return err(u == null ? "用户不存在" : "无权访问该公司");
		}
		if (!"2".equals(u.optString("userstate")) || !"1".equals(u.optString("usergrade")) && !"Y".equals(u.optString("isaccorp")) && !"Y".equals(u.optString("baccount"))) {
			return err("您没有查看报表的权限");
		}
		return books.report(corp.getString("pk_corp"), q);
	}

	/** stores one upload in a folder of its own: the zip as sent and its images unpacked. */
	synchronized JSONObject upload(Map<String, String> f, String fileName, byte[] zip) throws JSONException, IOException {
		JSONObject u = caller(new JSONObject(f));
		JSONObject corp = u == null ? null : corpOf(new JSONObject(f), u);
		if (corp == null) {
			return err(u == null ? "用户不存在" : "无权访问该公司");
		}
		if (zip == null) {
			return err("没有收到文件");
		}
		File dir = new File(uploads, String.format(Locale.ROOT, "%04d-%s", ++seq, corp.getString("pk_corp")));
		dir.mkdirs();
		String zipName = new File(fileName.length() == 0 ? "upload.zip" : fileName.replace('\\', '/')).getName();
		write(new File(dir, zipName), zip);
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				String name = new File(e.getName().replace('\\', '/')).getName();
				if (!e.isDirectory() && name.length() > 0 && !name.equals(zipName)) {
					write(new File(dir, name), in.readAllBytes());
				}
			}
		} catch (IOException e) {
			return err("文件格式错误");
		}
		JSONObject meta = new JSONObject(f);
		meta.put("file", zipName).put("time", now("yyyy-MM-dd HH:mm:ss"));
		write(new File(dir, "upload.json"), meta.toString().getBytes(StandardCharsets.UTF_8));
		return ok("上传成功");
	}

	private static void write(File f, byte[] b) throws IOException {
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(b);
		}
	}
}

