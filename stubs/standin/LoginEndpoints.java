// Stand-in for the login SDK's server (th.zenbeno.loginsdk) and for the Twitter sign-in page that
// TwitterLoginActivity opens: the open-login check, account login and registration, guest and
// social login, account restore, forgot password, banners and banner clicks, the notice and policy
// pages, the account's "more" (user center) and mall page. Accounts live in memory; every login answer
// carries SKey = MD5(MD5(secret|userid|timeline)) as the client checks it. The secrets below are the
// ones the shipped setupurl, Consts and the More and Mall screens hold.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;


/**
 * Registers the login server's paths on GameServer's shared HttpServer. Each JSON handler parses
 * the body with json, looks up or creates an Account in the in-memory map keyed by type and name,
 * and replies with answer on failure or loggedIn on success. The web pages read the query or form
 * and reply as HTML. Login, register, guest, social and restore successes all pass through
 * loggedIn, which sends a deleted account to the restore answer instead. Banner listing and click
 * reporting share bannerKeyMatches.
 */
public class LoginEndpoints {
	static final String SECRET_KEY = "zenbeno-login-secret";
	static final String BANNER_AUTHEN_KEY = "zenbeno-banner-key";
	static final String KEY_REGIS = "zenbeno-register";
	static final String GUEST_SKEY = md5("GUEST_SKEY_PLACEHOLDER");
	static final String RESTORE_SKEY = md5("YOUR_SDK_SKEY");
	static final String MORE_SECRET = "YOUR_SIGNING_SECRET";

	/** The login types the open-login check lists as open. */
	public static String openLogins = "w3,gu,fb,gp,tw";

	public static class Account {
		public final String userId;
		public String password;
		public String email;
		public boolean deleted;

		public Account(String userId, String password, String email) {
			this.userId = userId;
			this.password = password;
			this.email = email;
		}
	}

	/** Accounts by account_type + "|" + acc_name (guests: "gu|" + device id). */
	public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
	/** banner_id of each click report, in order. */
	public static final List<String> bannerClicks = new CopyOnWriteArrayList<>();
	private static final AtomicInteger nextUserId = new AtomicInteger(100001);
	private static final Map<String, Integer> twitterUsers = new ConcurrentHashMap<>();

