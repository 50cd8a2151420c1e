// Stand-in for the account side of the login SDK's server and for the invite server: binding a guest
// account to an ID (verified), the OTP check before card top-up, card top-up, the delete-account
// look-up and deletion, and the invite-with-rewards server (friends invited, rewards, gift list).
// Accounts are LoginEndpoints': a deleted one is offered for restore (1102) at its next login.
// Answers are computed from each request and the state kept in memory. Prepaid cards are the card
// seller's: issueCard makes one. The OTP that would go by SMS is printed and kept in otps.
package standin;

import static standin.GameServer.BASE;
import static standin.GameServer.reply;
import static standin.LoginEndpoints.SECRET_KEY;
import static standin.LoginEndpoints.accounts;
import static standin.LoginEndpoints.answer;
import static standin.LoginEndpoints.byUserId;
import static standin.LoginEndpoints.json;
import static standin.LoginEndpoints.loggedIn;
import static standin.LoginEndpoints.md5;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import standin.LoginEndpoints.Account;

public class AccountEndpoints {
	static final int[] GIFT_RATES = {5, 20, 50, 100, 150, 200};

	/** The OTP last sent to each account (acc_code), until it is typed right. */
	public static final Map<String, String> otps = new ConcurrentHashMap<>();
	/** account|phone pairs that have passed an OTP. */
	private static final Set<String> trustedPhones = new CopyOnWriteArraySet<>();
	/** channel|serial -> pin|amount of the cards sold, and the cards used. */
	private static final Map<String, String> cards = new ConcurrentHashMap<>();
	private static final Set<String> usedCards = new CopyOnWriteArraySet<>();
	/** Invite server, by app_id|user_id: the names of the friends invited and the gifts claimed. */
	private static final Map<String, Set<String>> invited = new ConcurrentHashMap<>();
	private static final Map<String, Set<String>> claimed = new ConcurrentHashMap<>();
	private static final Random random = new Random();

	/** A prepaid card of the top-up channel, as the card seller makes one. */
	public static void issueCard(String channel, String serial, String pin, int amount) {
		cards.put(channel + "|" + serial, pin + "|" + amount);
	}

