/*
 * Stand-in for the mRescue app's server (the service behind http://<host>:2345/bqfjapp.aspx): the
 * JSON methods picked by the "method" parameter (GET query string or UTF-8 form POST), the two
 * multipart upload URLs (/BianqueService/UploadAppImage.asmx/UploadappPic and .../UploadMemberPic)
 * and the pictures (?method=getImage&imageName=...) on /bqfjapp.aspx and /app.aspx.
 * JDK 17 only (com.sun.net.httpserver). State lives in memory; the fixed data are the plain files
 * beside this one (centres, departments, doctors with weekly schedules, credential types, ads, pics/).
 *
 * Env: STUB_ADDR (default 127.0.0.1), port 2345; STUB_OUTBOX (default target/stub-server/outbox.txt);
 * STUB_UPLOADS (default target/stub-server/uploads); STUB_DATA (default stubs/server).
 * Outbox: one line per SMS, "<phone>\t<text>"; text.substring(6, 12) is the six-digit code, where the
 * app's SMS receiver reads it. The app only takes codes from Constant.SMS_CODE_SENDER (+8613800000000).
 * errorCode: 0 ok, 100 unknown method, 101 bad loginName/password, 102 wrong check code,
 * 103 phone already registered, 104 phone not registered, 105 no such item, 106 time slot full,
 * 107 missing or bad parameter, 108 not allowed now, 119 login failed.
 * Appointment states: 1 booked, 2 finished, 3 missed, 4 cancelled (submit gives 1, cancel gives 4).
 * distance: kilometres with one decimal, e.g. "1.2km"; "" when no lat/lng was sent.
 * Lists of centres and doctors put the user's default first, then by distance (centres) or id.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	static final String SMS_SENDER = "+8613800000000";
	static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;

	static class Cpc { int id, level; String name, address, phone, father, icon, bigIcon, website, about; double lng, lat; }
	static class Dept { int id; Cpc cpc; String name; }
	static class Doc { int id; Dept dept; String name, level, phone, icon, about; Map<Integer, List<String[]>> week = new HashMap<>(); }
	static class Slot { int id, max, remain; Doc doc; String date, from, to; }
	static class Appt { int id, state; User user; Slot slot; }
	static class Rec { int id; String date, desc, cpcName = "", deptName = "", docName = ""; List<String> pics = new ArrayList<>(); }
	static class User {
		int id; String login, pwd, regDate, pic = ""; Integer defCpc, defDoc;
		Map<String, String> base = new LinkedHashMap<>(), health = new LinkedHashMap<>(), past = new LinkedHashMap<>(), family = new LinkedHashMap<>();
		List<Rec> recs = new ArrayList<>();
	}
	record Part(String filename, byte[] data) {}

	static final List<String> BASE_KEYS = List.of("healthCard", "realName", "sex", "birthday", "maritalStatus", "credentialsTypeId",
			"credentialsNumber", "email", "relativeName", "relativePhone", "height", "weight", "bloodType");
	static final List<String> HEALTH_KEYS = keys("RecordDrink", 6, "RecordSomke", 3, "RecordAllergicHistory", 0, "RecordAllergicHistory", 4);
	static final List<String> PAST_KEYS = keys("RecordHypertension", 5, "RecordCoronaryDisease", 7, "RecordDiabetes", 6,
			"XinShuai", 1, "XinShuaiYear", 0, "XinShuaiDesc", 0, "XinLv", 1, "XinLvYear", 0, "XinLvDesc", 0, "RecordCVD", 4,
			"RecordGout", 6, "RecordTumour", 4, "RecordRespiratoryIllness", 4, "RecordDigestiveDiseases", 4, "RecordOtherDisorders", 4);
	static final List<String> FAMILY_KEYS = keys("RecordFamilyHistory", 14);
	/** Radio-button fields whose "not set" value is "0" (the others are free text or code lists, "" when empty). */
	static final Pattern FLAG_KEY = Pattern.compile("sex|maritalStatus|RecordAllergicHistory|(RecordDrink|RecordSomke|RecordHypertension"
			+ "|RecordCoronaryDisease|RecordDiabetes|XinShuai|XinLv|RecordCVD|RecordGout|RecordTumour|RecordRespiratoryIllness"
			+ "|RecordDigestiveDiseases|RecordOtherDisorders)1");

	final Path dataDir, outbox, uploads;
	final List<Cpc> cpcs = new ArrayList<>();
	final List<Dept> depts = new ArrayList<>();
	final List<Doc> docs = new ArrayList<>();
	final List<String[]> credTypes, ads;
	final Map<String, User> users = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Map<String, Slot> slotsByKey = new HashMap<>();
	final Map<Integer, Slot> slotsById = new HashMap<>();
	final List<Appt> appts = new ArrayList<>();
	final List<String> feedback = new ArrayList<>(), statistics = new ArrayList<>();
	final Random random = new Random();
	LocalDate slotDay;
	int userSeq, apptSeq, recSeq, fileSeq, slotSeq = 1000;

	StubServer(Path dataDir, Path outbox, Path uploads) throws IOException {
		this.dataDir = dataDir; this.outbox = outbox; this.uploads = uploads;
		Map<Integer, Cpc> cpcById = new HashMap<>();
		for (String[] r : rows("centres.txt")) {
			Cpc c = new Cpc();
			c.id = Integer.parseInt(r[0]); c.name = r[1]; c.address = r[2]; c.lng = Double.parseDouble(r[3]);
			c.lat = Double.parseDouble(r[4]); c.phone = r[5]; c.level = Integer.parseInt(r[6]);
			c.father = r[7].equals("-") ? "" : r[7]; c.icon = r[8]; c.bigIcon = r[9]; c.website = r[10]; c.about = r[11];
			cpcs.add(c); cpcById.put(c.id, c);
		}
		Map<Integer, Dept> deptById = new HashMap<>();
		for (String[] r : rows("departments.txt")) {
			Dept d = new Dept();
			d.id = Integer.parseInt(r[0]); d.cpc = cpcById.get(Integer.parseInt(r[1])); d.name = r[2];
			depts.add(d); deptById.put(d.id, d);
		}
		for (String[] r : rows("doctors.txt")) {
			Doc d = new Doc();
			d.id = Integer.parseInt(r[0]); d.name = r[1]; d.level = r[2]; d.phone = r[3];
			d.dept = deptById.get(Integer.parseInt(r[4])); d.icon = r[5]; d.about = r[6];
			for (String day : r[7].split(";")) {
				String[] kv = day.split("=");
				List<String[]> slots = new ArrayList<>();
				for (String s : kv[1].split(",")) slots.add(s.split("[-*]"));
				d.week.put(Integer.parseInt(kv[0]), slots);
			}
			docs.add(d);
		}
		credTypes = rows("credentials.txt");
		ads = rows("ads.txt");
		Files.createDirectories(outbox.toAbsolutePath().getParent());
		Files.write(outbox, new byte[0]);
	}

	List<String[]> rows(String file) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String l : Files.readAllLines(dataDir.resolve(file), UTF8))
			if (!l.isBlank() && !l.startsWith("#")) out.add(l.split("\t"));
		return out;
	}

	public static void main(String[] args) throws IOException {
		String addr = env("STUB_ADDR", "127.0.0.1");
		Path outbox = Path.of(env("STUB_OUTBOX", "target/stub-server/outbox.txt"));
		Path uploads = Path.of(env("STUB_UPLOADS", "target/stub-server/uploads"));
		HttpServer http = HttpServer.create(new InetSocketAddress(addr, 2345), 0); // bind first: a second instance leaves the outbox alone
		StubServer s = new StubServer(Path.of(env("STUB_DATA", "stubs/server")), outbox, uploads);
		for (String path : List.of("/bqfjapp.aspx", "/app.aspx", "/BianqueService/UploadAppImage.asmx/")) http.createContext(path, s::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		System.out.println("StubServer (stand-in for the app's server) on http://" + addr + ":2345");
		System.out.println("outbox (SMS, \"<phone>\\t<text>\", sent from " + SMS_SENDER + "): " + outbox.toAbsolutePath());
		System.out.println("uploads: " + uploads.toAbsolutePath());
	}

	static String env(String k, String def) {
		String v = System.getenv(k);
		return v == null || v.isEmpty() ? def : v;
	}

	// ---------------------------------------------------------------- HTTP

	void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = new HashMap<>();
			List<Part> files = new ArrayList<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) parseMultipart(body, ct, p, files);
			else if (body.length > 0) parseForm(new String(body, UTF8), p);
			String method = nz(p.get("method"));
			if (method.equals("getImage")) {
				image(ex, nz(p.get("imageName")));
				return;
			}
			Map<String, Object> r;
			synchronized (this) {
				r = call(method, p, files);
			}
			System.out.println(ex.getRequestMethod() + " " + method + " " + nz(p.get("loginName")) + " -> " + r.get("errorCode"));
			send(ex, 200, "application/json; charset=utf-8", json(r).getBytes(UTF8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
		} finally {
			ex.close();
		}
	}

	void image(HttpExchange ex, String name) throws IOException {
		Path f = null;
		if (!name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".")) {
			f = uploads.resolve(name);
			if (!Files.isRegularFile(f)) f = dataDir.resolve("pics").resolve(name);
		}
		if (f == null || !Files.isRegularFile(f)) {
			send(ex, 404, "text/plain; charset=utf-8", ("no picture " + name).getBytes(UTF8));
			return;
		}
		String n = name.toLowerCase();
		send(ex, 200, n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : "image/jpeg", Files.readAllBytes(f));
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		ex.getResponseBody().write(data);
	}

	static void parseForm(String s, Map<String, String> p) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF8));
		}
	}

	static void parseMultipart(byte[] body, String contentType, Map<String, String> p, List<Part> files) {
		String boundary = attr(contentType, "boundary");
		if (boundary == null) return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
			start += 2;
			int next = indexOf(body, delim, start), hdrEnd = indexOf(body, crlf2, start);
			if (next < 0) break;
			if (hdrEnd >= 0 && hdrEnd < next) {
				String headers = new String(body, start, hdrEnd - start, UTF8);
				byte[] data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
				String name = attr(headers, "name"), filename = attr(headers, "filename");
				if (filename != null) files.add(new Part(filename, data));
				else if (name != null) p.put(name, new String(data, UTF8));
			}
			pos = next;
		}
	}

	static String attr(String header, String key) {
		Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=(\"([^\"]*)\"|[^;\\s]*)").matcher(header);
		return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1)) : null;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- JSON

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	static void write(StringBuilder sb, Object o) {
		if (o instanceof Map<?, ?> m) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : m.entrySet()) {
				sb.append(sep); sep = ",";
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection<?> c) {
			sb.append('[');
			String sep = "";
			for (Object x : c) { sb.append(sep); sep = ","; write(sb, x); }
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			sb.append('"');
			for (char ch : String.valueOf(o).toCharArray()) {
				if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
				else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
				else sb.append(ch);
			}
			sb.append('"');
		}
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> reply(int code, String msg, Object... kv) {
		Map<String, Object> m = obj("errorCode", code, "errorMsg", msg);
		m.putAll(obj(kv));
		return m;
	}

	static Map<String, Object> ok(String msg, Object... kv) { return reply(0, msg, kv); }

	static Map<String, Object> badUser() { return reply(101, "登录信息已失效，请重新登录"); }

	static Map<String, Object> page(String key, List<Map<String, Object>> all, Map<String, String> p) {
		int no = Math.max(1, num(p.get("pageNo"), 1)), size = Math.max(1, num(p.get("pageSize"), 10));
		int from = Math.min(all.size(), (no - 1) * size), to = Math.min(all.size(), from + size);
		return ok("成功", "hasMore", to < all.size() ? "1" : "0", key, new ArrayList<>(all.subList(from, to)));
	}

	// ---------------------------------------------------------------- methods

	Map<String, Object> call(String method, Map<String, String> p, List<Part> files) throws IOException {
		User u = auth(p);
		boolean anonymous = nz(p.get("loginName")).isEmpty();
		switch (method) {
			case "getCheckCode": return checkCode(p);
			case "register": return register(p);
			case "login":
				return u == null ? reply(119, "用户名或密码错误") : ok("登录成功");
			case "resetPwd": {
				User x = users.get(nz(p.get("loginName")));
				if (x == null) return reply(104, "该手机号未注册");
				if (nz(p.get("newPassword")).isEmpty()) return reply(107, "请输入新密码");
				if (!useCode("2", x.login, p.get("checkCode"))) return reply(102, "验证码错误");
				x.pwd = p.get("newPassword");
				return ok("密码重置成功");
			}
			case "getCredentialsType": {
				List<Object> l = new ArrayList<>();
				for (String[] r : credTypes) l.add(obj("id", r[0], "credentialsType", r[1]));
				return ok("成功", "credentialsTypeList", l);
			}
			case "getCPCList": return cpcList(p, u, anonymous);
			case "getCPCInfo": {
				Cpc c = cpc(num(p.get("cpcId"), -1));
				if (c == null) return reply(105, "该急救中心不存在");
				return ok("成功", "cpcInfo", obj("lng", c.lng, "lat", c.lat, "about", c.about, "website", c.website,
						"icon", c.bigIcon, "father", c.father));
			}
			case "getDepartmentList": {
				Cpc c = cpc(num(p.get("cpcId"), -1));
				List<Object> l = new ArrayList<>();
				for (Dept d : depts) if (d.cpc == c) l.add(obj("id", d.id, "name", d.name));
				return c == null ? reply(105, "该急救中心不存在", "departmentList", l) : ok("成功", "departmentList", l);
			}
			case "getDoctorListByDoctorName":
			case "getDoctorListByDepartmentId": {
				if (u == null && !anonymous) return badUser();
				String name = nz(p.get("doctorName"));
				int dept = num(p.get("departmentId"), -1);
				boolean byName = method.equals("getDoctorListByDoctorName");
				List<Doc> l = new ArrayList<>();
				for (Doc d : docs) if (byName ? d.name.contains(name) : d.dept.id == dept) l.add(d);
				l.sort(Comparator.comparing((Doc d) -> !isDefault(u, d)).thenComparingInt(d -> d.id));
				List<Map<String, Object>> items = new ArrayList<>();
				for (Doc d : l) items.add(doctor(d, u));
				return page("doctorList", items, p);
			}
			case "getDoctorInfo": {
				if (u == null && !anonymous) return badUser();
				Doc d = doc(num(p.get("doctorId"), -1));
				if (d == null) return reply(105, "该医生不存在");
				Map<String, Object> info = doctor(d, u);
				info.put("about", d.about);
				info.put("scheduleList", schedule(d));
				return ok("成功", "doctorInfo", info);
			}
			case "getAdvertisementList": {
				List<Object> l = new ArrayList<>();
				for (String[] r : ads) l.add(obj("type", r[0], "index", r[1], "name", r[2], "updateDate", r[3]));
				return ok("成功", "advertisementList", l);
			}
			case "statisticModule":
			case "statisticRiskEvaluate": {
				String s = method.equals("statisticModule") ? "module " + nz(p.get("name")) + " time " + nz(p.get("time"))
						: "risk age " + nz(p.get("age")) + " sex " + nz(p.get("sex")) + " score " + nz(p.get("score"));
				statistics.add(s);
				System.out.println("statistic: " + s);
				return ok("成功");
			}
		}
		if (u == null) {
			if (!known(method)) return reply(100, "不支持的方法：" + method);
			return badUser();
		}
		switch (method) {
			case "resetPhoneNum": {
				String phone = nz(p.get("phonenum"));
				if (!phone.matches("\\d{5,20}")) return reply(107, "手机号码格式不正确");
				if (users.containsKey(phone)) return reply(103, "该手机号已注册");
				if (!useCode("3", phone, p.get("checkCode"))) return reply(102, "验证码错误");
				users.remove(u.login);
				u.login = phone;
				users.put(phone, u);
				return ok("手机号修改成功");
			}
			case "getMemberPic": return ok("成功", "PicInfo", obj("icon", u.pic, "image", u.pic));
			case "submitMemberPic":
				if (files.isEmpty()) return reply(107, "没有收到图片");
				u.pic = save("head", files.get(0));
				return ok("头像上传成功");
			case "getBaseInfo": {
				Map<String, String> b = u.base;
				return ok("成功", "baseInfo", obj("id", u.id, "healthCard", b.get("healthCard"), "loginName", u.login,
						"realName", b.get("realName"), "sex", b.get("sex"), "birthday", b.get("birthday"),
						"maritalStatus", b.get("maritalStatus"), "credentialsTypeId", b.get("credentialsTypeId"),
						"credentialsNumber", b.get("credentialsNumber"), "phone", u.login, "email", b.get("email"),
						"relativeName", b.get("relativeName"), "relativePhone", b.get("relativePhone"), "registerDate", u.regDate,
						"height", b.get("height"), "weight", b.get("weight"), "bloodType", b.get("bloodType")));
			}
			case "updateBaseInfo": {
				fill(u.base, BASE_KEYS, p);
				u.base.put("birthday", nz(date(u.base.get("birthday"))));
				return ok("保存成功");
			}
			case "getHealthInfo": {
				Map<String, Object> h = obj("id", u.id, "name", u.base.get("realName"));
				h.putAll(u.health);
				return ok("成功", "healthInfo", h);
			}
			case "updateHealthInfo": fill(u.health, HEALTH_KEYS, p); return ok("保存成功");
			case "getPastHistory": return ok("成功", "historyInfo", u.past);
			case "submitPastHistory": fill(u.past, PAST_KEYS, p); return ok("保存成功");
			case "getFamilyHistory": return ok("成功", "familyInfo", u.family);
			case "submitFamilyHistory": fill(u.family, FAMILY_KEYS, p); return ok("保存成功");
			case "setDefaultCPC":
			case "cancelDefaultCPC": {
				Cpc c = cpc(num(p.get("cpcId"), -1));
				if (c == null) return reply(105, "该急救中心不存在");
				if (method.startsWith("set")) u.defCpc = c.id;
				else if (Objects.equals(u.defCpc, c.id)) u.defCpc = null;
				return ok(method.startsWith("set") ? "已设为默认急救中心" : "已取消默认急救中心");
			}
			case "setDefaultDoctor":
			case "cancelDefaultDoctor": {
				Doc d = doc(num(p.get("doctorId"), -1));
				if (d == null) return reply(105, "该医生不存在");
				if (method.startsWith("set")) u.defDoc = d.id;
				else if (Objects.equals(u.defDoc, d.id)) u.defDoc = null;
				return ok(method.startsWith("set") ? "已设为默认医生" : "已取消默认医生");
			}
			case "submitAppointment": {
				ensureSlots();
				Slot s = slotsById.get(num(p.get("scheduleId"), -1));
				if (s == null) return reply(105, "该时段不存在");
				if (LocalDate.parse(s.date).isBefore(LocalDate.now())) return reply(108, "该时段已过期");
				for (Appt a : appts) if (a.user == u && a.slot == s && a.state == 1) return reply(108, "您已预约该时段");
				if (s.remain <= 0) return reply(106, "该时段已约满");
				s.remain--;
				Appt a = new Appt();
				a.id = ++apptSeq; a.user = u; a.slot = s; a.state = 1;
				appts.add(a);
				return ok("预约成功");
			}
			case "getAppointmentList": {
				int state = num(p.get("state"), 1);
				List<Map<String, Object>> items = new ArrayList<>();
				for (int i = appts.size() - 1; i >= 0; i--) {
					Appt a = appts.get(i);
					if (a.user != u || a.state != state) continue;
					Doc d = a.slot.doc;
					items.add(obj("id", "" + a.id, "date", a.slot.date, "from", a.slot.from, "to", a.slot.to,
							"cpcName", d.dept.cpc.name, "name", d.name, "level", d.level, "isDefault", isDefault(u, d) ? "1" : "0",
							"phone", d.phone, "icon", d.icon, "state", "" + a.state));
				}
				return page("appointmentList", items, p);
			}
			case "cancelAppointment": {
				for (Appt a : appts) {
					if (a.user != u || !String.valueOf(a.id).equals(p.get("appointmentId"))) continue;
					if (a.state != 1) return reply(108, "该预约不能取消");
					a.state = 4;
					a.slot.remain++;
					return ok("取消预约成功");
				}
				return reply(105, "该预约不存在");
			}
			case "submitTreatRecord": {
				if (nz(p.get("date")).isEmpty()) return reply(107, "请填写就诊日期");
				Rec r = new Rec();
				r.id = ++recSeq; r.date = Objects.requireNonNullElse(date(p.get("date")), p.get("date")); r.desc = nz(p.get("docDesc"));
				Doc d = doc(num(p.get("docId"), -1));
				Cpc c = d != null ? d.dept.cpc : cpc(num(p.get("cpcId"), -1));
				if (c != null) r.cpcName = c.name;
				if (d != null) { r.deptName = d.dept.name; r.docName = d.name; }
				for (Part f : files) r.pics.add(save("rec", f));
				u.recs.add(r);
				return ok("保存成功");
			}
			case "getTreatRecordList": {
				List<Rec> l = new ArrayList<>(u.recs);
				l.sort(Comparator.comparing((Rec r) -> r.date).thenComparingInt(r -> r.id).reversed());
				List<Map<String, Object>> items = new ArrayList<>();
				for (Rec r : l) {
					List<Object> imgs = new ArrayList<>();
					for (String n : r.pics) imgs.add(obj("iconName", n, "imgName", n));
					items.add(obj("id", "" + r.id, "cpcName", r.cpcName, "deptName", r.deptName, "docName", r.docName,
							"docDesc", r.desc, "date", r.date, "caseImg", imgs));
				}
				return page("diagnosisList", items, p);
			}
			case "submitSuggestion": {
				if (nz(p.get("content")).isEmpty()) return reply(107, "请填写反馈内容");
				String s = u.login + "\t" + nz(p.get("type")) + "\t" + p.get("content") + "\t" + nz(p.get("contactWay"));
				feedback.add(s);
				System.out.println("feedback: " + s);
				return ok("感谢您的反馈");
			}
		}
		return reply(100, "不支持的方法：" + method);
	}

	static boolean known(String method) {
		return List.of("resetPhoneNum", "getMemberPic", "submitMemberPic", "getBaseInfo", "updateBaseInfo", "getHealthInfo",
				"updateHealthInfo", "getPastHistory", "submitPastHistory", "getFamilyHistory", "submitFamilyHistory", "setDefaultCPC",
				"cancelDefaultCPC", "setDefaultDoctor", "cancelDefaultDoctor", "submitAppointment", "getAppointmentList",
				"cancelAppointment", "submitTreatRecord", "getTreatRecordList", "submitSuggestion").contains(method);
	}

	User auth(Map<String, String> p) {
		User u = users.get(nz(p.get("loginName")));
		return u != null && u.pwd.equals(p.get("password")) ? u : null;
	}

	Map<String, Object> checkCode(Map<String, String> p) throws IOException {
		String type = nz(p.get("type")), phone = nz(p.get("phoneNumber"));
		if (!phone.matches("\\d{5,20}")) return reply(107, "手机号码格式不正确");
		if (!List.of("1", "2", "3").contains(type)) return reply(107, "验证码类型不正确");
		boolean registered = users.containsKey(phone);
		if (registered && !type.equals("2")) return reply(103, "该手机号已注册");
		if (!registered && type.equals("2")) return reply(104, "该手机号未注册");
		String code = String.format("%06d", random.nextInt(1_000_000));
		codes.put(type + "|" + phone, code);
		String text = "【急救中心】" + code + "是您的验证码，请勿泄露给他人。";
		Files.createDirectories(outbox.toAbsolutePath().getParent());
		Files.writeString(outbox, phone + "\t" + text + "\n", UTF8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		System.out.println("SMS from " + SMS_SENDER + " to " + phone + ": " + text);
		return ok("验证码已发送");
	}

	boolean useCode(String type, String phone, String code) {
		String k = type + "|" + phone;
		if (code == null || !code.equals(codes.get(k))) return false;
		codes.remove(k);
		return true;
	}

	Map<String, Object> register(Map<String, String> p) {
		String login = nz(p.get("loginName"));
		if (!login.matches("\\d{5,20}")) return reply(107, "手机号码格式不正确");
		if (users.containsKey(login)) return reply(103, "该手机号已注册");
		if (nz(p.get("password")).isEmpty()) return reply(107, "请输入密码");
		if (!useCode("1", login, p.get("checkCode"))) return reply(102, "验证码错误");
		User u = new User();
		u.id = ++userSeq; u.login = login; u.pwd = p.get("password"); u.regDate = LocalDate.now().toString();
		fill(u.base, BASE_KEYS, Map.of("realName", nz(p.get("realName"))));
		fill(u.health, HEALTH_KEYS, Map.of());
		fill(u.past, PAST_KEYS, Map.of());
		fill(u.family, FAMILY_KEYS, Map.of());
		users.put(login, u);
		return ok("注册成功");
	}

	/** Replaces every key with the sent value; a missing or empty one gets its "not set" value. */
	static Map<String, String> fill(Map<String, String> m, List<String> keys, Map<String, String> p) {
		for (String k : keys) {
			String v = nz(p.get(k));
			m.put(k, v.isEmpty() && FLAG_KEY.matcher(k).matches() ? "0" : v);
		}
		return m;
	}

	Map<String, Object> cpcList(Map<String, String> p, User u, boolean anonymous) {
		if (u == null && !anonymous) return badUser();
		String kw = nz(p.get("cpcName")), id = nz(p.get("cpcid"));
		Double lat = dbl(p.get("lat")), lng = dbl(p.get("lng"));
		boolean located = lat != null && lng != null;
		List<Cpc> l = new ArrayList<>();
		for (Cpc c : cpcs) if (c.name.contains(kw) && (id.isEmpty() || id.equals(String.valueOf(c.id)))) l.add(c);
		l.sort(Comparator.comparing((Cpc c) -> u == null || !Objects.equals(u.defCpc, c.id))
				.thenComparingDouble(c -> located ? km(lat, lng, c.lat, c.lng) : c.id));
		List<Map<String, Object>> items = new ArrayList<>();
		for (Cpc c : l) {
			int xiashu = 0;
			for (Cpc x : cpcs) if (x.father.equals(c.name)) xiashu++;
			items.add(obj("id", c.id, "name", c.name, "address", c.address, "lng", c.lng, "lat", c.lat, "phone", c.phone,
					"distance", located ? String.format(Locale.ROOT, "%.1fkm", km(lat, lng, c.lat, c.lng)) : "",
					"isDefault", u != null && Objects.equals(u.defCpc, c.id) ? 1 : 0, "icon", c.icon, "level", c.level,
					"xiashu", xiashu));
		}
		return page("cpcList", items, p);
	}

	/** Great-circle distance in km, with the earth radius the app's MLocationManager uses. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.toRadians(lat1 - lat2), b = Math.toRadians(lng1 - lng2);
		double s = Math.pow(Math.sin(a / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(b / 2), 2);
		return 2 * Math.asin(Math.sqrt(s)) * 6378.137;
	}

	Map<String, Object> doctor(Doc d, User u) {
		return obj("id", d.id, "name", d.name, "level", d.level, "phone", d.phone, "cpcName", d.dept.cpc.name,
				"isDefault", isDefault(u, d) ? 1 : 0, "icon", d.icon);
	}

	static boolean isDefault(User u, Doc d) { return u != null && Objects.equals(u.defDoc, d.id); }

	/** The doctor's slots on the next 7 days (today first); days without slots are left out. */
	List<Object> schedule(Doc d) {
		ensureSlots();
		List<Object> days = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			LocalDate date = LocalDate.now().plusDays(i);
			List<Object> times = new ArrayList<>();
			for (int j = 0; slotsByKey.containsKey(d.id + "|" + date + "|" + j); j++) {
				Slot s = slotsByKey.get(d.id + "|" + date + "|" + j);
				times.add(obj("scheduleId", s.id, "from", s.from, "to", s.to, "maxNumber", "" + s.max, "remainNumber", "" + s.remain));
			}
			if (!times.isEmpty()) days.add(obj("date", date.toString(), "dayOfWeek", "" + date.getDayOfWeek().getValue() % 7, "timeList", times));
		}
		return days;
	}

	/** Creates the slots of the 7 days from today that do not exist yet (booked ones keep their counts). */
	void ensureSlots() {
		LocalDate today = LocalDate.now();
		if (today.equals(slotDay)) return;
		slotDay = today;
		for (int i = 0; i < 7; i++) {
			LocalDate date = today.plusDays(i);
			for (Doc d : docs) {
				List<String[]> week = d.week.getOrDefault(date.getDayOfWeek().getValue() % 7, List.of());
				for (int j = 0; j < week.size(); j++) {
					String key = d.id + "|" + date + "|" + j;
					if (slotsByKey.containsKey(key)) continue;
					Slot s = new Slot();
					s.id = ++slotSeq; s.doc = d; s.date = date.toString(); s.from = week.get(j)[0]; s.to = week.get(j)[1];
					s.max = s.remain = Integer.parseInt(week.get(j)[2]);
					slotsByKey.put(key, s);
					slotsById.put(s.id, s);
				}
			}
		}
	}

	String save(String kind, Part f) throws IOException {
		Matcher m = Pattern.compile("\\.[A-Za-z0-9]{1,5}$").matcher(f.filename());
		String name = kind + "_" + (++fileSeq) + (m.find() ? m.group().toLowerCase() : ".jpg");
		Files.createDirectories(uploads);
		Files.write(uploads.resolve(name), f.data());
		System.out.println("upload saved: " + uploads.resolve(name) + " (" + f.data().length + " bytes)");
		return name;
	}

	Cpc cpc(int id) {
		for (Cpc c : cpcs) if (c.id == id) return c;
		return null;
	}

	Doc doc(int id) {
		for (Doc d : docs) if (d.id == id) return d;
		return null;
	}

	/** "1985-7-3" -> "1985-07-03"; null when the text is no y-m-d date. */
	static String date(String s) {
		Matcher m = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(nz(s));
		return m.matches() ? String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
	}

	static String nz(String s) { return s == null ? "" : s; }

	static int num(String s, int def) {
		try { return Integer.parseInt(nz(s).trim()); } catch (NumberFormatException e) { return def; }
	}

	static Double dbl(String s) {
		try { return Double.valueOf(nz(s).trim()); } catch (NumberFormatException e) { return null; }
	}

	/** keys("A", 2, "B", 0) = [A1, A2, B]. */
	static List<String> keys(Object... prefixCount) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < prefixCount.length; i += 2)
			if ((Integer) prefixCount[i + 1] == 0) l.add((String) prefixCount[i]);
			else for (int n = 1; n <= (Integer) prefixCount[i + 1]; n++) l.add(prefixCount[i] + "" + n);
		return l;
	}
}