	static void register(HttpServer server) {
		server.createContext("/login/check-open-login", exchange -> {
			JsonObject answer = answer("101", openLogins);
			answer.addProperty("enable_notice", true);
			answer.addProperty("notice_url", GameServer.BASE + "/login/notice");
			GameServer.reply(exchange, answer);
		});
		server.createContext("/login/login", exchange -> {
			JsonObject request = json(exchange);
			Account account = accounts.get(request.get("account_type").getAsString() + "|" + request.get("acc_name").getAsString());
			if (account == null) {
				GameServer.reply(exchange, answer("1202", "This ID does not exist."));
			} else if (!account.password.equals(request.get("password").getAsString())) {
				GameServer.reply(exchange, answer("1201", "Wrong password."));
			} else {
				GameServer.reply(exchange, loggedIn(account, "Login success."));
			}
		});
		server.createContext("/login/register", exchange -> {
			JsonObject request = json(exchange);
			String key = request.get("account_type").getAsString() + "|" + request.get("acc_name").getAsString();
			String password = request.get("password").getAsString();
			if (!KEY_REGIS.equals(request.get("Key").getAsString())) {
				GameServer.reply(exchange, answer("1204", "Invalid request."));
			} else if (!password.equals(request.get("confirmpassword").getAsString())) {
				GameServer.reply(exchange, answer("1205", "The passwords differ."));
			} else if (accounts.containsKey(key)) {
				GameServer.reply(exchange, answer("1203", "This ID is already in use."));
			} else {
				Account account = new Account(String.valueOf(nextUserId.getAndIncrement()), password, request.get("email").getAsString());
				accounts.put(key, account);
				GameServer.reply(exchange, loggedIn(account, "Register success."));
			}
		});
		server.createContext("/login/guest", exchange -> {
			JsonObject request = json(exchange);
			if (!GUEST_SKEY.equals(request.get("skey").getAsString())) {
				GameServer.reply(exchange, answer("1204", "Invalid request."));
			} else {
				GameServer.reply(exchange, loginOrCreate("gu|" + request.get("imei").getAsString()));
			}
		});
		// Facebook, Google and Twitter logins: their token is not checked here (their services are absent)
		server.createContext("/login/social", exchange -> {
			JsonObject request = json(exchange);
			String name = request.get("acc_name").getAsString();
			if (!md5(name + request.get("ts").getAsString()).equals(request.get("chksum").getAsString())) {
				GameServer.reply(exchange, answer("1204", "Invalid request."));
			} else {
				GameServer.reply(exchange, loginOrCreate(request.get("account_type").getAsString() + "|" + name));
			}
		});
		server.createContext("/login/restore", exchange -> {
			JsonObject request = json(exchange);
			Account account = byUserId(request.get("uid").getAsString());
			if (!RESTORE_SKEY.equals(request.get("skey").getAsString())) {
				GameServer.reply(exchange, answer("1204", "Invalid request."));
			} else if (account == null) {
				GameServer.reply(exchange, answer("1202", "This ID does not exist."));
			} else {
				account.deleted = false;
				GameServer.reply(exchange, loggedIn(account, "Your account is restored."));
			}
		});
		// a web page (ForgotPasswordActivity shows it): a new password goes to the account's e-mail,
		// which this stand-in prints instead of mailing
		server.createContext("/login/forgot", exchange -> {
			Map<String, String> form = GameServer.form(exchange.getRequestURI().getRawQuery());
			form.putAll(GameServer.form(GameServer.body(exchange)));
			if (!form.containsKey("acc_name")) {
				html(exchange, "<form method=post>ID <input name=acc_name> E-mail <input name=email>"
						+ " <input type=submit value='Send a new password'></form>");
				return;
			}
			Account account = accounts.get("w3|" + form.get("acc_name").toLowerCase());
			if (account == null || account.deleted || !account.email.equalsIgnoreCase(form.get("email"))) {
				html(exchange, "This ID and e-mail do not match.");
				return;
			}
			String password = UUID.randomUUID().toString().substring(0, 8);
			account.password = md5(password);
			System.out.println("[login server] new password of " + form.get("acc_name") + " mailed to " + account.email + ": " + password);
			html(exchange, "A new password was sent to " + account.email + ".");
		});
		server.createContext("/login/banner", exchange -> {
			JsonObject request = json(exchange);
			String gameId = request.get("game_id").getAsString();
			if (!bannerKeyMatches(request)) {
				GameServer.reply(exchange, answer("102", "Invalid key."));
				return;
			}
			JsonArray banners = new JsonArray();
			banners.add(banner("1", gameId, "1", "", GameServer.BASE + "/login/notice", "left", "fadein"));
			banners.add(banner("2", gameId, "2", "com.tencent.tmgp.jxqy", "", "right", "left"));
			JsonObject answer = answer("101", "");
			answer.add("banner", banners);
			GameServer.reply(exchange, answer);
		});
		// a solid image per banner id
		server.createContext("/login/banner/image", exchange -> {
			int id = Integer.parseInt(GameServer.form(exchange.getRequestURI().getRawQuery()).get("id"));
			GameServer.replyPicture(exchange, 320, 50, id == 1 ? new Color(0x1565C0) : new Color(0xEF6C00));
		});
		server.createContext("/login/click-banner", exchange -> {
			JsonObject request = json(exchange);
			if (!bannerKeyMatches(request)) {
				GameServer.reply(exchange, answer("102", "Invalid key."));
				return;
			}
			bannerClicks.add(request.get("banner_id").getAsString());
			GameServer.reply(exchange, answer("101", "ok"));
		});
		// the account's page (MoreActivity) and mall (MallActivity): more/uid/game/date[/server[|role]]/md5
		server.createContext("/login/more/", exchange -> {
			String[] parts = exchange.getRequestURI().getPath().substring("/login/more/".length()).split("/");
			// the names the account logs in with (keys "type|name")
			String names = accounts.entrySet().stream().filter(e -> e.getValue().userId.equals(parts[0]))
					.map(e -> e.getKey().substring(e.getKey().indexOf('|') + 1)).sorted().collect(Collectors.joining(", "));
			if (parts.length < 4 || !md5("aloginWinnerconnect|" + parts[0] + "|" + parts[1] + "|" + parts[2] + "|" + MORE_SECRET)
					.equals(parts[parts.length - 1])) {
				html(exchange, "Invalid request.");
			} else if (names.isEmpty()) {
				html(exchange, "This ID does not exist.");
			} else {
				html(exchange, "ID " + parts[0] + "<br>Name " + names
						+ (parts.length > 4 ? "<br>Server " + parts[3].replaceFirst("\\|", "<br>Role ") : ""));
			}
		});
		server.createContext("/login/notice", exchange -> html(exchange, "<h3>Notice</h3>Welcome to the game server."));
		server.createContext("/login/policy", exchange -> html(exchange, "<h3>Privacy policy</h3>"
				+ "The game keeps your account ID, your device ID and your device model to run your account."));
		// the sign-in page of Twitter: the name typed in signs in, and the page returns to oauth_callback
		server.createContext("/twitter/authorize", exchange -> {
			Map<String, String> form = GameServer.form(exchange.getRequestURI().getRawQuery());
			String name = form.get("screen_name");
			if (name == null) {
				html(exchange, "<form>Twitter name <input name=screen_name>"
						+ "<input type=hidden name=oauth_callback value='" + form.get("oauth_callback") + "'>"
						+ " <input type=submit value='Sign in'></form>");
				return;
			}
			int userId = twitterUsers.computeIfAbsent(name, n -> 700000 + twitterUsers.size());
			// Twitter's real sign-in asks for the account's password and calls back with
			// oauth_token and an oauth_verifier. There, the user id and screen name come only from
			// the later access-token exchange. This page signs in any typed name and puts user_id
			// and screen_name straight into the callback.
			exchange.getResponseHeaders().set("Location", form.get("oauth_callback") + "?oauth_token="
					+ UUID.randomUUID() + "&user_id=" + userId + "&screen_name=" + name);
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
	}

	static JsonObject json(HttpExchange exchange) throws IOException {
		return JsonParser.parseString(GameServer.body(exchange)).getAsJsonObject();
	}

	static JsonObject answer(String code, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", code);
		answer.addProperty("message", message);
		return answer;
	}

	/** 1101 with the signed user id, or 1102 (restore offered) for a deleted account. */
	static JsonObject loggedIn(Account account, String message) {
		if (account.deleted) {
			JsonObject answer = answer("1102", "This account was deleted. Restore it?");
			answer.addProperty("userid", account.userId);
			return answer;
		}
		String timeline = String.valueOf(System.currentTimeMillis() / 1000);
		JsonObject answer = answer("1101", message);
		answer.addProperty("userid", account.userId);
		answer.addProperty("timeline", timeline);
		answer.addProperty("SKey", md5(md5(SECRET_KEY + "|" + account.userId + "|" + timeline)));
		return answer;
	}

	private static JsonObject loginOrCreate(String key) {
		Account account = accounts.computeIfAbsent(key, k -> new Account(String.valueOf(nextUserId.getAndIncrement()), "", ""));
		return loggedIn(account, "Login success.");
	}

	static Account byUserId(String userId) {
		for (Account account : accounts.values()) {
			if (account.userId.equals(userId)) {
				return account;
			}
		}
		return null;
	}

	private static boolean bannerKeyMatches(JsonObject request) {
		return md5(md5(BANNER_AUTHEN_KEY + request.get("game_id").getAsString())).equals(request.get("sdk_authen_key").getAsString());
	}

	private static JsonObject banner(String id, String gameId, String actionType, String packageName, String packageUrl,
			String position, String animation) {
		JsonObject banner = new JsonObject();
		banner.addProperty("banner_id", id);
		banner.addProperty("gid", gameId);
		banner.addProperty("action_type", actionType);
		banner.addProperty("check_package", packageName.isEmpty() ? "0" : "1");
		banner.addProperty("package_name", packageName);
		banner.addProperty("package_url", packageUrl);
		banner.addProperty("image_url", GameServer.BASE + "/login/banner/image?id=" + id);
		banner.addProperty("position", position);
		banner.addProperty("animation", animation);
		return banner;
	}

	private static void html(HttpExchange exchange, String body) throws IOException {
		GameServer.send(exchange, 200, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
