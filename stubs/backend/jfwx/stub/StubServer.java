/*
 * Stand-in for the app's server, which can't be had: one HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1 with in-memory state and a small seed of content. It serves
 * the captive-portal probe (Host www.baidu.com: 302 to http://portal.example/portal/login?... until
 * a portal authentication succeeds, then 200), the portal's SMS and authentication calls
 * (/jfapp/*), the configuration (/app/config), the content API the app calls at
 * http://portal.example (accounts, SMS login, points, sign-in, star meetings with favourites,
 * comments, likes and messages, gifts, vouchers, shake prizes, games, nearby cinemas, ads,
 * feedback, version), the plain HTML pages its web views load and small PNGs for the images the
 * data names. Every answer is computed from the state and the request. Issued SMS codes are
 * printed to stdout and returned by smsCode(mobile).
 */
package jfwx.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final DateTimeFormatter SEC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

	// ---- state ----
	static class User {
		String accid, mobile, nick = "", avatar = "";
		int points;
		boolean portal; // authenticated at the portal before (an empty code then passes)
		List<Rec> recs = new ArrayList<>();
		TreeSet<LocalDate> signs = new TreeSet<>();
		Set<String> signClaims = new HashSet<>(), tasks = new HashSet<>();
		List<String> favs = new ArrayList<>(); // newest first
	}
	record Rec(String note, int score, String time, String type) {}
	static class Event {
		String id, name, city, source, details, way, tags;
		LocalDateTime start;
		boolean ended;
		LinkedHashSet<String> favs = new LinkedHashSet<>();
	}
	static class Comment {
		String id, event, user, reply, content;
		LocalDateTime time;
		Set<String> likes = new LinkedHashSet<>();
	}
	static class Msg {
		String id, to, from, event, content, head;
		LocalDateTime time;
		boolean read;
	}
	static class Gift {
		String id, accid, title, note, img, valid, state = "0", sourceType, actType, sourceId, intro, details, coupon;
	}
	record City(String name, String code, double lat, double lng) {}
	record Cinema(String id, String name, String city, String address, String feature, double lat, double lng) {}
	static class Voucher {
		String id, cinema, amount, content;
		LocalDate start, end;
		LocalTime issue;
		int stock;
		Set<String> claimed = new HashSet<>();
	}
	static class Shake {
		String id, name, summary, content, type;
		LocalDate start, end;
		int prizes;
		Set<String> winners = new HashSet<>();
	}
	static class Game {
		String id, name, intro, flag;
		Map<String, Integer> best = new HashMap<>();
	}
	record Item(String name, String describe, int cost) {}
	record Ad(String id, String pos, String title, String body) {}

	private int port;
	private HttpServer http;
	private ExecutorService pool;
	private final SecureRandom rnd = new SecureRandom();
	private boolean online;
	private int versionCode = 1;
	private int nextId = 1;
	private final Map<String, String> codes = new HashMap<>(); // mobile -> last SMS code
	private final Map<String, User> users = new LinkedHashMap<>(); // accid -> user
	private final Map<String, Event> events = new LinkedHashMap<>();
	private final List<Comment> comments = new ArrayList<>();
	private final Map<String, Msg> msgs = new LinkedHashMap<>();
	private final List<Gift> gifts = new ArrayList<>();
	private final List<City> cities = new ArrayList<>();
	private final List<Cinema> cinemas = new ArrayList<>();
	private final Map<String, Voucher> vouchers = new LinkedHashMap<>();
	private final Map<String, Shake> shakes = new LinkedHashMap<>();
	private final Map<String, Game> games = new LinkedHashMap<>();
	private final List<Item> items = new ArrayList<>();
	private final List<Ad> ads = new ArrayList<>();
	private final List<String[]> feedback = new ArrayList<>();
	private final Map<String, byte[]> pngs = new HashMap<>();

	private StubServer(int port) {
		this.port = port;
		seed();
	}

	// ---- interface ----
	public static StubServer start(int port) {
		StubServer s = new StubServer(port);
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		} catch (IOException e) {
			throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
		}
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-backend");
			t.setDaemon(true);
			return t;
		});
		s.port = s.http.getAddress().getPort(); // the port chosen when 0 was asked for
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public synchronized String smsCode(String mobile) {
		return codes.get(mobile);
	}

	public synchronized void setOffline() {
		online = false;
	}

	public synchronized void setVersion(int versionCode) {
		this.versionCode = versionCode;
	}

	public String server() {
		return "http://127.0.0.1:" + port;
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("stub backend listening on " + s.server());
	}

	// ---- seed ----
	private void seed() {
		LocalDate today = LocalDate.now();
		LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
		cities.add(new City("深圳", "340", 22.5431, 114.0579));
		cities.add(new City("北京", "131", 39.9042, 116.4074));
		cities.add(new City("上海", "289", 31.2304, 121.4737));
		User wang = account("13800000001"), xing = account("13800000002");
		wang.nick = "影迷小王"; wang.avatar = "animal_cat";
		xing.nick = "星光"; xing.avatar = "character_girl";
		for (LocalDate d = today.withDayOfMonth(1); d.isBefore(today); d = d.plusDays(1)) {
			wang.signs.add(d);
			wang.points += 5;
			wang.recs.add(new Rec("每日签到", 5, d.atTime(9, 0).format(SEC), "1"));
		}
		Object[][] ev = {
			{"深圳", "《星际远航》深圳首映见面会", 3, "星际影业", "科幻,首映,明星"},
			{"深圳", "周末电影音乐会", 5, "深圳中心影城", "音乐,周末"},
			{"深圳", "导演面对面：青春片分享会", 8, "青春电影节", "导演,分享"},
			{"深圳", "经典港片重映之夜", -10, "南山海岸影城", "经典,重映"},
			{"深圳", "动画电影亲子观影日", 12, "罗湖万象影城", "亲子,动画"},
			{"深圳", "影迷签售会", -20, "宝安星河影城", "签售"},
			{"深圳", "新片点映：悬疑之夜", 15, "龙岗天虹影城", "悬疑,点映"},
			{"北京", "《长城往事》主创见面会", 4, "北京王府井影城", "明星,见面会"},
			{"北京", "国际电影节影迷沙龙", 9, "电影节组委会", "沙龙,影迷"},
			{"北京", "老电影修复展映", -5, "中关村影城", "经典,修复"},
			{"上海", "上海影城明星红毯", 6, "上海人民广场影城", "红毯,明星"},
			{"上海", "独立电影放映交流会", -3, "陆家嘴影城", "独立电影"}};
		for (Object[] e : ev) {
			Event x = new Event();
			x.id = String.valueOf(events.size() + 1);
			x.city = (String) e[0]; x.name = (String) e[1]; x.source = (String) e[3]; x.tags = (String) e[4];
			x.start = today.plusDays((Integer) e[2]).atTime(19, 30);
			x.ended = (Integer) e[2] < 0;
			x.details = x.name + "，地点：" + x.source + "。现场有互动环节和惊喜礼品，欢迎影迷朋友参加。";
			x.way = "在客户端点击“参加活动”报名，凭短信入场。";
			events.put(x.id, x);
		}
		favourite(wang, events.get("1"), true); favourite(xing, events.get("1"), true);
		favourite(xing, events.get("2"), true); favourite(wang, events.get("3"), true);
		favourite(wang, events.get("8"), true);
		Comment c1 = comment(events.get("1"), xing, null, "期待！一定要去现场", now.minusHours(5));
		comment(events.get("1"), wang, xing, "一起去呀", now.minusHours(3));
		like(c1, wang);
		comment(events.get("8"), wang, null, "主创阵容很强", now.minusHours(1));
		Object[][] cs = {
			{"101", "深圳中心影城", "深圳", "福田区福华三路88号", "IMAX,杜比全景声", 22.5367, 114.0551},
			{"102", "南山海岸影城", "深圳", "南山区文心五路33号", "4D,情侣座", 22.5170, 113.9380},
			{"103", "罗湖万象影城", "深圳", "罗湖区宝安南路1881号", "IMAX", 22.5412, 114.1118},
			{"104", "宝安星河影城", "深圳", "宝安区新湖路99号", "VIP厅", 22.5553, 113.8836},
			{"105", "龙岗天虹影城", "深圳", "龙岗区龙城大道66号", "杜比全景声", 22.7205, 114.2465},
			{"201", "北京王府井影城", "北京", "东城区王府井大街138号", "IMAX,巨幕", 39.9139, 116.4109},
			{"202", "三里屯影城", "北京", "朝阳区三里屯路19号", "4D", 39.9334, 116.4543},
			{"203", "中关村影城", "北京", "海淀区中关村大街15号", "情侣座", 39.9836, 116.3164},
			{"301", "上海人民广场影城", "上海", "黄浦区西藏中路268号", "IMAX", 31.2336, 121.4758},
			{"302", "陆家嘴影城", "上海", "浦东新区陆家嘴环路1000号", "杜比全景声,4D", 31.2397, 121.4998}};
		for (Object[] c : cs)
			cinemas.add(new Cinema((String) c[0], (String) c[1], (String) c[2], (String) c[3], (String) c[4], (Double) c[5], (Double) c[6]));
		// id, cinema, amount, start offset, end offset, issue time, stock
		Object[][] vs = {
			{"1", "101", "20", -1, 30, "00:00", 100}, {"2", "102", "15", 5, 30, "00:00", 100},
			{"3", "103", "30", -30, -1, "00:00", 100}, {"4", "201", "25", -2, 20, "00:00", 0},
			{"5", "202", "10", -1, 20, "23:59", 50}, {"6", "301", "20", -1, 10, "00:00", 2}};
		for (Object[] v : vs) {
			Voucher x = new Voucher();
			x.id = (String) v[0]; x.cinema = (String) v[1]; x.amount = v[2] + "元";
			x.start = today.plusDays((Integer) v[3]); x.end = today.plusDays((Integer) v[4]);
			x.issue = LocalTime.parse((String) v[5]); x.stock = (Integer) v[6];
			x.content = "凭券在" + cinema(x.cinema).name() + "购票立减" + x.amount + "，每人限领一张，不与其他优惠同享。";
			vouchers.put(x.id, x);
		}
		// id, name, gift type (1 ticket, 2 voucher, 3 gift, 4 other), start offset, end offset, prizes
		Object[][] ss = {
			{"1", "摇电影票", "1", -3, 10, 3}, {"2", "爆米花套餐", "3", -1, 7, 1},
			{"3", "圣诞观影礼", "4", -40, -10, 5}, {"4", "新春代金券", "2", 3, 20, 5}};
		for (Object[] s : ss) {
			Shake x = new Shake();
			x.id = (String) s[0]; x.name = (String) s[1]; x.type = (String) s[2];
			x.start = today.plusDays((Integer) s[3]); x.end = today.plusDays((Integer) s[4]); x.prizes = (Integer) s[5];
			x.summary = "摇一摇赢取" + x.name + "，奖品有限，先到先得";
			x.content = "中奖后奖品放入“我的礼品”，请在有效期内到影院前台出示券码兑换。";
			shakes.put(x.id, x);
		}
		claimShake(shakes.get("3"), wang);
		claimVoucher(vouchers.get("1"), wang);
		String[][] gs = {{"1", "贱人快跑", "jianren", "躲开障碍，看谁跑得最远"}, {"2", "找你妹", "nimei", "在图中找出指定物品"},
			{"3", "萌一宝答题", "subject", "电影知识问答"}};
		for (String[] g : gs) {
			Game x = new Game();
			x.id = g[0]; x.name = g[1]; x.flag = g[2]; x.intro = g[3];
			games.put(x.id, x);
		}
		games.get("1").best.put(xing.accid, 860); games.get("1").best.put(wang.accid, 530);
		games.get("2").best.put(xing.accid, 420);
		items.add(new Item("电影票兑换券", "500积分兑换2D电影票一张", 500));
		items.add(new Item("爆米花中份", "200积分兑换爆米花中份", 200));
		items.add(new Item("可乐", "100积分兑换可乐一杯", 100));
		items.add(new Item("3D眼镜", "300积分兑换3D眼镜一副", 300));
		ads.add(new Ad("1", "1048", "新片速递", "本周新片抢先看，登录即送积分。"));
		ads.add(new Ad("2", "1047", "会员日半价", "每周二会员日，指定影院半价观影。"));
		ads.add(new Ad("3", "1047", "摇一摇送票", "到影院连上官方WiFi，摇一摇赢电影票。"));
	}

	// ---- state changes shared by the seed and the calls ----
	private String id() {
		return String.valueOf(nextId++);
	}

	private User account(String mobile) {
		for (User u : users.values())
			if (u.mobile.equals(mobile)) return u;
		User u = new User();
		u.accid = String.valueOf(10001 + users.size());
		u.mobile = mobile;
		users.put(u.accid, u);
		return u;
	}

	private User byMobile(String mobile) {
		for (User u : users.values())
			if (u.mobile.equals(mobile)) return u;
		return null;
	}

	private String issueCode(String mobile) {
		String code = String.format("%06d", rnd.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("[stub backend] SMS code for " + mobile + ": " + code);
		return code;
	}

	private void points(User u, int score, String note, String type) {
		u.points += score;
		u.recs.add(new Rec(note, score, LocalDateTime.now().format(SEC), type));
	}

	private void favourite(User u, Event e, boolean add) {
		if (add) { e.favs.add(u.accid); u.favs.remove(e.id); u.favs.add(0, e.id); }
		else { e.favs.remove(u.accid); u.favs.remove(e.id); }
	}

	private Comment comment(Event e, User u, User replyTo, String text, LocalDateTime time) {
		Comment c = new Comment();
		c.id = id(); c.event = e.id; c.user = u.accid; c.reply = replyTo == null ? "" : replyTo.accid;
		c.content = text; c.time = time;
		comments.add(c);
		if (replyTo != null && replyTo != u) {
			String head = "";
			for (Comment o : comments)
				if (o.event.equals(e.id) && o.user.equals(replyTo.accid) && o != c) head = o.content;
			message(replyTo, u, e, text, head, time);
		}
		return c;
	}

	private void like(Comment c, User u) {
		c.likes.add(u.accid);
		if (!c.user.equals(u.accid)) message(users.get(c.user), u, events.get(c.event), "", c.content, LocalDateTime.now());
	}

	private void message(User to, User from, Event e, String text, String head, LocalDateTime time) {
		Msg m = new Msg();
		m.id = id(); m.to = to.accid; m.from = from.accid; m.event = e.id; m.content = text; m.head = head; m.time = time;
		msgs.put(m.id, m);
	}

	private Gift gift(User u, String title, String note, String img, LocalDateTime valid, String sourceType, String actType, String sourceId) {
		Gift g = new Gift();
		g.id = id(); g.accid = u.accid; g.title = title; g.note = note; g.img = img; g.valid = valid.format(MIN);
		g.sourceType = sourceType; g.actType = actType; g.sourceId = sourceId;
		g.coupon = String.format("%04d%08d", Integer.parseInt(g.id) % 10000, rnd.nextInt(100000000));
		g.intro = "请在有效期内凭券码到影院前台兑换。";
		g.details = note + (note.endsWith("。") ? "" : "。") + "券码仅限本人使用，过期作废。";
		gifts.add(0, g);
		return g;
	}

	private void claimShake(Shake s, User u) {
		s.prizes--;
		s.winners.add(u.accid);
		Gift g = gift(u, s.name, s.summary, "img/shake_" + s.id + ".png", s.end.plusDays(30).atTime(23, 59), "1", s.type, s.id);
		g.intro = s.content;
	}

	private void claimVoucher(Voucher v, User u) {
		v.stock--;
		v.claimed.add(u.accid);
		gift(u, cinema(v.cinema).name() + v.amount + "代金券", v.content, "img/voucher_" + v.id + ".png", v.end.atTime(23, 59), "2", "2", v.id);
	}

	private Cinema cinema(String id) {
		for (Cinema c : cinemas)
			if (c.id().equals(id)) return c;
		return null;
	}

	private String voucherState(Voucher v, String accid) {
		LocalDate today = LocalDate.now();
		if (today.isBefore(v.start)) return "1";
		if (today.isAfter(v.end)) return "6";
		if (v.claimed.contains(accid)) return "8";
		if (v.stock <= 0) return "4";
		if (LocalTime.now().isBefore(v.issue)) return "3";
		return "2";
	}

	private String shakeState(Shake s) {
		LocalDate today = LocalDate.now();
		return today.isBefore(s.start) ? "1" : today.isAfter(s.end) ? "3" : "2";
	}

	private String state(User u, String task) { // 0 not done, 1 done and claimable, 2 claimed
		if (u.tasks.contains(task)) return "2";
		boolean done = switch (task) {
			case "1" -> true;
			case "2" -> !u.avatar.isEmpty();
			default -> !u.nick.isEmpty();
		};
		return done ? "1" : "0";
	}

	private String signState(User u, int days) {
		String key = monthKey() + ":" + days;
		if (u.signClaims.contains(key)) return "2";
		return signsThisMonth(u).size() >= days ? "1" : "0";
	}

	private static String monthKey() {
		return LocalDate.now().toString().substring(0, 7);
	}

	private List<LocalDate> signsThisMonth(User u) {
		List<LocalDate> l = new ArrayList<>();
		for (LocalDate d : u.signs)
			if (d.toString().startsWith(monthKey())) l.add(d);
		return l;
	}

	private String name(User u) {
		return u.nick;
	}

	private static String city(String s) {
		s = s == null ? "" : s.trim();
		return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
	}

	static long metres(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return Math.round(2 * r * Math.asin(Math.min(1, Math.sqrt(a))));
	}

	static <T> List<T> page(List<T> all, int page, int limit) {
		if (limit <= 0 || page < 0) return List.of();
		int from = page * limit;
		return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + limit));
	}

	// ---- HTTP ----
	private record Resp(int status, String type, byte[] body, String location) {}

	private void serve(HttpExchange x) throws IOException {
		Resp r;
		try {
			Map<String, String> p = params(x);
			String host = x.getRequestHeaders().getFirst("Host");
			host = host == null ? "127.0.0.1:" + port : host;
			synchronized (this) {
				r = route(x.getRequestURI().getPath(), host, p, x.getRemoteAddress().getAddress().getHostAddress());
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = new Resp(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
		}
		if (r.location != null) x.getResponseHeaders().set("Location", r.location);
		x.getResponseHeaders().set("Content-Type", r.type);
		if (r.body.length == 0) x.sendResponseHeaders(r.status, -1);
		else {
			x.sendResponseHeaders(r.status, r.body.length);
			try (OutputStream o = x.getResponseBody()) { o.write(r.body); }
		}
		x.close();
	}

	private static Map<String, String> params(HttpExchange x) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		decode(x.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, p);
		String ct = x.getRequestHeaders().getFirst("Content-Type");
		Charset cs = StandardCharsets.UTF_8;
		if (ct != null && ct.toLowerCase().contains("charset="))
			try { cs = Charset.forName(ct.substring(ct.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim()); } catch (RuntimeException e) { }
		try (InputStream in = x.getRequestBody()) {
			String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
			if (ct == null || ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) decode(body, cs, p);
		}
		return p;
	}

	private static void decode(String s, Charset cs, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (kv.isEmpty()) continue;
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			try { p.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs)); } catch (IllegalArgumentException e) { p.put(k, v); }
		}
	}

	private static Resp json(Object o) {
		StringBuilder sb = new StringBuilder();
		js(sb, o);
		return new Resp(200, "application/json; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8), null);
	}

	private static Resp ok(Object data) {
		return json(m("code", "00", "msg", "成功", "data", data));
	}

	private static Resp err(String code, String msg) {
		return json(m("code", code, "msg", msg));
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	static void js(StringBuilder sb, Object o) {
		if (o == null) sb.append("null");
		else if (o instanceof Map<?, ?> map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : map.entrySet()) {
				if (!first) sb.append(',');
				first = false;
				js(sb, String.valueOf(e.getKey()));
				sb.append(':');
				js(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection<?> c) {
			sb.append('[');
			boolean first = true;
			for (Object e : c) {
				if (!first) sb.append(',');
				first = false;
				js(sb, e);
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) sb.append(o);
		else {
			sb.append('"');
			for (char ch : o.toString().toCharArray()) {
				switch (ch) {
					case '"' -> sb.append("\\\"");
					case '\\' -> sb.append("\\\\");
					case '\n' -> sb.append("\\n");
					case '\r' -> sb.append("\\r");
					case '\t' -> sb.append("\\t");
					default -> { if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch)); else sb.append(ch); }
				}
			}
			sb.append('"');
		}
	}

	private static int num(Map<String, String> p, String k, int def) {
		try { return Integer.parseInt(p.getOrDefault(k, "").trim()); } catch (NumberFormatException e) { return def; }
	}

	private static boolean mobileOk(String m) {
		return m != null && m.matches("1[34578]\\d{9}");
	}

	private Resp route(String path, String host, Map<String, String> p, String client) {
		String base = "http://" + host;
		String h = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
		if (h.equalsIgnoreCase("www.baidu.com")) { // the captive-portal probe
			if (online) return html("百度一下", "<p>已连接互联网。</p>");
			return new Resp(302, "text/html; charset=UTF-8", new byte[0],
				"http://portal.example/portal/login?wlanuserip=" + client + "&wlanacname=stub-ac&ssid=e-WiFi");
		}
		String a = p.getOrDefault("accid", "");
		User u = users.get(a);
		switch (path) {
			// ---- captive portal and configuration ----
			case "/app/config":
				return json(m("wifi", List.of(m("ssid", "e-WiFi", "type", "jfwx"), m("ssid", "ewifi", "type", "jfwx"),
						m("ssid", "CGV free wifi", "type", "jfwx"), m("ssid", "WO-FreeWifi", "type", "jfkl")),
					"servers", List.of(m("server", "portal.example", "type", "jfwx", "keys", "wlanuserip,wlanacname,ssid", "push", "portal.example"))));
			case "/jfapp/getAuth": {
				String mobile = p.getOrDefault("mobile", "");
				if (!mobileOk(mobile)) return err("01", "手机号码错误");
				issueCode(mobile);
				return err("00", "验证码已发送");
			}
			case "/jfapp/auth": {
				String mobile = p.getOrDefault("mobile", ""), code = p.getOrDefault("authCode", "");
				User known = byMobile(mobile);
				boolean pass = mobileOk(mobile) && (code.isEmpty() ? known != null && known.portal : code.equals(codes.get(mobile)));
				if (!pass) return err("-1", "验证码错误");
				User v = account(mobile);
				v.portal = true;
				online = true;
				return ok(m("mobile", mobile, "bid", "1", "tradetype", p.getOrDefault("trade", "1"), "btype", "jfwx",
					"url", "/portal/welcome", "accid", v.accid, "nickName", v.nick, "avatar", v.avatar, "redirectUrl", ""));
			}
			case "/portal/login":
				return html("WiFi认证", "<p>欢迎使用免费WiFi。</p><p>请在客户端输入手机号码和短信验证码完成认证。</p>");
			case "/portal/welcome":
				return html("认证成功", "<p>认证成功，您已可以上网。</p>");
			// ---- account, login, points ----
			case "/login/sendSms": {
				String mobile = p.getOrDefault("mobile", "");
				if (!mobileOk(mobile)) return err("01", "手机号码错误");
				issueCode(mobile);
				return err("00", "验证码已发送");
			}
			case "/login/sms": {
				String mobile = p.getOrDefault("mobile", ""), code = p.getOrDefault("verCode", "");
				if (!mobileOk(mobile) || code.isEmpty() || !code.equals(codes.get(mobile))) return err("12", "验证码错误");
				User v = account(mobile);
				return ok(m("accid", v.accid, "nick_name", v.nick, "avatar", v.avatar, "mobile", v.mobile));
			}
			case "/account/getUser":
				if (u == null) return err("01", "用户不存在");
				return ok(m("accid", u.accid, "nick_name", u.nick, "mobile", u.mobile, "avatar", u.avatar));
			case "/account/editUser":
				if (u == null) return err("01", "用户不存在");
				if (p.containsKey("nick_name")) {
					String n = p.get("nick_name").trim();
					if (n.isEmpty()) return err("01", "昵称不能为空");
					u.nick = n;
				}
				if (p.containsKey("avatar")) {
					String av = p.get("avatar").trim();
					if (av.isEmpty()) return err("01", "头像不能为空");
					u.avatar = av;
				}
				return err("00", "修改成功");
			case "/cinema/accountCenter/getUserData": {
				if (u == null) return err("01", "用户不存在");
				int unread = 0;
				for (Msg x : msgs.values()) if (x.to.equals(u.accid) && !x.read) unread++;
				return ok(m("accid", u.accid, "nick_name", u.nick, "avatar", u.avatar, "mobile", u.mobile,
					"noReadNum", String.valueOf(unread), "integral", String.valueOf(u.points), "sign", String.valueOf(u.signs.contains(LocalDate.now()))));
			}
			case "/cinema/sign/doSign":
				if (u == null) return err("01", "用户不存在");
				if (!u.signs.add(LocalDate.now())) return err("02", "今天已经签到过了");
				points(u, 5, "每日签到", "1");
				return ok(String.valueOf(u.points));
			case "/cinema/sign/signGift": {
				if (u == null) return err("01", "用户不存在");
				List<String> days = new ArrayList<>();
				for (LocalDate d : signsThisMonth(u)) days.add(d.format(DAY));
				return ok(m("avatar", u.avatar, "nick_name", u.nick, "integral", String.valueOf(u.points),
					"count_date", String.valueOf(days.size()), "sign_date", String.join(",", days),
					"day", String.valueOf(LocalDate.now().getDayOfMonth()), "sign_today", String.valueOf(u.signs.contains(LocalDate.now())),
					"sign_seven", signState(u, 7), "sign_fifteen", signState(u, 15), "sign_thirty", signState(u, 30)));
			}
			case "/cinema/sign/getSignGift": {
				if (u == null) return err("01", "用户不存在");
				int n = num(p, "signType", 0);
				if (n != 7 && n != 15 && n != 30) return err("01", "参数错误");
				if (!signState(u, n).equals("1")) return err("02", "不能领取");
				u.signClaims.add(monthKey() + ":" + n);
				Gift g = gift(u, "签到" + n + "天礼包", "本月累计签到" + n + "天奖励：爆米花" + (n / 7) + "份", "img/sign_" + n + ".png",
					LocalDate.now().plusDays(30).atTime(23, 59), "1", "3", String.valueOf(n));
				return ok(g.id);
			}
			case "/cinema/accountCenter/integrationCenter": {
				if (u == null) return err("01", "用户不存在");
				List<Object> hot = new ArrayList<>();
				for (int i = 0; i < items.size(); i++)
					hot.add(m("commodity_name", items.get(i).name(), "commodity_describe", items.get(i).describe(), "commodity_img", base + "/img/item_" + (i + 1) + ".png"));
				return ok(m("avatar", u.avatar, "nick_name", u.nick, "integral", String.valueOf(u.points),
					"sign", String.valueOf(u.signs.contains(LocalDate.now())), "hotCommodity", hot));
			}
			case "/integral/earnPoints":
				if (u == null) return err("01", "用户不存在");
				return ok(m("avatar", u.avatar, "nick_name", u.nick, "integral", String.valueOf(u.points),
					"isSign", String.valueOf(u.signs.contains(LocalDate.now())), "isSetName", state(u, "3"), "isVip", state(u, "1"),
					"isSetHead", state(u, "2"), "isGameJianRen", played(u, "jianren"), "isGameNiMei", played(u, "nimei"), "isSubject", played(u, "subject")));
			case "/integral/ReceivePoints": {
				if (u == null) return err("01", "用户不存在");
				String t = p.getOrDefault("type", "");
				if (!t.equals("1") && !t.equals("2") && !t.equals("3")) return err("01", "参数错误");
				if (!state(u, t).equals("1")) return err("02", "不能领取");
				u.tasks.add(t);
				points(u, t.equals("1") ? 100 : 10, t.equals("1") ? "注册会员" : t.equals("2") ? "设置头像" : "设置昵称", "2");
				return ok(String.valueOf(u.points));
			}
			case "/integral/lists": {
				if (u == null) return err("-1", "用户不存在");
				List<Object> all = new ArrayList<>();
				for (int i = u.recs.size() - 1; i >= 0; i--) {
					Rec r = u.recs.get(i);
					all.add(m("note", r.note(), "score", String.valueOf(r.score()), "createTime", r.time(), "sourceType", r.type()));
				}
				List<Object> pg = page(all, num(p, "offset", 1) - 1, num(p, "limit", 10));
				if (pg.isEmpty()) return err("02", "没有更多数据");
				return ok(m("total", String.valueOf(u.points), "lists", pg));
			}
			case "/cinema/playintegralh5/getAccessUrl":
				if (u == null) return err("01", "用户不存在");
				return ok(base + "/mall/index.html?accid=" + u.accid);
			// ---- star meetings, comments, messages ----
			case "/cinema/starMeeting/queryListByCity": {
				String c = city(p.get("city_name"));
				List<Object> all = new ArrayList<>();
				for (Event e : events.values()) if (c.isEmpty() || e.city.equals(c)) all.add(event(e, a, base));
				if (all.isEmpty()) return err("01", "该城市暂无活动");
				List<Object> pg = page(all, num(p, "offset", 0), num(p, "limit", 5));
				return pg.isEmpty() ? err("02", "没有更多数据") : ok(pg);
			}
			case "/cinema/starMeeting/getListByName": {
				String n = p.getOrDefault("name", "").trim();
				List<Object> all = new ArrayList<>();
				for (Event e : events.values()) if (e.name.contains(n)) all.add(event(e, a, base));
				List<Object> pg = page(all, num(p, "offset", 0), num(p, "limit", 5));
				return pg.isEmpty() ? err("02", "没有更多数据") : ok(pg);
			}
			case "/cinema/starMeeting/getFavoriteListByUser": {
				if (u == null) return err("-1", "用户不存在");
				List<Object> all = new ArrayList<>();
				for (String id : u.favs) all.add(event(events.get(id), a, base));
				List<Object> pg = page(all, num(p, "offset", 0), num(p, "limit", 5));
				return pg.isEmpty() ? err("02", "没有更多数据") : ok(pg);
			}
			case "/cinema/starMeeting/selectByPrimaryKey": {
				Event e = events.get(p.getOrDefault("key", ""));
				if (e == null) return err("01", "活动不存在");
				Map<String, Object> d = event(e, a, base);
				d.put("startDate", e.start.format(MIN));
				d.put("source", e.source);
				d.put("attend_url", base + "/attend/" + e.id + ".html");
				d.put("details", e.details);
				d.put("attend_way", e.way);
				d.put("tags", e.tags);
				return ok(d);
			}
			case "/cinema/events/favorite": {
				Event e = events.get(p.getOrDefault("eventId", ""));
				User v = users.get(p.getOrDefault("userId", ""));
				if (e == null || v == null) return err("04", "参数错误");
				String flag = p.getOrDefault("flag", "");
				if (flag.equals("0")) {
					if (e.favs.contains(v.accid)) return err("02", "已经想去了");
					favourite(v, e, true);
				} else if (flag.equals("1")) {
					if (!e.favs.contains(v.accid)) return err("03", "还没有想去");
					favourite(v, e, false);
				} else return err("04", "参数错误");
				return ok(String.valueOf(e.favs.size()));
			}
			case "/cinema/events/getEventComments": {
				Event e = events.get(p.getOrDefault("eventId", ""));
				if (e == null) return err("01", "活动不存在");
				String me = p.getOrDefault("userId", "");
				List<Comment> l = new ArrayList<>();
				for (Comment c : comments) if (c.event.equals(e.id)) l.add(c);
				l.sort(Comparator.comparingInt((Comment c) -> -c.likes.size()).thenComparing((Comment c) -> c.time, Comparator.reverseOrder()));
				List<Object> out = new ArrayList<>();
				for (Comment c : l) {
					User w = users.get(c.user), r = users.get(c.reply);
					out.add(m("message_id", c.id, "user_id", w.accid, "user_name", name(w), "user_telephone_no", w.mobile, "avatar", w.avatar,
						"message_content", c.content, "create_time", c.time.format(SEC), "disPublishDate", c.time.format(MIN),
						"reply_to_user_id", c.reply, "reply_to_user_name", r == null ? "" : name(r), "re_user_tele_no", r == null ? "" : r.mobile,
						"opt_in_count", String.valueOf(c.likes.size()), "is_opt_in", c.likes.contains(me) ? "1" : "0"));
				}
				return ok(out);
			}
			case "/cinema/events/sendComment": {
				Event e = events.get(p.getOrDefault("eventId", ""));
				User v = users.get(p.getOrDefault("userId", ""));
				String text = p.getOrDefault("commentContent", "").trim(), rid = p.getOrDefault("replyToUserId", "");
				User r = users.get(rid);
				if (e == null || v == null || text.isEmpty() || (!rid.isEmpty() && r == null)) return err("01", "评论失败");
				return ok(comment(e, v, r, text, LocalDateTime.now()).id);
			}
			case "/cinema/events/optIn": {
				Comment c = null;
				for (Comment x : comments) if (x.id.equals(p.getOrDefault("messageId", ""))) c = x;
				User v = users.get(p.getOrDefault("userId", ""));
				if (c == null || v == null) return err("01", "参数错误");
				if (c.likes.contains(v.accid)) return err("02", "已经点过赞了");
				like(c, v);
				return ok(String.valueOf(c.likes.size()));
			}
			case "/cinema/myMessage/getMyMessageList": {
				User v = users.get(p.getOrDefault("userId", ""));
				if (v == null) return err("-1", "用户不存在");
				List<Msg> l = new ArrayList<>();
				for (Msg x : msgs.values()) if (x.to.equals(v.accid)) l.add(x);
				if (l.isEmpty()) return err("01", "暂无消息");
				l.sort(Comparator.comparing((Msg x) -> x.time).reversed());
				List<Object> out = new ArrayList<>();
				for (Msg x : page(l, num(p, "offset", 0), num(p, "limit", 10))) {
					User f = users.get(x.from);
					out.add(m("message_id", x.id, "user_name", f.nick.isEmpty() ? f.mobile.substring(0, 3) + "****" + f.mobile.substring(7) : f.nick,
						"create_time", x.time.format(MIN), "is_read", x.read ? "1" : "0", "message_content", x.content, "avatar", f.avatar,
						"ref_id", x.event, "ref_name", events.get(x.event).name, "msg_content_head", x.head));
				}
				return out.isEmpty() ? err("02", "没有更多数据") : ok(out);
			}
			case "/cinema/myMessage/updateIsReadByMsgId": {
				Msg x = msgs.get(p.getOrDefault("msgId", ""));
				if (x == null) return err("01", "消息不存在");
				x.read = true;
				return err("00", "成功");
			}
			// ---- gifts, vouchers, shake, games, cinemas, ads, feedback, version ----
			case "/gift/lists": {
				if (u == null) return err("-1", "用户不存在");
				List<Object> all = new ArrayList<>();
				for (Gift g : gifts)
					if (g.accid.equals(u.accid))
						all.add(m("id", g.id, "title", g.title, "note", g.note, "img", base + "/" + g.img, "validTime", g.valid, "state", g.state,
							"sourceType", g.sourceType, "activity_type", g.actType, "sourceId", g.sourceId));
				List<Object> pg = page(all, num(p, "offset", 1) - 1, num(p, "limit", 5));
				return pg.isEmpty() ? err("02", "没有更多数据") : ok(pg);
			}
			case "/gift/details": {
				for (Gift g : gifts)
					if (g.id.equals(p.getOrDefault("presentId", "")))
						return ok(m("id", g.id, "img", base + "/" + g.img, "name", g.title, "introductions", g.intro, "details", g.details,
							"activity_abstract", g.note, "coupon_code", g.coupon, "valid_time", g.valid, "state", g.state));
				return err("01", "礼品不存在");
			}
			case "/cinema/api/voucher/getdetail": {
				Voucher v = vouchers.get(p.getOrDefault("voucher_id", ""));
				if (v == null) return err("01", "代金券不存在");
				return ok(m("voucher_id", v.id, "voucher_name", v.amount + "代金券", "cinema_name", cinema(v.cinema).name(), "voucher_amount", v.amount.replace("元", ""),
					"start_time", v.start.format(DAY), "end_time", v.end.format(DAY), "voucher_content", v.content,
					"state", voucherState(v, a), "issue_time", v.issue.format(HM), "voucher_number", String.valueOf(Math.max(0, v.stock))));
			}
			case "/cinema/api/voucher/getcoupon": {
				Voucher v = vouchers.get(p.getOrDefault("voucher_id", ""));
				if (v == null || u == null) return err("01", "参数错误");
				String s = voucherState(v, a);
				if (!s.equals("2")) return err(s.equals("8") ? "02" : s.equals("4") ? "03" : "01", "不能领取");
				claimVoucher(v, u);
				return err("00", "领取成功");
			}
			case "/cinema/api/activity/getdetail": {
				Shake s = shakes.get(p.getOrDefault("activity_id", ""));
				if (s == null) return err("01", "活动不存在");
				String st = shakeState(s);
				boolean won = s.winners.contains(a), can = st.equals("2") && u != null && !won && s.prizes > 0;
				if (st.equals("2") && !won && s.prizes <= 0) return err("01", "奖品已被领完");
				return ok(m("activity_id", s.id, "activity_name", s.name, "activity_summary", s.summary, "activity_img", base + "/img/shake_" + s.id + ".png",
					"activity_content", s.content, "activity_url", "", "activity_type", s.type, "activity_status", st, "state", st,
					"start_time", s.start.format(DAY), "end_time", s.end.format(DAY), "valid_time", s.end.plusDays(30).format(DAY),
					"award_number", String.valueOf(s.prizes), "isget", can ? "1" : "0"));
			}
			case "/cinema/api/activity/getgift": {
				Shake s = shakes.get(p.getOrDefault("activity_id", ""));
				if (s == null || u == null || !shakeState(s).equals("2")) return err("01", "不能领取");
				if (s.winners.contains(u.accid)) return err("02", "已经领取过了");
				if (s.prizes <= 0) return err("03", "奖品已被领完");
				claimShake(s, u);
				return err("00", "领取成功");
			}
			case "/cinema/game/statisticsRank": {
				if (u == null) return err("-1", "用户不存在");
				List<Object> all = new ArrayList<>();
				for (Game g : games.values())
					if (g.best.containsKey(u.accid))
						all.add(m("game_id", g.id, "game_name", g.name, "game_introduce", g.intro, "game_logo", base + "/img/game_" + g.id + ".png",
							"rank", String.valueOf(rank(g, u.accid))));
				List<Object> pg = page(all, num(p, "offset", 1) - 1, num(p, "limit", 10));
				return pg.isEmpty() ? err("02", "没有更多数据") : ok(pg);
			}
			case "/cinema/getNearCinema":
				return nearCinemas(p);
			case "/poster/getAds": {
				List<Object> l = new ArrayList<>();
				for (Ad ad : ads)
					if (ad.pos().equals(p.getOrDefault("ad_pos", "")))
						l.add(m("img", base + "/img/ad_" + ad.id() + ".png", "ad_url", "/ad/" + ad.id() + ".html", "duration", "3"));
				return json(m("code", "00", "duration", "3", "data", l));
			}
			case "/feedback/add": {
				String text = p.getOrDefault("feedbackContent", "").trim();
				if (text.isEmpty()) return err("01", "意见内容不能为空");
				feedback.add(new String[] {text, p.getOrDefault("contact", ""), a});
				return err("00", "提交成功");
			}
			case "/static/douya_version.txt":
				return json(m("versionCode", String.valueOf(versionCode), "versionName", "1." + (versionCode - 1),
					"title", "发现新版本", "description", "版本 1." + (versionCode - 1) + "\\n修复已知问题，提升稳定性。", "url", base + "/static/update.apk"));
			case "/static/update.apk":
				return new Resp(200, "application/vnd.android.package-archive", apk(), null);
			default:
				return page(path, p, base);
		}
	}

	private Map<String, Object> event(Event e, String accid, String base) {
		return m("star_meeting_id", e.id, "name", e.name, "image_url", base + "/img/event_" + e.id + ".png", "city_name", e.city,
			"isHot", String.valueOf(e.favs.size() >= 2), "startTime", e.start.format(MIN), "start_time", e.start.format(MIN),
			"isCollect", String.valueOf(e.favs.contains(accid)), "status", e.ended ? "6" : "5", "favourite_count", String.valueOf(e.favs.size()));
	}

	private String played(User u, String flag) {
		for (Game g : games.values()) if (g.flag.equals(flag)) return String.valueOf(g.best.containsKey(u.accid));
		return "false";
	}

	private List<Map.Entry<String, Integer>> ranking(Game g) {
		List<Map.Entry<String, Integer>> l = new ArrayList<>(g.best.entrySet());
		l.sort(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
		return l;
	}

	private int rank(Game g, String accid) {
		List<Map.Entry<String, Integer>> l = ranking(g);
		for (int i = 0; i < l.size(); i++) if (l.get(i).getKey().equals(accid)) return i + 1;
		return 0;
	}

	private Resp nearCinemas(Map<String, String> p) {
		String lat = p.getOrDefault("lat", "").trim(), lng = p.getOrDefault("lng", "").trim();
		City c = null;
		double la = 0, ln = 0;
		boolean at = false;
		if (!lat.isEmpty() && !lng.isEmpty()) {
			try { la = Double.parseDouble(lat); ln = Double.parseDouble(lng); at = true; } catch (NumberFormatException e) { }
		}
		if (at) { // the position decides the city; city_code when it is nowhere near a seeded city
			long best = 100000;
			for (City x : cities) {
				long d = metres(la, ln, x.lat(), x.lng());
				if (d < best) { best = d; c = x; }
			}
			if (c == null) for (City x : cities) if (x.code().equals(p.getOrDefault("city_code", ""))) c = x;
		} else for (City x : cities) if (x.name().equals(city(p.get("city_name")))) c = x;
		if (c == null) return err("-1", "当前城市还没有影院");
		List<Cinema> l = new ArrayList<>();
		for (Cinema x : cinemas) if (x.city().equals(c.name())) l.add(x);
		if (l.isEmpty()) return err("-1", "当前城市还没有影院");
		final double fa = la, fn = ln;
		if (at) l.sort(Comparator.comparingLong((Cinema x) -> metres(fa, fn, x.lat(), x.lng())));
		List<Object> out = new ArrayList<>();
		for (Cinema x : page(l, num(p, "pageIndex", 1) - 1, num(p, "pageSize", 10)))
			out.add(m("cinema_id", x.id(), "cinema_name", x.name(), "address", x.address(),
				"distance", at ? String.valueOf(metres(la, ln, x.lat(), x.lng())) : "", "cinema_feature", x.feature()));
		return out.isEmpty() ? err("02", "没有更多数据") : ok(out);
	}

	// ---- pages and files ----
	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static Resp html(String title, String body) {
		String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
			+ "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
		return new Resp(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8), null);
	}

	private static String js(String call) {
		return "<a href=\"javascript:void(0)\" onclick=\"window.app." + call + "\">";
	}

	private Resp page(String path, Map<String, String> p, String base) {
		String a = p.getOrDefault("accid", "");
		User u = users.get(a);
		if (path.startsWith("/img/") && path.endsWith(".png"))
			return new Resp(200, "image/png", pngs.computeIfAbsent(path, StubServer::png), null);
		if (path.equals("/cinema/game/funny.html")) {
			StringBuilder b = new StringBuilder("<h3>摇一摇</h3><ul>");
			for (Shake s : shakes.values())
				b.append("<li>").append(js("openShake('" + s.id + "')")).append(esc(s.name)).append("</a> ").append(esc(s.summary))
					.append(shakeState(s).equals("2") ? "（进行中）" : shakeState(s).equals("1") ? "（未开始）" : "（已结束）").append("</li>");
			b.append("</ul><h3>代金券</h3><ul>");
			for (Voucher v : vouchers.values())
				b.append("<li>").append(js("openVoucher('" + v.id + "')")).append(esc(cinema(v.cinema).name() + " " + v.amount + "代金券")).append("</a></li>");
			b.append("</ul><h3>小游戏</h3><ul>");
			for (Game g : games.values())
				b.append("<li><a href=\"/cinema/game/play.html?accid=").append(esc(a)).append("&amp;gameId=").append(g.id).append("\">")
					.append(esc(g.name)).append("</a> ").append(esc(g.intro)).append("</li>");
			b.append("</ul><p>").append(js("openMyGame()")).append("我的游戏</a></p>");
			return html("好玩", b.toString());
		}
		if (path.equals("/cinema/game/play.html")) { // a round of a game: the score goes into its ranking
			Game g = games.get(p.getOrDefault("gameId", ""));
			if (g == null) return html("游戏", "<p>游戏不存在。</p>");
			if (u == null) return html(g.name, "<p>请先登录后再玩。</p>");
			int score = 100 + rnd.nextInt(900);
			g.best.merge(u.accid, score, Math::max);
			return html(g.name, "<p>本局得分：" + score + "，最高分：" + g.best.get(u.accid) + "</p><p><a href=\"/cinema/game/rankListDialog.html?accid="
				+ esc(a) + "&amp;gameId=" + g.id + "\">查看排行榜</a></p>");
		}
		if (path.equals("/cinema/game/rankListDialog.html")) {
			Game g = games.get(p.getOrDefault("gameId", ""));
			if (g == null) return html("排行榜", "<p>游戏不存在。</p>");
			StringBuilder b = new StringBuilder("<table><tr><th>名次</th><th>玩家</th><th>最高分</th></tr>");
			List<Map.Entry<String, Integer>> l = ranking(g);
			for (int i = 0; i < l.size() && i < 10; i++) {
				User w = users.get(l.get(i).getKey());
				String n = w.nick.isEmpty() ? w.mobile.substring(0, 3) + "****" + w.mobile.substring(7) : w.nick;
				b.append(w == u ? "<tr style=\"color:#f60\">" : "<tr>").append("<td>").append(i + 1).append("</td><td>").append(esc(n))
					.append("</td><td>").append(l.get(i).getValue()).append("</td></tr>");
			}
			b.append("</table>");
			if (u != null) b.append(rank(g, a) > 0 ? "<p>我的排名：第" + rank(g, a) + "名</p>" : "<p>您还没有玩过这个游戏。</p>");
			return html(g.name + "排行榜", b.toString());
		}
		if (path.startsWith("/index/")) {
			Cinema c = cinema(path.substring(7));
			if (c == null) return new Resp(404, "text/plain; charset=UTF-8", "no such cinema".getBytes(StandardCharsets.UTF_8), null);
			StringBuilder b = new StringBuilder("<p>地址：" + esc(c.address()) + "</p><p>特色：" + esc(c.feature()) + "</p><h3>代金券</h3><ul>");
			for (Voucher v : vouchers.values())
				if (v.cinema.equals(c.id())) b.append("<li>").append(js("openVoucher('" + v.id + "')")).append(esc(v.amount + "代金券")).append("</a></li>");
			b.append("</ul><h3>摇一摇</h3><ul>");
			for (Shake s : shakes.values())
				if (shakeState(s).equals("2")) b.append("<li>").append(js("openShake('" + s.id + "')")).append(esc(s.name)).append("</a></li>");
			return html(c.name(), b.append("</ul>").toString());
		}
		if (path.startsWith("/attend/") && path.endsWith(".html")) {
			Event e = events.get(path.substring(8, path.length() - 5));
			if (e != null) return html(e.name, "<p>时间：" + e.start.format(MIN) + "</p><p>" + esc(e.details) + "</p><p>" + esc(e.way) + "</p>");
		}
		if (path.startsWith("/ad/") && path.endsWith(".html"))
			for (Ad ad : ads)
				if (path.equals("/ad/" + ad.id() + ".html")) return html(ad.title(), "<p>" + esc(ad.body()) + "</p>");
		if (path.equals("/mall/index.html")) {
			StringBuilder b = new StringBuilder(u == null ? "<p>请先登录。</p>" : "<p>我的积分：" + u.points + "</p>");
			b.append("<ul>");
			for (int i = 0; i < items.size(); i++)
				b.append("<li><img src=\"/img/item_").append(i + 1).append(".png\" width=\"32\"> ").append(esc(items.get(i).name())).append("：")
					.append(esc(items.get(i).describe())).append("</li>");
			return html("积分商城", b.append("</ul>").toString());
		}
		return new Resp(404, "text/plain; charset=UTF-8", ("not served: " + path).getBytes(StandardCharsets.UTF_8), null);
	}

	/** A 32x32 checkered PNG whose colour comes from the name. */
	static byte[] png(String name) {
		int w = 32, c = name.hashCode() | 0x404040;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < w; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int k = ((x / 8 + y / 8) & 1) == 0 ? c : c | 0xc0c0c0;
				raw.write(k >> 16); raw.write(k >> 8); raw.write(k);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) z.write(buf, 0, d.deflate(buf));
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		int n = data.length;
		out.writeBytes(new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
		out.writeBytes(t);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long v = crc.getValue();
		out.writeBytes(new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
	}

	/** The file the version check offers: a small archive naming the version. */
	private byte[] apk() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write(("versionCode=" + versionCode + "\n").getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return b.toByteArray();
	}
}
