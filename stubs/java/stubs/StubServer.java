/*
 * A stand-in for the app's back end, its web sign-in pages and its usage-tracking service, none of
 * which can be had here. It is not the real service: one small HTTP server on 127.0.0.1, at the port
 * of the "server" URL in src/main/assets/environment.properties, answering every URL that the app's
 * Constants and UrlBuilder build. Answers are computed from the requests and from the state it keeps
 * (accounts, one-time auth codes, tokens, printer claims, subscriptions, print jobs, tracking hits),
 * seeded from the data file stubs/catalog.json (apps, categories, recommendations, printers).
 * Paths are relative to the working directory, the project root.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {

	static final String DATA = "stubs/catalog.json";
	static final String PROPERTIES = "src/main/assets/environment.properties";
	/** What the app sends as Basic auth: its placeholder client id and secret. */
	static final String CLIENT = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";

	private static StubServer running;

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final HttpServer server;
	private final String base;

	private JsonObject data;
	private final Map<String, JsonObject> apps = new LinkedHashMap<>();
	private final Map<String, JsonObject> printers = new LinkedHashMap<>();
	/** Printer id to the e-mail of the account that claimed it. */
	private final Map<String, String> owners = new HashMap<>();
	/** E-mail to country. */
	private final Map<String, String> accounts = new HashMap<>();
	/** One-time auth code, then access token, to e-mail. */
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, Sub> subscriptions = new LinkedHashMap<>();
	private final List<Map<String, String>> jobs = new ArrayList<>();
	private final List<Map<String, String>> hits = new ArrayList<>();
	private int lastId;

	/** A scheduled app. Gson writes only the plain fields: the "subscription" of an App. */
	static class Sub {
		String id;
		int time = 480;
		List<String> sectionIds;
		List<Integer> days;
		transient String email, appId, printerId, pausedUntil;
		transient boolean enabled = true;
	}

	/** The body of a save-settings request. */
	static class Settings {
		String pausedUntil, enabled;
		List<String> sectionIds;
		List<Integer> days;
		int time;
	}

	private StubServer(String base) throws IOException {
		this.base = base;
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(base).getPort()), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts the server, or returns the one already running in this JVM. */
	public static synchronized StubServer start() {
		if (running == null) {
			Properties properties = new Properties();
			try (InputStream in = new FileInputStream(PROPERTIES)) {
				properties.load(in);
				running = new StubServer(properties.getProperty("server"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return running;
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println("Stub server running at " + start().getBase());
		Thread.currentThread().join();
	}

	public String getBase() {
		return base;
	}

	/** Fresh state: the data file read again, and no accounts, tokens, claims, subscriptions, jobs or hits. */
	public synchronized void reset() {
		try {
			data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		apps.clear();
		printers.clear();
		owners.clear();
		for (JsonElement e : data.getAsJsonArray("apps")) {
			apps.put(e.getAsJsonObject().get("appid").getAsString(), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("printers")) {
			JsonObject p = e.getAsJsonObject();
			printers.put(p.get("printerid").getAsString(), p);
			if (p.has("owner")) {
				owners.put(p.get("printerid").getAsString(), p.get("owner").getAsString());
			}
		}
		accounts.clear();
		codes.clear();
		tokens.clear();
		subscriptions.clear();
		jobs.clear();
		hits.clear();
	}

	/**
	 * Not synchronized: stopping waits for the dispatcher, which may be waiting in handle for
	 * this lock.
	 */
	public void stop() {
		server.stop(0);
		running = null;
	}

	/** Tracking hits so far, each with all its query parameters. */
	public synchronized List<Map<String, String>> hits() {
		return new ArrayList<>(hits);
	}

	/** Print jobs so far, each with appid, printerid and email. */
	public synchronized List<Map<String, String>> printJobs() {
		return new ArrayList<>(jobs);
	}

	@Override
	public synchronized void handle(HttpExchange x) throws IOException {
		try {
			route(x, x.getRequestMethod(), x.getRequestURI().getPath(), parse(x.getRequestURI().getRawQuery()));
		} catch (RuntimeException e) {
			json(x, 400, message(e.toString()));
		}
		x.close();
	}

	private void route(HttpExchange x, String method, String path, Map<String, String> q) throws IOException {
		String[] p = path.split("/");
		boolean post = method.equals("POST");

		// Open to anyone: the sign-in service, the web pages, images and tracking.
		if (path.equals("/config")) {
			JsonObject o = new JsonObject();
			o.addProperty("url", base + "/webauth");
			json(x, 200, o);
		} else if (path.equals("/webauth/login") && !post) {
			String redirect = q.containsKey("redirect") ? "<input type=\"hidden\" name=\"redirect\" value=\"" + escape(q.get("redirect")) + "\">" : "";
			html(x, 200, "Sign in", (q.containsKey("error") ? "<p class=\"error\">Please enter your e-mail address.</p>" : "")
					+ "<form method=\"post\" action=\"/webauth/login\">" + redirect
					+ "<label>E-mail <input type=\"email\" name=\"email\"></label> <button type=\"submit\">Sign in</button></form>");
		} else if (path.equals("/webauth/login")) {
			Map<String, String> form = parse(body(x));
			String email = form.getOrDefault("email", "").trim();
			if (email.isEmpty()) {
				redirect(x, base + "/webauth/login?error=true");
				return;
			}
			accounts.putIfAbsent(email, "US");
			String code = UUID.randomUUID().toString();
			codes.put(code, email);
			String to = form.containsKey("redirect") ? form.get("redirect") : base + "/auth/done";
			redirect(x, to + "?webauthstatus=WEBAUTH_3001&authcode=" + code);
		} else if (path.equals("/webauth/token") && post) {
			String auth = x.getRequestHeaders().getFirst("Authorization");
			byte[] client = CLIENT.getBytes(StandardCharsets.UTF_8);
			boolean known = ("Basic " + Base64.getUrlEncoder().encodeToString(client)).equals(auth)
					|| ("Basic " + Base64.getEncoder().encodeToString(client)).equals(auth);
			String email = known ? codes.remove(q.get("authcode")) : null;
			if (email == null) {
				json(x, 401, message("unknown client or auth code"));
				return;
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, email);
			JsonObject o = new JsonObject();
			o.addProperty("access_token", token);
			json(x, 200, o);
		} else if (path.equals("/auth/done")) {
			html(x, 200, "Signed in", "<p>You are signed in.</p>");
		} else if (path.equals("/pages/support")) {
			html(x, 200, "Support", "<p>Questions about printables and printers are answered here.</p>");
		} else if (path.equals("/pages/legal")) {
			html(x, 200, "Legal", "<p>Terms of use and privacy statement.</p>");
		} else if (path.equals("/pages/claimcode")) {
			html(x, 200, "Claim code", "<p>Print the printer's information page: its claim code is printed on it.</p>");
		} else if (path.equals("/pages/account/saved")) {
			html(x, 200, "Account settings", "<p>Your account settings were saved.</p>");
		} else if (path.equals("/pages/account")) {
			String email = tokens.get(q.get("token"));
			if (email == null) {
				html(x, 401, "Not signed in", "<p>Sign in again to change your account settings.</p>");
			} else if (post) {
				accounts.put(email, parse(body(x)).getOrDefault("country", accounts.get(email)));
				redirect(x, base + "/pages/account/saved");
			} else {
				html(x, 200, "Account settings", "<p>" + escape(email) + "</p><form method=\"post\" action=\"/pages/account?token=" + q.get("token")
						+ "\"><label>Country <input name=\"country\" value=\"" + escape(accounts.get(email)) + "\"></label> <button type=\"submit\">Save</button></form>");
			}
		} else if (p.length == 3 && p[1].equals("images") && p[2].endsWith(".png")) {
			send(x, 200, "image/png", png(p[2]));
		} else if (path.equals("/track")) {
			hits.add(q);
			send(x, 200, "text/plain", new byte[0]);
		} else if (path.equals("/track/hits")) {
			json(x, 200, gson.toJsonTree(hits));
		} else {
			backEnd(x, post, path, p, q);
		}
	}

	/** The back end: every call needs the Bearer token of a signed-in account. */
	private void backEnd(HttpExchange x, boolean post, String path, String[] p, Map<String, String> q) throws IOException {
		String auth = x.getRequestHeaders().getFirst("Authorization");
		String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
		String email = tokens.get(token);
		if (email == null) {
			json(x, 401, message("not signed in"));
			return;
		}
		if (q.containsKey("email") && !q.get("email").equals(email)) {
			json(x, 403, message("another account"));
			return;
		}
		JsonObject ok = new JsonObject();
		if (path.equals("/webauth/logout")) {
			tokens.remove(token);
			json(x, 200, ok);
		} else if (path.equals("/user")) {
			JsonObject user = new JsonObject();
			user.addProperty("emailaddress", email);
			user.addProperty("country", accounts.get(email));
			JsonObject o = new JsonObject();
			o.add("user", user);
			json(x, 200, o);
		} else if (path.equals("/catalog")) {
			JsonObject all = new JsonObject();
			for (String id : apps.keySet()) {
				all.add(id, app(id, null, null));
			}
			JsonObject o = new JsonObject();
			o.add("apps", all);
			o.add("categories", data.get("categories"));
			o.add("recommendations", data.get("recommendations"));
			json(x, 200, o);
		} else if (path.equals("/printers")) {
			JsonArray list = new JsonArray();
			for (String id : printers.keySet()) {
				if (email.equals(owners.get(id))) {
					list.add(printer(id));
				}
			}
			JsonObject o = new JsonObject();
			o.add("printers", list);
			json(x, 200, o);
		} else if (p.length == 4 && path.startsWith("/printers/claim/")) {
			String id = null;
			for (JsonObject printer : printers.values()) {
				if (printer.get("claim_code").getAsString().equals(p[3])) {
					id = printer.get("printerid").getAsString();
				}
			}
			if (id == null) {
				json(x, 400, message("unknown claim code"));
			} else if (owners.containsKey(id)) {
				json(x, 423, message("printer already claimed"));
			} else {
				owners.put(id, email);
				json(x, 200, printer(id));
			}
		} else if (p.length >= 3 && p[1].equals("apps") && apps.containsKey(p[2])) {
			String appId = p[2];
			String printerId = q.get("printerid");
			if (p.length == 3) {
				json(x, 200, app(appId, printerId, find(email, appId, printerId)));
			} else if (!email.equals(owners.get(printerId))) {
				json(x, 404, message("no such printer"));
			} else if (p[3].equals("add")) {
				Sub s = find(email, appId, printerId);
				if (s == null) {
					JsonObject publication = apps.get(appId).getAsJsonObject("publication");
					s = new Sub();
					s.id = "sub-" + (++lastId);
					s.email = email;
					s.appId = appId;
					s.printerId = printerId;
					// Not paused: the app expects a pause date on every scheduled app.
					s.pausedUntil = LocalDate.now().toString();
					s.days = new ArrayList<>();
					for (JsonElement day : publication.getAsJsonArray("days")) {
						s.days.add(day.getAsInt());
					}
					s.sectionIds = new ArrayList<>();
					s.sectionIds.add(publication.getAsJsonArray("sections").get(0).getAsJsonObject().get("id").getAsString());
					subscriptions.put(s.id, s);
				}
				json(x, 200, app(appId, printerId, s));
			} else if (p[3].equals("printlatest") && apps.get(appId).get("has_edition").getAsBoolean()) {
				Map<String, String> job = new LinkedHashMap<>();
				job.put("appid", appId);
				job.put("printerid", printerId);
				job.put("email", email);
				jobs.add(job);
				json(x, 200, ok);
			} else {
				json(x, 404, message("no edition to print"));
			}
		} else if (p.length == 4 && p[1].equals("subscriptions")) {
			Sub s = subscriptions.get(p[2]);
			if (s == null || !s.email.equals(email)) {
				json(x, 404, message("no such subscription"));
			} else if (p[3].equals("settings") && post) {
				Settings settings = gson.fromJson(body(x), Settings.class);
				s.enabled = Boolean.parseBoolean(settings.enabled);
				s.pausedUntil = settings.pausedUntil;
				paused(s);
				s.time = settings.time;
				s.days = settings.days != null ? settings.days : s.days;
				s.sectionIds = settings.sectionIds != null ? settings.sectionIds : s.sectionIds;
				json(x, 200, ok);
			} else if (p[3].equals("remove")) {
				subscriptions.remove(s.id);
				json(x, 200, ok);
			} else {
				json(x, 404, message("not found"));
			}
		} else if (p.length == 4 && p[1].equals("printers")) {
			String printerId = p[2];
			if (!email.equals(owners.get(printerId))) {
				json(x, 404, message("no such printer"));
			} else if (p[3].equals("apps")) {
				JsonArray list = new JsonArray();
				for (Sub s : subscriptions.values()) {
					if (s.email.equals(email) && s.printerId.equals(printerId)) {
						list.add(app(s.appId, printerId, s));
					}
				}
				JsonObject printer = new JsonObject();
				printer.add("apps", list);
				JsonArray printerList = new JsonArray();
				printerList.add(printer);
				JsonObject printApps = new JsonObject();
				printApps.add("printer", printerList);
				JsonObject o = new JsonObject();
				o.add("printapps", printApps);
				json(x, 200, o);
			} else if (p[3].equals("pause")) {
				String until = LocalDate.of(Integer.parseInt(q.get("year")), Integer.parseInt(q.get("month")), Integer.parseInt(q.get("day"))).toString();
				for (Sub s : subscriptions.values()) {
					if (s.email.equals(email) && s.printerId.equals(printerId)) {
						s.pausedUntil = until;
					}
				}
				json(x, 200, ok);
			} else if (p[3].equals("remove")) {
				owners.remove(printerId);
				subscriptions.values().removeIf(s -> s.email.equals(email) && s.printerId.equals(printerId));
				json(x, 200, ok);
			} else {
				json(x, 404, message("not found"));
			}
		} else {
			json(x, 404, message("not found"));
		}
	}

	private Sub find(String email, String appId, String printerId) {
		for (Sub s : subscriptions.values()) {
			if (s.email.equals(email) && s.appId.equals(appId) && s.printerId.equals(printerId)) {
				return s;
			}
		}
		return null;
	}

	/** Paused while the pause date lies after today. */
	private static boolean paused(Sub s) {
		return s.pausedUntil != null && LocalDate.parse(s.pausedUntil.substring(0, 10)).isAfter(LocalDate.now());
	}

	/** An app as the app's model reads it, for the printer and subscription given (either may be null). */
	private JsonObject app(String appId, String printerId, Sub s) {
		JsonObject a = apps.get(appId);
		JsonObject o = new JsonObject();
		for (String key : new String[] { "appid", "name", "short_name", "long_description", "timezone", "publication_id" }) {
			o.add(key, a.get(key));
		}
		o.addProperty("icon", base + a.get("icon").getAsString());
		JsonArray samples = a.getAsJsonArray("samples");
		for (int i = 0; i < samples.size(); i++) {
			o.addProperty("sample" + (i + 1), base + samples.get(i).getAsString());
		}
		// Minutes after the app's midnight at which its delivery day starts (the app adds them to the
		// app-to-device hours, QuickViewController.getSettingsUTCCopy): at midnight.
		o.addProperty("offset", 0);
		JsonObject publication = a.getAsJsonObject("publication").deepCopy();
		for (JsonElement section : publication.getAsJsonArray("sections")) {
			JsonObject so = section.getAsJsonObject();
			so.addProperty("icon", base + so.get("icon").getAsString());
		}
		o.add("publication", publication);
		JsonObject printer = printers.get(printerId);
		o.addProperty("compatible", printer != null && a.getAsJsonArray("models").contains(printer.get("model")));
		o.addProperty("installed", s != null);
		if (s != null) {
			o.addProperty("subscribed", s.enabled);
			o.addProperty("paused", paused(s));
			o.addProperty("paused_date", s.pausedUntil);
			o.addProperty("subscription_id", s.id);
			o.add("subscription", gson.toJsonTree(s));
		}
		return o;
	}

	private JsonObject printer(String printerId) {
		JsonObject p = printers.get(printerId);
		JsonObject o = new JsonObject();
		o.addProperty("printerid", printerId);
		o.add("emailaddress", p.get("emailaddress"));
		o.add("epctabname", p.get("name"));
		o.addProperty("printerownership", "owner");
		o.addProperty("image", base + "/images/printer-" + p.get("model").getAsString() + ".png");
		return o;
	}

	private static JsonObject message(String text) {
		JsonObject o = new JsonObject();
		o.addProperty("message", text);
		return o;
	}

	/** A 64 x 64 PNG in one colour, taken from the image's name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = name.hashCode() & 0xFFFFFF;
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> map = new LinkedHashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static String body(HttpExchange x) throws IOException {
		return new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void json(HttpExchange x, int status, JsonElement body) throws IOException {
		send(x, status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void html(HttpExchange x, int status, String title, String body) throws IOException {
		send(x, status, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title
				+ "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void redirect(HttpExchange x, String location) throws IOException {
		x.getResponseHeaders().set("Location", location);
		x.sendResponseHeaders(302, -1);
	}

	private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		x.getResponseBody().write(body);
	}
}
