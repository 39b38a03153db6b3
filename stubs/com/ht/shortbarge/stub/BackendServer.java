/*
 * Stand-in for the app's backend, a server that can't be had: every Config url (the *.do calls, the three
 * html pages, the APK and the uploaded pictures) answered by a small working replacement on the JDK's
 * com.sun.net.httpserver. Its store is seeded from a JSON data file (stubs/backend-data.json) and kept in
 * memory; uploads go to a folder. The SMS gateway behind sendPhoneCode.do is not rebuilt: each code is
 * written to this log and kept for the next register or reset.
 * Run: java -cp target/classes com.ht.shortbarge.stub.BackendServer 8080 stubs/backend-data.json /tmp/uploads
 */
package com.ht.shortbarge.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {
	/** The backend last started by start() in this class loader. */
	public static BackendServer instance;
	private static final int PAGE_SIZE = 10;
	private final File dataFile, uploads;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();
	private Map<String, Object> store;

	public BackendServer(File dataFile, File uploads) throws IOException {
		this.dataFile = dataFile;
		this.uploads = uploads;
		load();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.err.println("usage: BackendServer <port> <data file> <uploads folder>");
			System.exit(2);
		}
		System.out.println("[backend] listening on 127.0.0.1:" + start(Integer.parseInt(args[0]), args[1], args[2]));
	}

	/** Starts a backend on 127.0.0.1 (port 0 takes a free port), keeps it in instance and returns its port. */
	public static int start(int port, String dataFile, String uploadsDir) throws IOException {
		BackendServer s = new BackendServer(new File(dataFile), new File(uploadsDir));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", s);
		http.start();
		instance = s;
		return http.getAddress().getPort();
	}

	/** Reloads the data file and empties the uploads folder: a fresh store. */
	public synchronized void reset() throws IOException {
		load();
		clear(uploads);
	}

	/** The last SMS code sent to phone, or null. */
	public synchronized String code(String phone) {
		return codes.get(phone);
	}

	/** The live store (drivers, orders, tasks, tixian, pingjia, huozhupingjia, freetime, leave, exception, fankui). */
	public Map<String, Object> store() {
		return store;
	}

	@SuppressWarnings("unchecked")
	private synchronized void load() throws IOException {
		store = (Map<String, Object>) new Json(new String(readAll(new FileInputStream(dataFile)), "UTF-8")).value();
		codes.clear();
		// a data file time "today+N HH:mm" (or "today-N ...") becomes that day counted from now
		for (Object l : store.values()) {
			for (Object row : l instanceof List ? (List<Object>) l : new ArrayList<Object>()) {
				for (Map.Entry<String, Object> e : map(row).entrySet()) {
					String v = s(e.getValue());
					int sp = v.indexOf(' ') < 0 ? v.length() : v.indexOf(' ');
					if (v.matches("today([+-]\\d+)?( .*)?")) {
						Calendar c = Calendar.getInstance();
						c.add(Calendar.DATE, sp > 5 ? Integer.parseInt(v.substring(5, sp)) : 0);
						e.setValue(day(c.getTime()) + v.substring(sp));
					}
				}
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			if (!path.startsWith("/service/")) {
				send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				return;
			}
			path = URLDecoder.decode(path.substring(9), "UTF-8");
			if (!path.endsWith(".do")) {
				serveFile(ex, path);
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				multipart(body, type, p, files);
			} else {
				form(new String(body, "UTF-8"), p);
			}
			Object reply;
			synchronized (this) {
				reply = call(path, p, files);
			}
			send(ex, reply == null ? 404 : 200, "application/json;charset=utf-8",
					Json.write(reply == null ? fail("unknown call " + path) : reply).getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		Map<String, Object> pages = map(store.get("pages"));
		if (pages.containsKey(path)) {
			send(ex, 200, "text/html;charset=utf-8", s(pages.get(path)).getBytes("UTF-8"));
			return;
		}
		File f = path.startsWith("apk/") ? new File(dataFile.getAbsoluteFile().getParentFile(), path.substring(4))
				: new File(uploads, path);
		if (path.contains("..") || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		send(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive"
				: path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", readAll(new FileInputStream(f)));
	}

	/** Answers one *.do call from the store; null for an unknown path. */
	private Object call(String path, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		String now = time(new Date());
		List<Map<String, Object>> drivers = list("drivers");
		// calls open to all: login, register, the code sends, the reset by code, the dictionaries, the version
		if (path.equals("appdriver/login.do")) {
			Map<String, Object> d = find(drivers, "phone", p.get("loginname"));
			if (d == null || !s(d.get("password")).equals(p.get("password"))) {
				return fail("手机号或密码错误");
			}
			return m("result", true, "id", d.get("id"), "username", s(d.get("username")), "status", d.get("status"),
					"cartype", s(d.get("cartype")), "phone", s(d.get("phone")), "tixianbank", s(d.get("tixianbank")),
					"tixiancardno", s(d.get("tixiancardno")));
		}
		if (path.equals("appcommon/sendPhoneCode.do")) {
			String phone = s(p.get("phone"));
			boolean reset = "reset".equals(p.get("type"));
			if (!phone.matches("1\\d{10}")) {
				return fail("手机号码格式不对");
			}
			if (reset && find(drivers, "phone", phone) == null) {
				return fail("该手机号未注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("[backend] SMS code for " + phone + (reset ? " (reset)" : "") + ": " + code);
			return ok();
		}
		if (path.equals("appdriver/register.do")) {
			String phone = s(p.get("phone")), pass = s(p.get("password"));
			if (!phone.matches("1\\d{10}") || pass.isEmpty()) {
				return fail("请填写手机号码和密码");
			}
			if (find(drivers, "phone", phone) != null) {
				return fail("该手机号已注册");
			}
			if (codes.get(phone) == null || !codes.get(phone).equals(p.get("code"))) {
				return fail("验证码错误");
			}
			codes.remove(phone);
			drivers.add(m("id", nextId(drivers), "phone", phone, "password", pass, "username", s(p.get("username")),
					"status", 1, "cartype", "", "carno", "", "sfzno", "", "region", "", "tixianbank", "",
					"tixiancardno", "", "regtime", now));
			return ok();
		}
		if (path.equals("appcommon/resetPasswordByPhoneCode.do")) {
			String phone = s(p.get("phone"));
			Map<String, Object> d = find(drivers, "phone", phone);
			if (d == null) {
				return fail("该手机号未注册");
			}
			if (codes.get(phone) == null || !codes.get(phone).equals(p.get("code"))) {
				return fail("验证码错误");
			}
			if (s(p.get("password")).isEmpty()) {
				return fail("请输入密码");
			}
			codes.remove(phone);
			d.put("password", p.get("password"));
			return ok();
		}
		if (path.equals("appcommon/getDictionarySelect.do")) {
			return dict(p.get("classname") + "." + p.get("attribute"));
		}
		if (path.equals("appdriver/getVersion.do")) {
			return m("result", true, "version", s(store.get("version")));
		}
		// every other call names the driver by loginname + MD5(password)
		Map<String, Object> d = find(drivers, "phone", p.get("loginname"));
		if (d != null && !md5(s(d.get("password"))).equalsIgnoreCase(s(p.get("password")))) {
			d = null;
		}
		if (d == null && path.equals("appcommon/pushZuobiao.do")) {
			d = find(drivers, "id", p.get("driverid"));
			d = d != null && s(d.get("phone")).equals(p.get("phone")) ? d : null;
		}
		if (d == null) {
			return fail("用户名或密码错误,请重新登录");
		}
		Object id = d.get("id");
		List<Map<String, Object>> tasks = list("tasks");
		if (path.equals("appcommon/pushZuobiao.do")) {
			d.put("geox", s(p.get("geox")));
			d.put("geoy", s(p.get("geoy")));
			d.put("zuobiaotime", now);
			return ok();
		}
		if (path.equals("appcommon/resetPassword.do")) {
			if (s(p.get("newpassword")).isEmpty()) {
				return fail("请输入新的密码");
			}
			d.put("password", p.get("newpassword"));
			return ok();
		}
		if (path.equals("appdriver/getNoDriverOrders.do")) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : list("orders")) {
				if (open(o)) {
					rows.add(orderRow(o));
				}
			}
			return page(sort(rows, "fahuotime", false), p);
		}
		if (path.equals("appdriver/matchOrder.do")) {
			Map<String, Object> o = find(list("orders"), "id", p.get("id"));
			if (o == null || !open(o)) {
				return fail("订单不存在或已开始配送");
			}
			if (num(d.get("status")) != 2) {
				return fail("您的资料正在审核中,审核通过后才能抢单");
			}
			if (!s(d.get("cartype")).equals(s(o.get("cartype")))) {
				return fail("车型不一致不能抢单");
			}
			if (task(id, o.get("id")) != null) {
				return fail("您已抢过该订单");
			}
			if (num(orderRow(o).get("driverenough")) == 1) {
				return fail("司机已满");
			}
			tasks.add(m("orderid", o.get("id"), "driverid", id, "state", "grab", "grabtime", now));
			return ok();
		}
		if (path.equals("appdriver/cancelOrder.do") || path.equals("appdriver/startWork.do")
				|| path.equals("appdriver/endWork.do")) {
			Map<String, Object> t = task(id, p.get("id"));
			if (t == null) {
				return fail("没有该任务");
			}
			double status = num(taskRow(t).get("orderstatus"));
			if (path.endsWith("cancelOrder.do")) {
				if (status != 2) {
					return fail("司机已满,不能取消");
				}
				tasks.remove(t);
			} else if (path.endsWith("startWork.do")) {
				if (status != 3) {
					return fail(status == 2 ? "司机未满,不能开始工作" : "任务已开始");
				}
				if (!rows(tasks, id, "work").isEmpty()) {
					return fail("您还有正在配送的任务");
				}
				t.put("state", "work");
				t.put("starttime", now);
			} else {
				if (status != 4) {
					return fail("任务还未开始");
				}
				t.put("state", "done");
				t.put("endtime", now);
			}
			return ok();
		}
		if (path.equals("appdriver/getTaskOrders.do")) {
			List<Map<String, Object>> rows = rows(tasks, id, "grab");
			rows.addAll(rows(tasks, id, "work"));
			return page(sort(rows, "fahuotime", false), p);
		}
		if (path.equals("appdriver/getWorkingOrder.do")) {
			List<Map<String, Object>> rows = rows(tasks, id, "work");
			return rows.isEmpty() ? ok() : m("result", true, "rows", rows.get(0));
		}
		if (path.equals("appdriver/getCompletedTask.do") || path.equals("appdriver/getTixianOrders.do")
				|| path.equals("appdriver/getCompletedOrderByTask.do")) {
			List<Map<String, Object>> done = sort(rows(tasks, id, "done"), "endtime", false);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			double paid = money(d)[1], sum = 0;
			for (Map<String, Object> r : done) {
				sum += num(r.get("yunfei"));
				String date = s(r.get("endtime")).length() < 10 ? "" : s(r.get("endtime")).substring(0, 10);
				boolean in = (s(p.get("startdate")).isEmpty() || date.compareTo(p.get("startdate")) >= 0)
						&& (s(p.get("enddate")).isEmpty() || date.compareTo(p.get("enddate")) <= 0);
				if (path.endsWith("getCompletedOrderByTask.do") ? s(r.get("id")).equals(p.get("firstorderid"))
						: in && (path.endsWith("getCompletedTask.do") || sum <= paid + 0.001)) {
					rows.add(r);
				}
			}
			Collections.reverse(rows);
			return page(rows, p);
		}
		if (path.equals("appdriver/accountInfo.do")) {
			double[] money = money(d);
			double score = 0;
			List<Map<String, Object>> pjs = mine(list("pingjia"), id);
			for (Map<String, Object> pj : pjs) {
				score += num(pj.get("pingfen")) / pjs.size();
			}
			Map<String, Object> settings = map(store.get("settings"));
			return m("result", true, "data", m("username", s(d.get("username")), "phone", s(d.get("phone")),
					"carno", s(d.get("carno")), "cartypename", s(dict("driver.cartype").get(s(d.get("cartype")))),
					"wanchengshu", (long) money[2], "zongshouru", round(money[0]), "yitixian", round(money[1]),
					"ketixian", round(money[0] - money[1]), "pingfen", Math.round(score * 10) / 10.0,
					"telephone", s(settings.get("telephone")), "yunlimgrtel", s(settings.get("yunlimgrtel"))));
		}
		if (path.equals("appdriver/shenqingTixian.do")) {
			double amount;
			try {
				amount = Double.parseDouble(s(p.get("shenqingjine")).trim());
			} catch (NumberFormatException e) {
				amount = -1;
			}
			if (!(amount > 0)) {
				return fail("提现金额不正确");
			}
			double[] money = money(d);
			if (amount > money[0] - money[1] + 0.001) {
				return fail("提现金额超过可提现金额");
			}
			list("tixian").add(m("id", nextId(list("tixian")), "driverid", id, "shenqingjine", round(amount),
					"shenqingtime", now, "tixianbank", s(d.get("tixianbank")), "tixiancardno", s(d.get("tixiancardno")),
					"zhuangtai", "处理中"));
			return ok();
		}
		if (path.equals("appdriver/getTixianRecords.do")) {
			return page(newest(mine(list("tixian"), id), "shenqingtime"), p);
		}
		if (path.equals("appdriver/user/updateTixian.do")) {
			if (s(p.get("tixianbank")).isEmpty() || s(p.get("tixiancardno")).isEmpty()) {
				return m("result", "0", "reason", "请输入银行和卡号");
			}
			d.put("tixianbank", p.get("tixianbank"));
			d.put("tixiancardno", p.get("tixiancardno"));
			return m("result", "1");
		}
		if (path.equals("appdriver/getDriverInfo.do")) {
			Map<String, Object> info = new LinkedHashMap<String, Object>(d);
			info.remove("password");
			info.put("result", true);
			return info;
		}
		if (path.equals("appdriver/submitDriverInfo.do")) {
			Map<String, Object> form = form(p);
			for (String k : Arrays.asList("id", "phone", "status", "tixianbank", "tixiancardno")) {
				form.remove(k);
			}
			d.putAll(form);
			d.put("status", 1); // 修改后需要重新审核
			return ok();
		}
		if (path.equals("appdriver/exception.do") || path.equals("appdriver/createFankui.do")) {
			boolean fankui = path.endsWith("createFankui.do");
			if (fankui ? s(p.get("fankui")).isEmpty() : s(p.get("title")).isEmpty() || s(p.get("descrip")).isEmpty()) {
				return fail("内容不能为空");
			}
			return add(fankui ? "fankui" : "exception", id, now, form(p));
		}
		if (path.equals("appdriver/createFreeTime.do") || path.equals("appdriver/createLeave.do")) {
			Map<String, Object> form = form(p);
			return form.isEmpty() ? fail("内容不能为空") : add(path.contains("Leave") ? "leave" : "freetime", id, now, form);
		}
		if (path.equals("appdriver/getFreTime.do") || path.equals("appdriver/getLeave.do")) {
			return page(newest(mine(list(path.contains("Leave") ? "leave" : "freetime"), id), "createtime"), p);
		}
		if (path.equals("appdriver/deleteFreeTime.do") || path.equals("appdriver/deleteLeave.do")) {
			List<Map<String, Object>> l = list(path.contains("Leave") ? "leave" : "freetime");
			Map<String, Object> row = find(mine(l, id), "id", p.get("id"));
			return row != null && l.remove(row) ? ok() : fail("没有该记录");
		}
		if (path.equals("appdriver/getMyPingjia.do")) {
			return page(newest(mine(list("pingjia"), id), "createtime"), p);
		}
		if (path.equals("appdriver/pingjia/getHuozhuPingjia.do")) {
			List<Map<String, Object>> rows = newest(mine(list("huozhupingjia"), id), "createtime");
			for (Map<String, Object> r : new ArrayList<Map<String, Object>>(rows)) {
				if (!s(p.get("orderid")).isEmpty() && !s(r.get("orderid")).equals(p.get("orderid"))) {
					rows.remove(r);
				}
			}
			return page(rows, p);
		}
		if (path.equals("appdriver/pingjia/pingjiaHuozhu.do")) {
			Map<String, Object> o = find(list("orders"), "id", p.get("orderid"));
			if (s(p.get("content")).isEmpty()) {
				return m("result", "0", "reason", "内容不能为空");
			}
			add("huozhupingjia", id, now, m("orderid", s(p.get("orderid")), "content", p.get("content"),
					"orderno", o == null ? "" : s(o.get("orderno")), "huozhuname", o == null ? "" : s(o.get("huozhuname"))));
			return m("result", "1");
		}
		if (path.equals("appdriver/submitZhengjianPic.do") || path.equals("appdriver/user/submitPic.do")) {
			int saved = 0;
			for (Map.Entry<String, byte[]> f : files.entrySet()) {
				saved += save("pic_zhengjian/" + id, f.getKey(), f.getValue());
			}
			return saved > 0 && saved == files.size() ? ok() : fail("没有图片");
		}
		if (path.equals("appdriver/submitOrderPic.do") || path.equals("appdriver/getOrderPics.do")
				|| path.equals("appdriver/deleteOrderPic.do")) {
			if (task(id, p.get("id")) == null) {
				return fail("没有该任务");
			}
			String dir = "orderpic/" + p.get("id") + "/" + id;
			if (path.endsWith("getOrderPics.do")) {
				List<Object> data = new ArrayList<Object>();
				String[] names = new File(uploads, dir).list();
				Arrays.sort(names == null ? new String[0] : names);
				for (String n : names == null ? new String[0] : names) {
					data.add("/" + dir + "/" + n);
				}
				return m("result", true, "data", data);
			}
			int done = 0;
			String[] names = s(p.get("picName")).split(",");
			for (String n : names) {
				done += path.endsWith("deleteOrderPic.do") ? (n.matches("[\\w-]+") && new File(uploads, dir + "/" + n
						+ ".jpg").delete() ? 1 : 0) : save(dir, n, files.get(n));
			}
			return done > 0 && done == names.length ? ok() : fail("图片不对");
		}
		return null;
	}

	// ---- the store ----

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> list(String key) {
		if (!(store.get(key) instanceof List)) {
			store.put(key, new ArrayList<Object>());
		}
		return (List<Map<String, Object>>) store.get(key);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	private Map<String, Object> dict(String name) {
		return map(map(store.get("dictionaries")).get(name));
	}

	private static Map<String, Object> find(List<Map<String, Object>> l, String key, Object value) {
		for (Map<String, Object> m : l) {
			if (value != null && s(m.get(key)).equals(s(value))) {
				return m;
			}
		}
		return null;
	}

	private static List<Map<String, Object>> mine(List<Map<String, Object>> l, Object driverId) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : l) {
			if (s(m.get("driverid")).equals(s(driverId))) {
				r.add(m);
			}
		}
		return r;
	}

	private static long nextId(List<Map<String, Object>> l) {
		long max = 0;
		for (Map<String, Object> m : l) {
			max = Math.max(max, (long) num(m.get("id")));
		}
		return max + 1;
	}

	private Map<String, Object> add(String key, Object driverId, String now, Map<String, Object> row) {
		row.put("id", nextId(list(key)));
		row.put("driverid", driverId);
		row.put("createtime", now);
		list(key).add(row);
		return ok();
	}

	/** The driver's task on an order, or null. */
	private Map<String, Object> task(Object driverId, Object orderId) {
		for (Map<String, Object> t : mine(list("tasks"), driverId)) {
			if (orderId != null && s(t.get("orderid")).equals(s(orderId))) {
				return t;
			}
		}
		return null;
	}

	/** Open for grabbing while no driver has started work on it. */
	boolean open(Map<String, Object> order) {
		for (Map<String, Object> t : list("tasks")) {
			if (s(t.get("orderid")).equals(s(order.get("id"))) && !"grab".equals(t.get("state"))) {
				return false;
			}
		}
		return true;
	}

	private Map<String, Object> orderRow(Map<String, Object> o) {
		Map<String, Object> r = new LinkedHashMap<String, Object>(o);
		int n = 0;
		for (Map<String, Object> t : list("tasks")) {
			n += s(t.get("orderid")).equals(s(o.get("id"))) ? 1 : 0;
		}
		String time = s(o.get("fahuotime"));
		r.put("drivernum", n);
		r.put("driverenough", n >= num(o.get("usernum")) ? 1 : 0);
		r.put("orderdate", time.length() < 10 ? time : time.substring(0, 10));
		r.put("cartypename", s(dict("driver.cartype").get(s(o.get("cartype")))));
		return r;
	}

	/** An order as the driver's task: orderstatus 2 waiting for drivers, 3 full, 4 working, 5 completed. */
	private Map<String, Object> taskRow(Map<String, Object> t) {
		Map<String, Object> o = find(list("orders"), "id", t.get("orderid"));
		Map<String, Object> r = orderRow(o == null ? m("id", t.get("orderid")) : o);
		Object state = t.get("state");
		r.put("orderstatus", "done".equals(state) ? 5 : "work".equals(state) ? 4
				: num(r.get("driverenough")) == 1 ? 3 : 2);
		for (String k : Arrays.asList("grabtime", "starttime", "endtime")) {
			r.put(k, s(t.get(k)));
		}
		return r;
	}

	private List<Map<String, Object>> rows(List<Map<String, Object>> tasks, Object driverId, String state) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : mine(tasks, driverId)) {
			if (state.equals(t.get("state"))) {
				r.add(taskRow(t));
			}
		}
		return r;
	}

	/** {earned by completed tasks, asked for in withdrawals, completed count}. */
	private double[] money(Map<String, Object> d) {
		double[] r = new double[3];
		for (Map<String, Object> t : rows(list("tasks"), d.get("id"), "done")) {
			r[0] += num(t.get("yunfei"));
			r[2]++;
		}
		for (Map<String, Object> x : mine(list("tixian"), d.get("id"))) {
			r[1] += num(x.get("shenqingjine"));
		}
		return r;
	}

	private static Map<String, Object> page(List<Map<String, Object>> rows, Map<String, String> p) {
		String key = p.containsKey("curpage") ? "curpage" : p.containsKey("pageno") ? "pageno" : "page";
		int no = 1;
		try {
			no = Math.max(1, Integer.parseInt(s(p.get(key))));
		} catch (NumberFormatException e) {
			no = 1;
		}
		int from = Math.min(rows.size(), (no - 1) * PAGE_SIZE);
		return m("result", true, "rows", new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE))),
				"pages", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE, "total", rows.size());
	}

	private static List<Map<String, Object>> sort(List<Map<String, Object>> rows, final String key, final boolean desc) {
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return (desc ? -1 : 1) * s(a.get(key)).compareTo(s(b.get(key)));
			}
		});
		return rows;
	}

	/** Newest first; rows of the same time stay newest first too. */
	private static List<Map<String, Object>> newest(List<Map<String, Object>> rows, String key) {
		Collections.reverse(rows);
		return sort(rows, key, true);
	}

	/** The request's own fields, without the login check. */
	private static Map<String, Object> form(Map<String, String> p) {
		Map<String, Object> r = new LinkedHashMap<String, Object>(p);
		r.remove("loginname");
		r.remove("password");
		return r;
	}

	private int save(String dir, String name, byte[] content) throws IOException {
		if (content == null || name == null || !name.matches("[\\w-]+")) {
			return 0;
		}
		File f = new File(uploads, dir + "/" + name + ".jpg");
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		try {
			out.write(content);
		} finally {
			out.close();
		}
		return 1;
	}

	private static void clear(File dir) {
		File[] fs = dir.listFiles();
		for (File f : fs == null ? new File[0] : fs) {
			clear(f);
			f.delete();
		}
	}

	// ---- small helpers ----

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			r.put(String.valueOf(kv[i]), kv[i + 1]);
		}
		return r;
	}

	private static Map<String, Object> ok() {
		return m("result", true);
	}

	private static Map<String, Object> fail(String reason) {
		return m("result", false, "reason", reason);
	}

	static String s(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	private static double num(Object o) {
		try {
			return Double.parseDouble(s(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	private static String time(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
	}

	private static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	static String md5(String text) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** application/x-www-form-urlencoded (also a query string) into p. */
	private static void form(String text, Map<String, String> p) throws IOException {
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** multipart/form-data: parts with a filename into files, the others into p. */
	private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files)
			throws IOException {
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String text = new String(body, "ISO-8859-1");
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		for (int at = text.indexOf(boundary); at >= 0 && !text.startsWith("--", at + boundary.length());) {
			int next = text.indexOf("\r\n" + boundary, at + boundary.length());
			int head = text.indexOf("\r\n\r\n", at);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			Matcher m = name.matcher(text.substring(at, head));
			byte[] content = text.substring(head + 4, next).getBytes("ISO-8859-1");
			if (m.find() && text.substring(at, head).contains("filename=")) {
				files.put(m.group(1), content);
			} else if (m.find(0)) {
				p.put(m.group(1), new String(content, "UTF-8"));
			}
			at = next + 2;
		}
	}

	/** A tiny JSON reader and writer: objects as LinkedHashMap, arrays as ArrayList, integers as Long. */
	static final class Json {
		private final String t;
		private int i;

		Json(String t) {
			this.t = t;
		}

		Object value() {
			ws();
			char c = t.charAt(i);
			if (c == '{' || c == '[') {
				boolean obj = c == '{';
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				List<Object> l = new ArrayList<Object>();
				i++;
				ws();
				if (t.charAt(i) == (obj ? '}' : ']')) {
					i++;
				} else {
					do {
						ws();
						if (obj) {
							String k = str();
							ws();
							i++; // the colon
							m.put(k, value());
						} else {
							l.add(value());
						}
						ws();
					} while (t.charAt(i++) == ',');
				}
				return obj ? m : l;
			}
			if (c == '"') {
				return str();
			}
			for (String w : new String[] { "true", "false", "null" }) {
				if (t.startsWith(w, i)) {
					i += w.length();
					return w.equals("null") ? null : Boolean.valueOf(w);
				}
			}
			int from = i;
			while (i < t.length() && "+-0123456789.eE".indexOf(t.charAt(i)) >= 0) {
				i++;
			}
			String n = t.substring(from, i);
			return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		}

		private void ws() {
			while (i < t.length() && Character.isWhitespace(t.charAt(i))) {
				i++;
			}
		}

		private String str() {
			StringBuilder b = new StringBuilder();
			i++;
			for (char c; (c = t.charAt(i++)) != '"';) {
				if (c == '\\') {
					c = t.charAt(i++);
					if (c == 'u') {
						c = (char) Integer.parseInt(t.substring(i, i + 4), 16);
						i += 4;
					} else {
						c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
					}
				}
				b.append(c);
			}
			return b.toString();
		}

		static String write(Object o) {
			StringBuilder b = new StringBuilder();
			write(o, b);
			return b.toString();
		}

		private static void write(Object o, StringBuilder b) {
			if (o instanceof Map) {
				String sep = "{";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					b.append(sep);
					sep = ",";
					quote(String.valueOf(e.getKey()), b);
					b.append(':');
					write(e.getValue(), b);
				}
				b.append(sep.equals("{") ? "{}" : "}");
			} else if (o instanceof List) {
				String sep = "[";
				for (Object x : (List<?>) o) {
					b.append(sep);
					sep = ",";
					write(x, b);
				}
				b.append(sep.equals("[") ? "[]" : "]");
			} else if (o instanceof Double && (Double) o == Math.rint((Double) o) && !((Double) o).isInfinite()) {
				b.append(((Double) o).longValue());
			} else if (o == null || o instanceof Number || o instanceof Boolean) {
				b.append(o);
			} else {
				quote(o.toString(), b);
			}
		}

		private static void quote(String s, StringBuilder b) {
			b.append('"');
			for (char c : s.toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		}
	}
}