	static void register(HttpServer server) {
		server.createContext("/login/verified", exchange -> {
			JsonObject request = json(exchange);
			Account account = byUserId(request.get("uid").getAsString());
			String key = "w3|" + request.get("username").getAsString();
			String password = request.get("passwd").getAsString();
			if (!md5("YOUR_SDK_SECRET").equals(request.get("skey").getAsString())) {
				reply(exchange, answer("1204", "Invalid request."));
			} else if (account == null) {
				reply(exchange, answer("1202", "This ID does not exist."));
			} else if (!password.equals(request.get("confirm_passwd").getAsString())) {
				reply(exchange, answer("1205", "The passwords differ."));
			} else if (accounts.containsKey(key)) {
				reply(exchange, answer("1203", "This ID is already in use."));
			} else {
				account.password = password;
				account.email = request.get("email").getAsString();
				accounts.put(key, account);
				reply(exchange, loggedIn(account, "Your account is bound to " + key.substring(3) + "."));
			}
		});
		// the OTP check before top-up: a phone not yet confirmed for the account gets an OTP by SMS
		server.createContext("/login/otp", exchange -> {
			Map<String, String> query = GameServer.form(exchange.getRequestURI().getRawQuery());
			String account = query.get("acc_code");
			String phone = query.get("phone_number");
			if (!md5("check" + query.get("version") + account + phone + "Android" + "YOUR_CHECKSUM_SALT").equals(query.get("chksum"))) {
				reply(exchange, answer("1204", "Invalid request."));
			} else if (phone.isEmpty() || trustedPhones.contains(account + "|" + phone)) {
				reply(exchange, answer("1101", "No OTP needed."));
			} else {
				String otp = String.format("%06d", random.nextInt(1000000));
				otps.put(account, otp);
				System.out.println("[login server] OTP of " + account + " sent to " + phone + ": " + otp);
				reply(exchange, answer("9999", "Please enter the OTP sent to your phone."));
			}
		});
		server.createContext("/login/web-otp", exchange -> {
			Map<String, String> query = GameServer.form(exchange.getRequestURI().getRawQuery());
			String account = query.get("acc_code");
			if (query.get("otp").equals(otps.get(account))) {
				otps.remove(account);
				trustedPhones.add(account + "|" + query.get("phone_number"));
				reply(exchange, answer("1101", "OTP confirmed."));
			} else {
				reply(exchange, answer("1206", "The OTP is wrong."));
			}
		});
		// GET: the top-up channels; POST: a top-up with a card of one of them
		server.createContext("/login/topup", exchange -> {
			if (exchange.getRequestMethod().equals("GET")) {
				JsonArray channels = new JsonArray();
				for (String name : new String[] {"TrueMoney", "12Call"}) {
					JsonObject channel = new JsonObject();
					channel.addProperty("name", name);
					channel.addProperty("image", BASE + "/account/picture?id=" + name);
					channels.add(channel);
				}
				JsonObject answer = answer("1101", "");
				answer.add("topup_list", channels);
				reply(exchange, answer);
				return;
			}
			JsonObject request = json(exchange);
			String card = request.get("channel").getAsString() + "|" + request.get("serial").getAsString();
			String[] pinAndAmount = cards.getOrDefault(card, "|").split("\\|", -1);
			if (byUserId(request.get("uid").getAsString()) == null) {
				reply(exchange, answer("1202", "This ID does not exist."));
			} else if (!pinAndAmount[0].equals(request.get("pin").getAsString())) {
				reply(exchange, answer("1301", "The card number or PIN is wrong."));
			} else if (!usedCards.add(card)) {
				reply(exchange, answer("1302", "This card has been used."));
			} else {
				JsonObject answer = answer("1101", "Top-up of " + pinAndAmount[1] + " done.");
				answer.addProperty("amount", pinAndAmount[1]);
				reply(exchange, answer);
			}
		});
		server.createContext("/login/user-delete", exchange -> {
			JsonObject request = json(exchange);
			Account account = deletable(exchange, request);
			if (account != null) {
				String type = "";
				for (Map.Entry<String, Account> entry : accounts.entrySet()) {
					if (entry.getValue() == account && (type.isEmpty() || entry.getKey().startsWith("w3|"))) {
						type = entry.getKey().substring(0, entry.getKey().indexOf('|'));
					}
				}
				JsonObject info = new JsonObject();
				info.addProperty("winnerid", account.userId);
				info.addProperty("account_type", type);
				info.addProperty("msg", "The account and all its game data will be deleted.");
				info.addProperty("msg_mark", "A deleted account can be restored at its next login.");
				JsonObject answer = answer("1101", "");
				answer.add("account_info", info);
				reply(exchange, answer);
			}
		});
		server.createContext("/login/delete", exchange -> {
			Account account = deletable(exchange, json(exchange));
			if (account != null) {
				account.deleted = true;
				JsonObject answer = answer("1101", "The account is deleted.");
				answer.addProperty("userid", account.userId);
				answer.addProperty("SKey", md5(md5(SECRET_KEY + "|" + account.userId)));
				reply(exchange, answer);
			}
		});
		server.createContext("/invite/friend-amount", exchange -> {
			String user = inviter(json(exchange));
			JsonObject answer = inviteAnswer("000", "", user);
			JsonArray friends = new JsonArray();
			invited(user).forEach(friends::add);
			answer.add("friend_list", friends);
			answer.addProperty("text", "Come and play Security with me!");
			answer.addProperty("facebook_link", BASE + "/invite/fanpage");
			answer.addProperty("invite_message", "Join me in Security!");
			reply(exchange, answer);
		});
		server.createContext("/invite/send", exchange -> {
			JsonObject request = json(exchange);
			String user = inviter(request);
			JsonArray friends = request.getAsJsonArray("friend_invite");
			for (JsonElement friend : friends) {
				invited(user).add(friend.getAsJsonObject().get("friend_id").getAsString());
			}
			reply(exchange, inviteAnswer(friends.size() == 0 ? "001" : "000", friends.size() == 0 ? "No friend was invited." : "", user));
		});
		server.createContext("/invite/reward", exchange -> {
			JsonObject request = json(exchange);
			String user = inviter(request);
			int rate = request.get("gift_rate").getAsInt();
			if (invited(user).size() < rate) {
				reply(exchange, inviteAnswer("211", "Invite " + (rate - invited(user).size()) + " more friends for this gift.", user));
			} else if (!claimed.computeIfAbsent(user, u -> new CopyOnWriteArraySet<>()).add("gift_" + rate)) {
				reply(exchange, inviteAnswer("210", "This gift has been claimed.", user));
			} else {
				JsonObject answer = inviteAnswer("000", "", user);
				JsonObject detail = new JsonObject();
				detail.add("gift_" + rate, items(rate));
				answer.add("item_detail", detail);
				reply(exchange, answer);
			}
		});
		server.createContext("/invite/gift-reward", exchange -> {
			json(exchange);
			JsonObject detail = new JsonObject();
			for (int rate : GIFT_RATES) {
				detail.add("gift_" + rate, items(rate));
			}
			JsonObject answer = answer("000", "");
			answer.add("item_detail", detail);
			reply(exchange, answer);
		});
		// a solid picture per id (top-up channel logos, gift items)
		server.createContext("/account/picture", exchange -> {
			String id = GameServer.form(exchange.getRequestURI().getRawQuery()).get("id");
			GameServer.replyPicture(exchange, 48, 48, new Color(Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.6f, 0.8f)));
		});
	}

	/** The account of a delete request, or null after answering why it cannot be deleted. */
	private static Account deletable(HttpExchange exchange, JsonObject request) throws IOException {
		Account account = request.has("uid") ? byUserId(request.get("uid").getAsString()) : null;
		if (!md5("YOUR_SKEY_SECRET").equals(request.get("skey").getAsString())) {
			reply(exchange, answer("1204", "Invalid request."));
		} else if (account == null || account.deleted) {
			reply(exchange, answer("1202", "This ID does not exist."));
		} else {
			return account;
		}
		return null;
	}

	private static String inviter(JsonObject request) {
		return request.get("app_id").getAsString() + "|" + request.get("user_id").getAsString();
	}

	private static Set<String> invited(String user) {
		return invited.computeIfAbsent(user, u -> new CopyOnWriteArraySet<>());
	}

	private static JsonObject inviteAnswer(String code, String message, String user) {
		JsonObject answer = answer(code, message);
		answer.addProperty("count", invited(user).size());
		JsonArray gifts = new JsonArray();
		claimed.getOrDefault(user, Set.of()).forEach(gifts::add);
		answer.add("gift_list", gifts);
		return answer;
	}

	/** The items of the gift for inviting rate friends. */
	private static JsonArray items(int rate) {
		JsonArray items = new JsonArray();
		String[][] kinds = {{"1", "Gold", String.valueOf(rate * 100)}, {"2", "Gem", String.valueOf(rate)}};
		for (String[] kind : kinds) {
			JsonObject item = new JsonObject();
			item.addProperty("item_id", rate + kind[0]);
			item.addProperty("item_name", kind[1]);
			item.addProperty("item_qty", kind[2]);
			item.addProperty("item_picture_path", BASE + "/account/picture?id=" + kind[1]);
			items.add(item);
		}
		return items;
	}
}
