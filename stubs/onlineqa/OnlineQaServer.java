/*
 * Replacement for the app's backend web service, http://onlineqa.example/MobiMain.svc/<path>, which
 * cannot be had (outside server). A small HTTP server on loopback that keeps users, questions and
 * answers, collections, help questions, circles, campaigns, coins, pay and consume records, credits,
 * chat messages and uploaded files in memory, seeded from seed.json beside this class. Every reply is
 * computed from the request and that state, in the form the app's webservice classes parse (quoted
 * codes, bare numbers, raw or double-encoded JSON). The teacher's program, the service staff's chat and
 * the payment provider's notice reach the state through the public methods below, as those programs
 * would; the app reaches the server through the system property wenba.server (JsonDataGetApi).
 */
package onlineqa;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OnlineQaServer {
	private static final String PREFIX = "/MobiMain.svc/";
	private static final String FILES = "/files/";
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[] PROFILE = { "USNAME", "TEL", "Phone", "EMAIL", "XINGBIE", "NIANJI", "NIANJINAME",
			"SHENG", "SHENGNAME", "CITY", "CITYNAME", "TOUXIANG", "model" };

	private final JsonObject seed;
	private final JsonArray grades = new JsonArray(), subjects = new JsonArray(), provinces = new JsonArray(),
			cities = new JsonArray(), prices = new JsonArray();
	private final List<JsonObject> users = new ArrayList<>();
	private final Map<String, JsonObject> questions = new LinkedHashMap<>();
	private final List<JsonObject> collects = new ArrayList<>();
	private final Map<String, JsonObject> helps = new LinkedHashMap<>();
	private final List<JsonObject> helpAnswers = new ArrayList<>();
	private final Map<String, JsonObject> topics = new LinkedHashMap<>();
	private final List<JsonObject> topicReplies = new ArrayList<>();
	private final List<JsonObject> campaignReplies = new ArrayList<>();
	private final List<JsonObject> payRecs = new ArrayList<>();
	private final List<JsonObject> consumes = new ArrayList<>();
	private final List<JsonObject> exchanges = new ArrayList<>();
	private final List<Msg> messages = new ArrayList<>();
	private final List<JsonObject> feedback = new ArrayList<>();
	/** Credit events per user GUID, each "actionId|yyyy-MM-dd". */
	private final Map<String, List<String>> events = new HashMap<>();
	/** Credits won by answering classmates, not yet reported through TCH_STU_Credit_RULE_Answer_DaanBack. */
	private final Map<String, Integer> answerCredits = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Random random = new Random();
	private int number = 100000;
	private HttpServer http;
	private ExecutorService pool;

	/** A chat message of one student's conversation with the service. */
	private static class Msg {
		final String owner;
		final JsonObject body;
		boolean read;

		Msg(String owner, JsonObject body, boolean read) {
			this.owner = owner;
			this.body = body;
			this.read = read;
		}
	}

	public OnlineQaServer() {
		try (Reader r = new InputStreamReader(OnlineQaServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		JsonObject price = seed.getAsJsonObject("questionPrice");
		for (JsonObject g : list("grades")) {
			String id = s(g, "GUID_ID"), name = s(g, "NIANJINAME");
			// Grades carry ISFIRST "1" and subjects "0", the flags DatabaseSQLite.insertTABLE_GRADE stores.
			grades.add(nianji(id, name, "1", ""));
			JsonArray names = g.getAsJsonArray("subjects");
			for (int i = 0; i < names.size(); i++) {
				subjects.add(nianji(id + "-" + (i + 1), names.get(i).getAsString(), "0", id));
			}
			for (String type : price.keySet()) {
				JsonObject p = new JsonObject();
				p.addProperty("GUID_ID", id + "-p" + type);
				p.addProperty("Coin", price.get(type).getAsInt());
				p.addProperty("Type", Integer.parseInt(type));
				p.addProperty("NIANJI", name);
				p.addProperty("IsShow", 1);
				p.addProperty("NIANJIID", id);
				prices.add(p);
			}
		}
		for (JsonObject p : list("provinces")) {
			String id = s(p, "GUID_ID");
			provinces.add(area(id, s(p, "ARENAME"), "1", ""));
			JsonArray names = p.getAsJsonArray("cities");
			for (int i = 0; i < names.size(); i++) {
				cities.add(area(id + "-" + (i + 1), names.get(i).getAsString(), "0", id));
			}
		}
	}

	// ---- the server's own life and the other programs' side -----------------------------------

	/** Listens on 127.0.0.1 at port (0 = a free one); returns the base URL for wenba.server. */
	public synchronized String start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(PREFIX, this::service);
		http.createContext(FILES, this::file);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "onlineqa");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.start();
		return "http://127.0.0.1:" + port() + PREFIX;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/**
	 * The teacher's answer: text, an optional picture and an optional weike zip. It answers the
	 * question, or its follow-up when the question is answered and the follow-up is not. The
	 * knowledge point (may be null) ties the question to related ones. False if there is no such
	 * question.
	 */
	public synchronized boolean answerQuestion(String guid, String text, byte[] picture, byte[] weikeZip, String knowledgePoint) {
		JsonObject q = questions.get(guid);
		if (q == null) {
			return false;
		}
		String pic = picture == null ? null : putFile(picture, ".jpg");
		JsonElement chase = q.get("D_Mobi_Chase");
		JsonObject target = n(q, "STATE") == 3 && chase.isJsonObject() && n(chase.getAsJsonObject(), "STATE") != 3
				? chase.getAsJsonObject() : q;
		target.addProperty("D_DAANCON", text);
		target.addProperty("D_CONTENTS", html(text, pic));
		if (weikeZip != null) {
			target.addProperty("D_VIDEOURL", putFile(weikeZip, ".zip"));
		}
		target.addProperty("STATE", 3);
		if (target == q) {
			if (pic != null) {
				q.addProperty("D_TUPIANURL", pic);
			}
			q.addProperty("D_SHIJIAN", now());
			if (knowledgePoint != null) {
				q.addProperty("D_ZHISHIDIAN", knowledgePoint);
			}
		}
		return true;
	}

	/** The editors' choice: puts an answered question on the featured (精彩) lists. */
	public synchronized boolean feature(String guid) {
		JsonObject q = questions.get(guid);
		if (q == null || n(q, "STATE") != 3) {
			return false;
		}
		q.addProperty("JINGCAI", "1");
		return true;
	}

	/** A message from the service staff (teacherName) into a student's conversation. */
	public synchronized void teacherMessage(String studentLoginId, String teacherName, String text) {
		JsonObject m = new JsonObject();
		m.addProperty("GUID_ID", UUID.randomUUID().toString());
		m.addProperty("UNAME", teacherName);
		m.addProperty("DateTime", now());
		m.addProperty("Context", text);
		messages.add(new Msg(studentLoginId, m, false));
	}

	/** The staff's side: gives a campaign its picture. False if there is no such campaign. */
	public synchronized boolean campaignPicture(String guid, byte[] picture) {
		for (JsonObject c : list("campaigns")) {
			if (guid.equals(s(c, "GUID_ID"))) {
				c.addProperty("Img", putFile(picture, ".jpg"));
				return true;
			}
		}
		return false;
	}

	/** The payment provider's notice that an order was paid: credits its coins. */
	public synchronized boolean payOrder(String orderCode) {
		for (JsonObject p : payRecs) {
			if (orderCode.equals(s(p, "OrderCode")) && n(p, "Status") == 1) {
				JsonObject u = userBy("LOGINID", s(p, "Stu"));
				p.addProperty("Status", 2);
				p.addProperty("Trade_no", UUID.randomUUID().toString().replace("-", ""));
				add(u, "Coin", n(p, "Coin2"));
				add(u, "GiveCoin", n(p, "Coin"));
				return true;
			}
		}
		return false;
	}

	/** The operators' award of credits to a student (a campaign's prize, for example). */
	public synchronized boolean awardCredits(String loginId, int credits) {
		JsonObject u = userBy("LOGINID", loginId);
		if (u != null) {
			add(u, "Integral", credits);
		}
		return u != null;
	}

	/** The last SMS code made for a phone number (the message the user would read). */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** The stored question itself (live), or null. */
	public synchronized JsonObject question(String guid) {
		return questions.get(guid);
	}

	public synchronized List<JsonObject> feedback() {
		return new ArrayList<>(feedback);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(new OnlineQaServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}

	// ---- HTTP ---------------------------------------------------------------------------------

	private void service(HttpExchange ex) throws IOException {
		String reply;
		int status = 200;
		try {
			String[] raw = ex.getRequestURI().getRawPath().substring(PREFIX.length()).split("/", -1);
			List<String> seg = new ArrayList<>();
			for (String r : raw) {
				seg.add(URLDecoder.decode(r.replace("+", "%2B"), StandardCharsets.UTF_8));
			}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (this) {
				reply = call(seg.get(0), seg.subList(1, seg.size()), body);
			}
			if (reply == null) {
				status = 404;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = null;
			status = 500;
		}
		send(ex, status, "application/json; charset=utf-8", reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(FILES.length());
		byte[] data;
		synchronized (this) {
			data = files.get(name);
		}
		String type = name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".zip") ? "application/zip" : "application/octet-stream";
		send(ex, data == null ? 404 : 200, type, data == null ? new byte[0] : data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	// ---- the 88 paths -------------------------------------------------------------------------

	private String call(String path, List<String> a, String body) {
		String a0 = a.isEmpty() ? null : a.get(0);
		switch (path) {
		// users
		case "TCH_STU_Add5":
			return q(register(obj(body)));
		case "TCH_STU_Add":
			return String.valueOf(register(obj(body)).equals("1000"));
		case "TCH_STU_IsUserHere":
			return String.valueOf(userBy("LOGINID", a0) == null);
		case "TCH_STU_FindEntity2": {
			JsonObject u = userBy("LOGINID", a0);
			return u == null ? q("1001") : !hash(a.get(1)).equals(s(u, "LOGINPWD")) ? q("1002") : GSON.toJson(GSON.toJson(u));
		}
		case "TCH_STU_FindEntityByQQ":
			return qqLogin(obj(body));
		case "TCH_STU_FindEntityByName": {
			JsonObject u = userBy("LOGINID", a0);
			return u == null ? null : GSON.toJson(u);
		}
		case "TCH_STU_Update":
			return update(obj(body));
		case "TCH_STU_UpdatePwd": {
			JsonObject b = obj(body), u = userBy("LOGINID", s(b, "LOGINID"));
			if (u == null) {
				return q("1002");
			}
			if (blank(s(b, "LOGINPWD"))) {
				return q("1003");
			}
			u.addProperty("LOGINPWD", hash(s(b, "LOGINPWD")));
			return q("1001");
		}
		case "TCH_STU_ResetPwd":
			return q(blank(a0) || userBy("EMAIL", a0) == null ? "1001" : "1000");
		case "TCH_PHONE_SendCode":
			return q(userBy("Phone", a0) != null ? "1001" : !a0.matches("1\\d{10}") ? "1002" : sms(a0));
		case "TCH_PHONE_SendCodeBySetPwd": {
			JsonObject u = userBy("LOGINID", a0);
			return q(u == null ? "1001" : blank(s(u, "Phone")) ? "1002" : sms(s(u, "Phone")));
		}
		// dictionaries
		case "TCH_NIANJI_FindNIANJI":
			return GSON.toJson(grades);
		case "TCH_NIANJI_FindXUEKE":
			return GSON.toJson(subjects);
		case "TCH_NIANJI_FindSheng":
			return GSON.toJson(provinces);
		case "TCH_USER_FindCity":
			return GSON.toJson(cities);
		// questions and answers
		case "MOBI_WENTI_FindListByUser":
		case "MOBI_WENTI_FindListByUser_90Day": {
			boolean recent = path.equals("MOBI_WENTI_FindListByUser");
			JsonArray filter = array(body);
			return page(newest(questions.values()).filter(w -> a0.equals(s(w, "TIWENREN")) && recent(w) == recent
					&& matches(w, filter)).map(w -> wenti(w, a0)), a.get(1), a.get(2));
		}
		case "MOBI_WENTI_FindChaseListByGuid": {
			JsonObject w = questions.get(a0);
			JsonElement c = w == null ? JsonNull.INSTANCE : w.get("D_Mobi_Chase");
			return page(c.isJsonObject() ? Stream.of(c.getAsJsonObject()) : Stream.empty(), a.get(1), a.get(2));
		}
		case "MOBI_WENTI_FindEntityByGuid": {
			JsonObject w = questions.get(a0);
			return w == null ? null : GSON.toJson(wenti(w, s(w, "TIWENREN")));
		}
		case "MOBI_WENTI_FindJingCaiByNianJi":
			return featured(null, a0, a.get(1), a.get(2), array(body));
		case "MOBI_WENTI_FindJingCaiByNianJi2":
			return featured(a0, a.get(1), a.get(2), a.get(3), new JsonArray());
		case "TCH_COLLECT_FindListBySql2": {
			JsonArray filter = array(body);
			return page(newest(collects).filter(c -> a0.equals(s(c, "COLLECTMAN"))).map(c -> questions.get(s(c, "WENTI_ID")))
					.filter(w -> w != null && matches(w, filter)).map(w -> wenti(w, a0)), a.get(1), a.get(2));
		}
		case "MOBI_WENTI_FindListCaiByZhiShiDian":
			return related(null, a0, a.get(1), a.get(2));
		case "MOBI_WENTI_FindListCaiByZhiShiDian2":
			return related(a0, a.get(1), a.get(2), a.get(3));
		case "MOBI_WENTI_FindListCountByUser":
			return String.valueOf(questions.values().stream().filter(w -> a0.equals(s(w, "TIWENREN"))).count());
		case "TCH_WENTI_ADD2":
			return q(ask(obj(body), true));
		case "TCH_WENTI_ADD3": {
			JsonObject w = obj(body);
			if (blank(s(w, "Stem"))) {
				return q("1001");
			}
			String r = ask(w, false);
			if (r.equals("1000")) {
				smartAnswer(w);
			}
			return q(r.equals("1002") ? "1009" : r);
		}
		case "TCH_WENTI_ADD":
			return String.valueOf(ask(obj(body), false).equals("1000"));
		case "MOBI_WENTI_Chase_ADD": {
			JsonObject c = obj(body), w = questions.get(s(c, "WENTI_ID"));
			if (w == null || !w.get("D_Mobi_Chase").isJsonNull()) {
				return "false";
			}
			c.addProperty("STATE", 1);
			w.add("D_Mobi_Chase", c);
			return "true";
		}
		case "MOBI_WENTI_PingJia": {
			JsonObject w = questions.get(a0);
			int stars = Integer.parseInt(a.get(1));
			if (w == null || n(w, "STATE") != 3 || stars < 1 || stars > 5) {
				return q("1001");
			}
			w.addProperty("D_PINGJIA", stars);
			return q("1000");
		}
		case "TCH_WENTI_PUSHDAAN_BY_GUID": {
			JsonObject w = questions.get(a0);
			if (w == null) {
				return q("1001");
			}
			if (answered(w)) {
				return q("1002");
			}
			add(w, "URGE", 1);
			return q("1000");
		}
		case "MOBI_WENTI_DelById":
		case "MOBI_WENTI_DelById_ByBack":
			collects.removeIf(c -> a0.equals(s(c, "WENTI_ID")));
			return q(questions.remove(a0) == null ? "1001" : "1000");
		case "TCH_WENTI_FindCurrenDayIsSubByPhone":
		case "TCH_WENTI_FindCurrenDayIsSubByFlat":
		case "TCH_WENTI_FindCurrenDayIsSubByFlat2": {
			long count = questions.values().stream().filter(w -> a0.equals(s(w, "TIWENREN")) && now().startsWith(day(w, "SHIJIAN"))
					&& (a.size() < 2 || a.get(1).equals(s(w, "AppInfo")))).count();
			return count == 0 ? "1001" : String.valueOf(count);
		}
		// collections
		case "TCH_COLLECT_Add": {
			JsonObject c = obj(body);
			if (!questions.containsKey(s(c, "WENTI_ID")) || userBy("LOGINID", s(c, "COLLECTMAN")) == null) {
				return null;
			}
			if (!collected(s(c, "COLLECTMAN"), s(c, "WENTI_ID"))) {
				collects.add(c);
			}
			return q("1000");
		}
		case "TCH_COLLECT_Del2":
			return collects.removeIf(c -> a0.equals(s(c, "COLLECTMAN")) && a.get(1).equals(s(c, "WENTI_ID"))) ? q("1000") : null;
		case "TCH_COLLECT_FindIsCollect":
			return collected(a0, a.get(1)) ? "1" : "0";
		case "TCH_TEACHER_FindListBySql":
			return page(list("teachers").stream(), a0, a.get(1));
		// help questions between students
		case "TCH_ANSWER_Add": {
			JsonObject h = obj(body), u = userBy("GUID_ID", s(h, "TIWENREN_ID"));
			if (u == null) {
				return q("1002");
			}
			if (blank(s(h, "GUID_ID")) || helps.containsKey(s(h, "GUID_ID"))) {
				return q("1004");
			}
			h.addProperty("SHIJIAN", now());
			h.addProperty("STATE", 1);
			helps.put(s(h, "GUID_ID"), h);
			event(u, 1003);
			return q("1000");
		}
		case "TCH_ANSWER_FindListByUser2": {
			JsonArray filter = array(body);
			return page(newest(helps.values()).filter(h -> a0.equals(s(h, "TIWENREN_ID")) && matches(h, filter)).map(this::help),
					a.get(1), a.get(2));
		}
		case "TCH_ANSWER_FindListByAll": {
			JsonArray filter = array(body);
			return page(newest(helps.values()).filter(h -> a0.equals(s(h, "STATE")) && matches(h, filter)).map(this::help),
					a.get(1), a.get(2));
		}
		case "TCH_ANSWER_DeleteEntityById": {
			JsonObject h = helps.get(a0);
			if (h == null || !a.get(1).equals(s(h, "TIWENREN_ID"))) {
				return q("1001");
			}
			helps.remove(a0);
			helpAnswers.removeIf(d -> a0.equals(s(d, "AGUID_ID")));
			return q("1000");
		}
		case "TCH_ANSWER_FindCountByUser":
			return String.valueOf(helps.values().stream().filter(h -> a0.equals(s(h, "TIWENREN_ID"))).count());
		case "TCH_ANSWER_FindCountByAll": {
			JsonArray filter = array(body);
			return String.valueOf(helps.values().stream().filter(h -> a0.equals(s(h, "STATE")) && matches(h, filter)).count());
		}
		case "TCH_ANSWER_DAAN_Add": {
			JsonObject d = obj(body), h = helps.get(s(d, "AGUID_ID")), u = userBy("GUID_ID", s(d, "BACK_ID"));
			if (h == null || u == null) {
				return q(h == null ? "1001" : "1002");
			}
			if (blank(s(d, "SHIJIAN"))) {
				d.addProperty("SHIJIAN", now());
			}
			d.addProperty("STATE", 1);
			helpAnswers.add(d);
			if (!s(u, "GUID_ID").equals(s(h, "TIWENREN_ID"))) {
				int won = event(u, 1005);
				if (won > 0) {
					answerCredits.merge(s(u, "GUID_ID"), won, Integer::sum);
				}
			}
			return q("1000");
		}
		case "TCH_ANSWER_DAAN_FindListByAnswer":
			return page(newest(helpAnswers).filter(d -> a0.equals(s(d, "AGUID_ID")))
					.sorted(Comparator.comparingInt(d -> n(d, "STATE") == 2 ? 0 : 1)), a.get(1), a.get(2));
		case "TCH_ANSWER_DAAN_SetAdopt": {
			JsonObject d = helpAnswers.stream().filter(x -> a0.equals(s(x, "GUID_ID"))).findFirst().orElse(null);
			JsonObject h = d == null ? null : helps.get(s(d, "AGUID_ID"));
			if (h == null || n(h, "STATE") == 2) {
				return q("1001");
			}
			d.addProperty("STATE", 2);
			h.addProperty("STATE", 2);
			return q("1000");
		}
		case "TCH_ANSWER_DAAN_FindCountByAnswer":
			return String.valueOf(helpAnswers.stream().filter(d -> a0.equals(s(d, "AGUID_ID"))).count());
		// circles and topics
		case "TCH_CIRCLE_CLASS_FindListByAll":
			return page(list("circles").stream().map(c -> {
				JsonObject v = c.deepCopy();
				v.addProperty("Counts", topics.values().stream().filter(t -> s(c, "GUID_ID").equals(s(t, "CGUID_ID"))).count());
				return v;
			}), a0, a.get(1));
		case "TCH_CIRCLE_FindListByAll":
			return topicList(t -> a0.equals(s(t, "CGUID_ID")), a.get(1), a.get(2), a.get(3));
		case "TCH_CIRCLE_FindListByUser":
			return topicList(t -> a0.equals(s(t, "StuGuid")) && inCircle(t, a.get(1)), a.get(2), a.get(3), a.get(4));
		case "TCH_CIRCLE_BACK_FindListByUser":
			return topicList(t -> inCircle(t, a.get(1)) && topicReplies.stream()
					.anyMatch(r -> a0.equals(s(r, "StuGuid")) && s(t, "GUID_ID").equals(s(r, "CIRGUID_ID"))), a.get(2), a.get(3), a.get(4));
		case "TCH_CIRCLE_Add": {
			JsonObject t = obj(body);
			String circle = s(t, "CGUID_ID");
			if (list("circles").stream().noneMatch(c -> s(c, "GUID_ID").equals(circle)) || blank(s(t, "GUID_ID"))
					|| topics.containsKey(s(t, "GUID_ID"))) {
				return q("1001");
			}
			stamp(t, "DateTime");
			topics.put(s(t, "GUID_ID"), t);
			return q("1000");
		}
		case "TCH_CIRCLE_DelById": {
			JsonObject t = topics.get(a.get(1));
			if (t == null || !a0.equals(s(t, "StuGuid"))) {
				return q("1001");
			}
			topics.remove(a.get(1));
			topicReplies.removeIf(r -> a.get(1).equals(s(r, "CIRGUID_ID")));
			return q("1000");
		}
		case "TCH_CIRCLE_BACK_Add": {
			JsonObject r = obj(body);
			if (!topics.containsKey(s(r, "CIRGUID_ID"))) {
				return q("1001");
			}
			stamp(r, "DateTime");
			topicReplies.add(r);
			return q("1000");
		}
		case "TCH_CIRCLE_BACK_FindListByAll":
			return page(topicReplies.stream().filter(r -> a0.equals(s(r, "CIRGUID_ID"))), a.get(1), a.get(2));
		// campaigns
		case "TCH_ACTIVITY_FindListByLimit2": {
			String g = a.get(1);
			return page(list("campaigns").stream().sorted(Comparator.comparing((JsonObject c) -> s(c, "DateTime")).reversed())
					.filter(c -> a0.equals(s(c, "Type")) && (g.equals("null") || !c.has("CircleGuid") || g.equals(s(c, "CircleGuid"))))
					.map(c -> {
						JsonObject v = c.deepCopy();
						v.addProperty("Counts", campaignReplies.stream().filter(r -> s(c, "GUID_ID").equals(s(r, "AGUID_ID"))).count());
						return v;
					}), "0", a.get(2));
		}
		case "TCH_ACTIVITY_BACK_Add": {
			JsonObject r = obj(body);
			if (list("campaigns").stream().noneMatch(c -> s(c, "GUID_ID").equals(s(r, "AGUID_ID")))) {
				return q("1001");
			}
			stamp(r, "DateTime");
			campaignReplies.add(r);
			return q("1000");
		}
		case "TCH_ACTIVITY_BACK_FindListByGuid":
			return page(campaignReplies.stream().filter(r -> a0.equals(s(r, "AGUID_ID"))).map(r -> {
				JsonObject v = r.deepCopy(), u = userBy("GUID_ID", s(r, "StuGuid"));
				v.addProperty("TOUXIANG", u == null ? "" : s(u, "TOUXIANG"));
				return v;
			}), a.get(1), a.get(2));
		// coins, pay cards, records
		case "TCH_PAY_COST_COIN_FindList":
			return GSON.toJson(seed.get("cardProducts"));
		case "TCH_STU_PAY_REC_Add":
			return q(order(obj(body)));
		case "TCH_STU_PAY_REC_FindCount":
			return String.valueOf(payRecs.stream().filter(p -> a0.equals(s(p, "Stu"))).count());
		case "TCH_STU_PAY_REC_FindList":
			return page(newest(payRecs).filter(p -> a0.equals(s(p, "Stu"))), a.get(1), a.get(2));
		case "TCH_STU_COIN_FindEntityByStu": {
			JsonObject u = userBy("LOGINID", a0);
			if (u == null) {
				return null;
			}
			JsonObject c = new JsonObject();
			c.addProperty("GUID_ID", s(u, "GUID_ID"));
			c.addProperty("SGUID_ID", s(u, "GUID_ID"));
			c.addProperty("Coin", n(u, "Coin"));
			c.addProperty("DateTime", s(u, "ZHUCEDATE"));
			c.addProperty("GiveCoin", n(u, "GiveCoin"));
			return GSON.toJson(c);
		}
		case "TCH_STU_CONSU_REC_FindCount":
			return String.valueOf(consumes.stream().filter(c -> a0.equals(s(c, "Stu"))).count());
		case "TCH_STU_CONSU_REC_FindList":
			return page(newest(consumes).filter(c -> a0.equals(s(c, "Stu"))), a.get(1), a.get(2));
		case "TCH_PAY_COIN_WENTI_FindList":
			return GSON.toJson(prices);
		// credits
		case "TCH_STU_Credit_RULE_FindListByStu":
			return GSON.toJson(list("creditRules").stream().map(rule -> {
				JsonObject v = rule.deepCopy();
				int count = count(a0, rule);
				v.addProperty("CycleSchedule", count >= n(rule, "CycleAction") ? "yes" : "no|" + count);
				return v;
			}).collect(Collectors.toList()));
		case "TCH_STU_Credit_SignCredit": {
			JsonObject u = userBy("GUID_ID", a0), rule = rule(1001);
			return q(u == null ? "1002" : !md5(a0 + a.get(1)).equalsIgnoreCase(a.get(2)) ? "1001" : rule == null ? "1005"
					: count(a0, rule) >= n(rule, "CycleAction") ? "1003" : "1000|" + event(u, 1001));
		}
		case "TCH_STU_Credit_IsSignByStu": {
			JsonObject rule = rule(1001);
			return q(rule != null && count(a0, rule) >= n(rule, "CycleAction") ? "1003" : "1002");
		}
		case "TCH_STU_Credit_RULE_Answer_DaanBack": {
			Integer won = answerCredits.remove(a0);
			return q(won == null ? "1002" : "1001|" + won);
		}
		case "TCH_STU_Credit_ShareAppByStu": {
			JsonObject u = userBy("GUID_ID", a0), rule = rule(1004);
			return q(u == null ? "1002" : rule == null ? "1005" : count(a0, rule) >= n(rule, "CycleAction") ? "1003" : "1000|" + event(u, 1004));
		}
		case "TCH_STU_SignGiveCoin": {
			JsonObject u = userBy("LOGINID", a0);
			if (u == null || !md5(a0 + a.get(1) + a.get(2)).equalsIgnoreCase(a.get(3))) {
				return q(u == null ? "1002" : "1001");
			}
			if (payRecs.stream().anyMatch(p -> a0.equals(s(p, "Stu")) && n(p, "Type") == 2 && now().startsWith(day(p, "DateTime")))) {
				return q("1003");
			}
			int gift = seed.get("signGiveCoin").getAsInt();
			JsonObject p = new JsonObject();
			p.addProperty("GUID_ID", UUID.randomUUID().toString());
			p.addProperty("Stu", a0);
			p.addProperty("OrderCode", String.valueOf(++number));
			p.addProperty("DateTime", now());
			p.addProperty("Coin", gift);
			p.addProperty("Type", 2);
			p.addProperty("Status", 2);
			payRecs.add(p);
			add(u, "GiveCoin", gift);
			return q("1000|" + gift);
		}
		case "TCH_CREDIT_STORE_FindList":
			return GSON.toJson(list("creditGoods").stream().filter(g -> a0.equals(s(g, "Scope"))).collect(Collectors.toList()));
		case "TCH_CREDIT_STORE_Exchange":
			return q(exchange(obj(body)));
		case "TCH_STU_CREDIT_STORE_REC_FindListByStu":
			return page(newest(exchanges).filter(x -> a0.equals(s(x, "stuGuid"))), a.get(1), a.get(2));
		// upload
		case "UpLoadFilePad": {
			String b64 = GSON.fromJson(body, String.class);
			byte[] data = b64 == null ? new byte[0] : Base64.getMimeDecoder().decode(b64);
			return q(data.length == 0 ? "1001" : putFile(data, a0));
		}
		// chat
		case "TCH_MUTUAL_MSG_FindCount":
			return String.valueOf(messages.stream().filter(m -> a0.equals(m.owner)).count());
		case "TCH_MUTUAL_MSG_FindList": {
			List<Msg> mine = messages.stream().filter(m -> a0.equals(m.owner)).collect(Collectors.toList());
			Collections.reverse(mine);
			return page(mine.stream().map(m -> m.body), a.get(1), a.get(2));
		}
		case "TCH_MUTUAL_MSG_Add": {
			JsonObject m = obj(body);
			stamp(m, "DateTime");
			messages.add(new Msg(s(m, "UNAME"), m, true));
			return q("1000");
		}
		case "TCH_MUTUAL_MSG_DEL":
			return messages.removeIf(m -> a0.equals(s(m.body, "GUID_ID"))) ? q("1000") : null;
		case "TCH_MUTUAL_MSG_ISUPDATE":
			return String.valueOf(messages.stream().anyMatch(m -> a0.equals(m.owner) && !m.read));
		case "TCH_MUTUAL_MSG_SETSTATUS":
			messages.stream().filter(m -> a0.equals(m.owner)).forEach(m -> m.read = true);
			return "true";
		// notices, feedback, search
		case "MOBI_NOTIFY_FindList":
			return page(list("notices").stream().sorted(Comparator.comparing((JsonObject x) -> s(x, "DateTime")).reversed()), a0, a.get(1));
		case "TCH_BACKINFO_Add":
			feedback.add(obj(body));
			return q("1000");
		case "TCH_SearchLuceneWenti_Get":
			return search(a0, a.get(1), a.get(2));
		default:
			return null;
		}
	}

	// ---- users --------------------------------------------------------------------------------

	private String register(JsonObject u) {
		String name = s(u, "LOGINID"), pwd = s(u, "LOGINPWD"), phone = s(u, "Phone");
		if (blank(name) || blank(pwd) || blank(phone)) {
			return "1003";
		}
		if (userBy("Phone", phone) != null) {
			return "1001";
		}
		if (userBy("LOGINID", name) != null) {
			return "1002";
		}
		u.addProperty("LOGINPWD", hash(pwd));
		addUser(u);
		return "1000";
	}

	private String qqLogin(JsonObject b) {
		String qq = s(b, "QQID"), phone = s(b, "Phone");
		if (blank(qq) || !md5(qq + s(b, "MachineInfo") + s(b, "AppID")).equalsIgnoreCase(String.valueOf(s(b, "AppToken")))) {
			return q("1003");
		}
		JsonObject u = userBy("QQID", qq);
		if (u == null) {
			// 1001: no account for this QQ id yet; the app asks for a phone number and calls again.
			if (blank(phone)) {
				return q("1001");
			}
			if (userBy("Phone", phone) != null) {
				return q("1002");
			}
			b.addProperty("LOGINID", userBy("LOGINID", phone) == null ? phone : "qq" + qq);
			b.addProperty("LOGINPWD", "");
			u = addUser(b);
		}
		return GSON.toJson(GSON.toJson(u));
	}

	private JsonObject addUser(JsonObject u) {
		u.addProperty("GUID_ID", UUID.randomUUID().toString());
		u.addProperty("ZHUCEDATE", now());
		u.addProperty("STATE", 1);
		u.addProperty("Coin", 0);
		u.addProperty("GiveCoin", seed.get("newUserGiveCoin").getAsInt());
		u.addProperty("Integral", 0);
		for (String k : PROFILE) {
			if (!k.equals("model") && blank(s(u, k))) {
				u.addProperty(k, k.equals("XINGBIE") ? "男" : "");
			}
		}
		users.add(u);
		return u;
	}

	private String update(JsonObject b) {
		JsonObject u = userBy("GUID_ID", s(b, "GUID_ID"));
		String phone = s(b, "Phone");
		if (u == null || !blank(phone) && !phone.equals(s(u, "Phone")) && userBy("Phone", phone) != null) {
			return null;
		}
		for (String k : PROFILE) {
			if (b.has(k)) {
				u.add(k, b.get(k));
			}
		}
		if (Stream.of("USNAME", "EMAIL", "NIANJI", "SHENG", "CITY").noneMatch(k -> blank(s(u, k)))) {
			event(u, 3001);
		}
		return q("1000");
	}

	private String sms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		return code;
	}

	private JsonObject userBy(String key, String value) {
		for (JsonObject u : users) {
			if (value != null && value.equals(s(u, key))) {
				return u;
			}
		}
		return null;
	}

	/** Passwords are kept as MD5; a value that already is 32 hex digits is taken as the hash. */
	private static String hash(String pwd) {
		return pwd.matches("[0-9a-fA-F]{32}") ? pwd.toLowerCase() : md5(pwd);
	}

	// ---- questions ----------------------------------------------------------------------------

	private String ask(JsonObject w, boolean paid) {
		JsonObject u = userBy("LOGINID", s(w, "TIWENREN"));
		String guid = s(w, "GUID_ID");
		if (u == null) {
			return "1002";
		}
		if (blank(guid) || questions.containsKey(guid)) {
			return "1004";
		}
		int cost = 0;
		if (paid) {
			int type = n(w, "QuestionType") == 6 ? 2 : 1;
			JsonObject price = null;
			for (JsonElement p : prices) {
				if (Objects.equals(s(w, "NIANJIID"), s(p.getAsJsonObject(), "NIANJIID")) && n(p.getAsJsonObject(), "Type") == type) {
					price = p.getAsJsonObject();
				}
			}
			if (price == null) {
				return "1001";
			}
			cost = n(price, "Coin");
			int give = n(u, "GiveCoin"), fromGive = Math.min(give, cost);
			if (give + n(u, "Coin") < cost) {
				return "1003";
			}
			add(u, "GiveCoin", -fromGive);
			add(u, "Coin", fromGive - cost);
		}
		// The server's own clock dates a question: the 90-day split counts from when it arrived.
		w.addProperty("SHIJIAN", now());
		w.addProperty("BIANHAO", String.valueOf(++number));
		if (n(w, "STATE") == 0) {
			w.addProperty("STATE", 1);
		}
		w.add("D_Mobi_Chase", JsonNull.INSTANCE);
		questions.put(guid, w);
		if (paid) {
			JsonObject c = new JsonObject();
			c.addProperty("Stu", s(u, "LOGINID"));
			c.addProperty("Status", 0);
			c.addProperty("DateTime", now());
			c.addProperty("ConsuType", 1);
			c.addProperty("WentiBianHao", s(w, "BIANHAO"));
			c.addProperty("Coin", cost);
			c.addProperty("WentiGuid", guid);
			consumes.add(c);
		}
		event(u, 1002);
		event(u, 3002);
		return "1000";
	}

	/** The "smart answer" of a photo question: the answer of the closest answered question, if any. */
	private void smartAnswer(JsonObject w) {
		Set<String> grams = grams(s(w, "Stem"));
		JsonObject best = null;
		double bestScore = 0.5;
		for (JsonObject o : questions.values()) {
			if (o != w && n(o, "STATE") == 3 && !grams.isEmpty()) {
				Set<String> shared = grams(stem(o));
				shared.retainAll(grams);
				double score = (double) shared.size() / grams.size();
				if (score >= bestScore) {
					best = o;
					bestScore = score;
				}
			}
		}
		if (best != null) {
			for (String k : new String[] { "D_DAANCON", "D_CONTENTS", "D_TUPIANURL", "D_VIDEOURL", "D_ZHISHIDIAN" }) {
				if (best.has(k)) {
					w.add(k, best.get(k));
				}
			}
			w.addProperty("D_SHIJIAN", now());
			w.addProperty("STATE", 3);
		}
	}

	private static Set<String> grams(String text) {
		String t = text == null ? "" : text.replaceAll("\\s+", "");
		Set<String> grams = new HashSet<>();
		for (int i = 0; i + 2 <= t.length(); i++) {
			grams.add(t.substring(i, i + 2));
		}
		return grams;
	}

	private static String stem(JsonObject w) {
		String stem = blank(s(w, "Stem")) ? s(w, "BIAOTI") : s(w, "Stem");
		return stem == null ? "" : stem;
	}

	/** An answered question, with its follow-up (if any) answered too. */
	private static boolean answered(JsonObject w) {
		JsonElement c = w.get("D_Mobi_Chase");
		return n(w, "STATE") == 3 && (c.isJsonNull() || n(c.getAsJsonObject(), "STATE") == 3);
	}

	private static boolean recent(JsonObject w) {
		return time(s(w, "SHIJIAN")).isAfter(LocalDateTime.now().minusDays(90));
	}

	private JsonObject wenti(JsonObject w, String loginId) {
		JsonObject v = w.deepCopy();
		v.addProperty("IsCollect", collected(loginId, s(w, "GUID_ID")) ? 1 : 0);
		return v;
	}

	private boolean collected(String loginId, String guid) {
		return collects.stream().anyMatch(c -> Objects.equals(loginId, s(c, "COLLECTMAN")) && Objects.equals(guid, s(c, "WENTI_ID")));
	}

	private String featured(String loginId, String grade, String skip, String take, JsonArray filter) {
		return page(newest(questions.values()).filter(w -> n(w, "STATE") == 3 && !blank(s(w, "JINGCAI")) && !"0".equals(s(w, "JINGCAI"))
				&& (grade.equals("null") || grade.equals(s(w, "NIANJIID"))) && matches(w, filter))
				.sorted(Comparator.comparing((JsonObject w) -> String.valueOf(s(w, "D_SHIJIAN"))).reversed()).map(w -> wenti(w, loginId)), skip, take);
	}

	private String related(String loginId, String point, String skip, String take) {
		return page(newest(questions.values()).filter(w -> n(w, "STATE") == 3 && !point.equals("0") && point.equals(s(w, "D_ZHISHIDIAN")))
				.map(w -> wenti(w, loginId)), skip, take);
	}

	private String search(String grade, String subject, String key) {
		List<String> terms = List.of(key.trim().split("\\s+"));
		JsonArray out = new JsonArray();
		if (key.isBlank()) {
			return GSON.toJson(out);
		}
		newest(questions.values()).filter(w -> n(w, "STATE") == 3
				&& (!ids(grades).contains(grade) || grade.equals(s(w, "NIANJIID")))
				&& (!ids(subjects).contains(subject) || subject.equals(s(w, "XUEKEID")))
				&& terms.stream().allMatch(t -> (stem(w) + " " + Objects.toString(s(w, "WENTICON"), "")).toLowerCase().contains(t.toLowerCase())))
				.forEach(w -> {
					JsonObject r = new JsonObject();
					r.addProperty("GUID_ID", s(w, "GUID_ID"));
					r.addProperty("NIANJI", s(w, "NIANJI"));
					r.addProperty("STEM", stem(w));
					r.addProperty("Htmls", s(w, "D_CONTENTS"));
					out.add(r);
				});
		return GSON.toJson(out);
	}

	private static Set<String> ids(JsonArray items) {
		Set<String> ids = new HashSet<>();
		items.forEach(e -> ids.add(s(e.getAsJsonObject(), "GUID_ID")));
		return ids;
	}

	/** The answer page as the app shows it: the text and the picture in an HTML body. */
	private static String html(String text, String picture) {
		String body = text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
		return "<HTML><HEAD></HEAD><BODY><p>" + body + "</p>" + (picture == null ? "" : "<img src=\"http://" + picture + "\"/>")
				+ "</BODY></HTML>";
	}

	// ---- help questions, circles --------------------------------------------------------------

	private JsonObject help(JsonObject h) {
		JsonObject v = h.deepCopy(), u = userBy("GUID_ID", s(h, "TIWENREN_ID"));
		v.addProperty("TIWENREN_LoginId", u == null ? String.valueOf(s(h, "TIWENREN_Name")) : s(u, "LOGINID"));
		v.addProperty("TOUXIANG", u == null ? "" : s(u, "TOUXIANG"));
		v.addProperty("DAAN_Count", helpAnswers.stream().filter(d -> s(h, "GUID_ID").equals(s(d, "AGUID_ID"))
				&& !Objects.equals(s(h, "TIWENREN_ID"), s(d, "BACK_ID"))).count());
		return v;
	}

	private static boolean inCircle(JsonObject topic, String circle) {
		return circle.equals("null") || circle.equals(s(topic, "CGUID_ID"));
	}

	/** Topics, type "1" by the newest reply, otherwise by the newest post. */
	private String topicList(Predicate<JsonObject> which, String type, String skip, String take) {
		return page(newest(topics.values()).filter(which).sorted(Comparator.comparing((JsonObject t) -> {
			String last = s(t, "DateTime");
			if (type.equals("1")) {
				for (JsonObject r : topicReplies) {
					if (s(t, "GUID_ID").equals(s(r, "CIRGUID_ID")) && s(r, "DateTime").compareTo(last) > 0) {
						last = s(r, "DateTime");
					}
				}
			}
			return last;
		}).reversed()).map(t -> {
			JsonObject v = t.deepCopy();
			v.addProperty("Counts", topicReplies.stream().filter(r -> s(t, "GUID_ID").equals(s(r, "CIRGUID_ID"))).count());
			return v;
		}), skip, take);
	}

	// ---- coins and credits --------------------------------------------------------------------

	private String order(JsonObject p) {
		JsonObject card = list("cardProducts").stream().filter(c -> s(c, "GUID_ID").equals(s(p, "PGUID_ID"))).findFirst().orElse(null);
		String stu = s(p, "Stu");
		if (card == null) {
			return "1001";
		}
		if (userBy("LOGINID", stu) == null) {
			return "1004";
		}
		if (!md5(stu + s(p, "PGUID_ID") + s(p, "OrderCode")).equalsIgnoreCase(String.valueOf(s(p, "AppToken")))) {
			return "1003";
		}
		if (blank(s(p, "GUID_ID")) || payRecs.stream().anyMatch(x -> s(p, "GUID_ID").equals(s(x, "GUID_ID")))) {
			return "1002";
		}
		for (String k : new String[] { "Cost", "Coin", "Coin2", "Deadline" }) {
			p.add(k, card.get(k));
		}
		p.addProperty("DateTime", now());
		p.addProperty("Type", 1);
		p.addProperty("Status", 1);
		payRecs.add(p);
		String cost = card.get("Cost").getAsBigDecimal().stripTrailingZeros().toPlainString();
		return "1000|" + cost + "|" + md5("1000" + cost + s(p, "GUID_ID"));
	}

	private String exchange(JsonObject x) {
		JsonObject u = userBy("GUID_ID", s(x, "stuGuid"));
		JsonObject g = list("creditGoods").stream().filter(c -> s(c, "GUID_ID").equals(s(x, "storeGuid"))).findFirst().orElse(null);
		if (u == null) {
			return "1001";
		}
		if (g == null || n(g, "IsShow") == 2) {
			return "1002";
		}
		if (n(u, "Integral") < n(g, "Credit")) {
			return "1003";
		}
		add(u, "Integral", -n(g, "Credit"));
		if (n(g, "Type") == 1) {
			add(u, "Coin", n(g, "Coin"));
		}
		JsonObject r = new JsonObject();
		r.addProperty("GUID_ID", UUID.randomUUID().toString());
		r.addProperty("stuGuid", s(u, "GUID_ID"));
		r.addProperty("Name", s(g, "Name"));
		r.addProperty("Credit", n(g, "Credit"));
		r.addProperty("DateTime", now());
		r.addProperty("Extends", s(x, "Extends"));
		r.addProperty("State", 1);
		exchanges.add(r);
		return "1000|兑换成功";
	}

	private JsonObject rule(int actionId) {
		return list("creditRules").stream().filter(r -> n(r, "ActionId") == actionId).findFirst().orElse(null);
	}

	/** How often the user did the rule's action in its cycle (today, or ever). */
	private int count(String userGuid, JsonObject rule) {
		String action = n(rule, "ActionId") + "|";
		boolean daily = "day".equals(s(rule, "Cycle"));
		return (int) events.getOrDefault(userGuid, List.of()).stream()
				.filter(e -> e.startsWith(action) && (!daily || e.endsWith(now().substring(0, 10)))).count();
	}

	/** Records one action of a credit rule and pays what it earns: each stage reached, or the rule once done. */
	private int event(JsonObject user, int actionId) {
		JsonObject rule = rule(actionId);
		if (rule == null) {
			return 0;
		}
		String guid = s(user, "GUID_ID");
		JsonArray parts = rule.has("CREDIT_RULE_PART") ? rule.getAsJsonArray("CREDIT_RULE_PART") : new JsonArray();
		if (count(guid, rule) >= n(rule, "CycleAction")) {
			return 0;
		}
		events.computeIfAbsent(guid, k -> new ArrayList<>()).add(actionId + "|" + now().substring(0, 10));
		int count = count(guid, rule), won = parts.size() == 0 && count == n(rule, "CycleAction") ? n(rule, "Integral") : 0;
		for (JsonElement p : parts) {
			if (n(p.getAsJsonObject(), "RAction") == count) {
				won += n(p.getAsJsonObject(), "RIntegral");
			}
		}
		add(user, "Integral", won);
		return won;
	}

	// ---- helpers ------------------------------------------------------------------------------

	private String putFile(byte[] data, String ext) {
		String name = UUID.randomUUID().toString().replace("-", "") + (ext.startsWith(".") ? "" : ".") + ext.replaceAll("[^A-Za-z0-9.]", "");
		files.put(name, data);
		return "127.0.0.1:" + port() + FILES + name;
	}

	private List<JsonObject> list(String name) {
		List<JsonObject> l = new ArrayList<>();
		seed.getAsJsonArray(name).forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	/** Newest first: the stores keep the order things arrived in. */
	private static Stream<JsonObject> newest(Collection<JsonObject> items) {
		List<JsonObject> l = new ArrayList<>(items);
		Collections.reverse(l);
		return l.stream();
	}

	private static String page(Stream<JsonObject> items, String skip, String take) {
		JsonArray out = new JsonArray();
		items.skip(Math.max(0, Long.parseLong(skip))).limit(Math.max(0, Long.parseLong(take))).forEach(out::add);
		return GSON.toJson(out);
	}

	/** The Expand filters of a POST body: each Key (after any "table." prefix) must equal its Value. */
	private static boolean matches(JsonObject o, JsonArray filter) {
		for (JsonElement e : filter) {
			String key = s(e.getAsJsonObject(), "Key");
			if (!Objects.equals(s(o, key.substring(key.lastIndexOf('.') + 1)), s(e.getAsJsonObject(), "Value"))) {
				return false;
			}
		}
		return true;
	}

	private static JsonArray array(String body) {
		JsonElement e = body.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(body);
		return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	private static JsonObject obj(String body) {
		return JsonParser.parseString(body).getAsJsonObject();
	}

	private static JsonObject nianji(String id, String name, String first, String firstCode) {
		JsonObject o = new JsonObject();
		o.addProperty("GUID_ID", id);
		o.addProperty("NIANJINAME", name);
		o.addProperty("ISFIRST", first);
		o.addProperty("FIRSTCODE", firstCode);
		o.addProperty("STATE", "1");
		return o;
	}

	private static JsonObject area(String id, String name, String first, String firstCode) {
		JsonObject o = new JsonObject();
		o.addProperty("GUID_ID", id);
		o.addProperty("ARENAME", name);
		o.addProperty("ISFIRST", first);
		o.addProperty("FIRSTCODE", firstCode);
		return o;
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int n(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	private static void add(JsonObject o, String key, int amount) {
		o.addProperty(key, n(o, key) + amount);
	}

	private static void stamp(JsonObject o, String key) {
		if (blank(s(o, key))) {
			o.addProperty(key, now());
		}
	}

	private static String day(JsonObject o, String key) {
		String t = s(o, key);
		return t == null || t.length() < 10 ? "-" : t.substring(0, 10);
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** A JSON string literal of a code or text that needs no escapes. */
	private static String q(String s) {
		return "\"" + s + "\"";
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static LocalDateTime time(String s) {
		try {
			return LocalDateTime.parse(s, TIME);
		} catch (RuntimeException e) {
			return LocalDateTime.now();
		}
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
