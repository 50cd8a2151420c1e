// Stand-in for the SDK's own server (the auth, activity and recharge hosts of the SDK config): the
// requests of the SDK core. Each answer is computed from the request: request signs are checked with
// the app's key (the SDK's scheme, as ActivityServer), orders are numbered, kept and their answers
// signed the same way, activation codes are kept and checked, role names kept, the product's game
// config served. No activation code exists until a test issues one.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SdkEndpoints {
	private static final String PRODUCT_ID = "1024";

	/** The product's game config, as the server's operators set it. */
	public static final JsonObject gameConfig = JsonParser.parseString("{\"agreementUpdateTime\":\"\",\"appName\":\"Security\","
			+ "\"appDownLoadUrl\":\"" + GameServer.BASE + "/page/download\",\"qqGroup\":{\"key\":\"standin-qq-key\",\"group\":\"100000\"},"
			+ "\"openActivationCode\":true,\"enableReportDataToDouyin\":true}").getAsJsonObject();
	/** The face-verification service's page; "" when it gives none. */
	public static String facePage = GameServer.BASE + "/page/face";
	/** Requests that are only recorded (QQ group joins, test notifies, monitor and whale reports), by path. */
	public static final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();

	private static final Set<String> activationCodes = ConcurrentHashMap.newKeySet();
	private static final Set<String> activatedUids = ConcurrentHashMap.newKeySet();
	private static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
	// uid -> role name -> times recorded
	private static final Map<String, Map<String, Integer>> roleNames = new ConcurrentHashMap<>();
	private static final AtomicLong tradeSeq = new AtomicLong();

	private interface Endpoint {
		JsonObject answer(String path, Map<String, String> params);
	}

	static void register(HttpServer server) {
		endpoint(server, "/qq/group/join", true, SdkEndpoints::record);
		endpoint(server, "/activation/code/request", true, SdkEndpoints::activationRequest);
		endpoint(server, "/activation/code/exchange", true, SdkEndpoints::activationExchange);
		endpoint(server, "/getGameConfig", true, SdkEndpoints::gameConfig);
		endpoint(server, "/bindInfoToGame/genUrl/", true, SdkEndpoints::bindUrl);
		endpoint(server, "/game/role/recordRoleInfo/", true, SdkEndpoints::recordRole);
		endpoint(server, "/game/role/queryHistoricalRoleNames/", true, SdkEndpoints::roleNames);
		endpoint(server, "/security/getFaceRecognitionUrl/", true, SdkEndpoints::faceUrl);
		endpoint(server, "/pay/create-order/", true, SdkEndpoints::createOrder);
		endpoint(server, "/pay/cancel-order/", true, (path, params) -> orderState(params, "state", "cancelled"));
		endpoint(server, "/pay/testchannel-notify/", true, (path, params) -> orderState(params, "testNotified", "true"));
		endpoint(server, "/pay/order-pay-fail/", true, (path, params) -> orderState(params, "state", "payFailed:" + params.get("failReason")));
		endpoint(server, "/monitor/report", false, SdkEndpoints::record);
		endpoint(server, "/whale/event", false, SdkEndpoints::record);
		// the pages the answers point at (bind, face, download)
		server.createContext("/page/", exchange -> GameServer.reply(exchange, 200,
				"<html><body>" + exchange.getRequestURI() + "</body></html>"));
	}

	/** A test's own call: one activation code the server will take once. */
	public static void issueActivationCode(String code) {
		activationCodes.add(code);
	}

	/** A test's own call: the user has exchanged a code before. */
	public static void activate(String uid) {
		activatedUids.add(uid);
	}

	/** The order the server issued under tradeNo (its create-order query, tradeNo and state), or null. */
	public static Map<String, String> order(String tradeNo) {
		return orders.get(tradeNo);
	}

	/** The sign of params with the app's key (ActivityServer's), "sign" and empty values left out. */
	public static String sign(Map<String, String> params) {
		Map<String, String> signed = new TreeMap<>(params);
		signed.remove("sign");
		signed.values().removeIf(value -> value == null || value.isEmpty());
		return ActivityServer.sign(signed);
	}

	private static void endpoint(HttpServer server, String path, boolean signed, Endpoint endpoint) {
		server.createContext(path, exchange -> {
			String requestPath = exchange.getRequestURI().getPath();
			Map<String, String> params = params(exchange);
			boolean signOk = !signed || sign(params).equals(params.get("sign"));
			GameServer.reply(exchange, 200, (signOk ? endpoint.answer(requestPath, params) : answer(1001, "sign error")).toString());
		});
	}

	/** The query of a GET, the members of a POST's JSON body. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		if ("GET".equals(exchange.getRequestMethod())) {
			return GameServer.form(exchange.getRequestURI().getRawQuery());
		}
		Map<String, String> params = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> member : JsonParser.parseString(GameServer.body(exchange)).getAsJsonObject().entrySet()) {
			JsonElement value = member.getValue();
			params.put(member.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
		}
		return params;
	}

	static JsonObject answer(int code, String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", code);
		answer.addProperty("msg", msg);
		return answer;
	}

	static JsonObject answer(JsonElement data) {
		JsonObject answer = answer(0, "success");
		answer.add("data", data);
		return answer;
	}

	private static String query(String... kv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			sb.append(i == 0 ? '?' : '&').append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	private static boolean missing(Map<String, String> params, String... names) {
		for (String name : names) {
			if (params.get(name) == null || params.get(name).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject record(String path, Map<String, String> params) {
		received.computeIfAbsent(path, key -> Collections.synchronizedList(new ArrayList<>())).add(params);
		return answer(0, "success");
	}

	/** 0 for a user who has activated, else 4000: a code is needed for the user. */
	private static JsonObject activationRequest(String path, Map<String, String> params) {
		if (missing(params, "uid")) {
			return answer(1002, "uid is required");
		}
		if (activatedUids.contains(params.get("uid"))) {
			return answer(0, "success");
		}
		JsonObject answer = answer(4000, "activation code required");
		JsonObject data = new JsonObject();
		data.addProperty("channelUid", params.get("uid"));
		answer.add("data", data);
		return answer;
	}

	/** An issued code activates the user and is used up. */
	private static JsonObject activationExchange(String path, Map<String, String> params) {
		if (missing(params, "uid", "activationCode")) {
			return answer(1002, "uid and activationCode are required");
		}
		if (!activationCodes.remove(params.get("activationCode"))) {
			return answer(4002, "invalid activation code");
		}
		activatedUids.add(params.get("uid"));
		return answer(0, "success");
	}

	private static JsonObject gameConfig(String path, Map<String, String> params) {
		return PRODUCT_ID.equals(params.get("productId")) ? answer(gameConfig.deepCopy()) : answer(1003, "unknown product");
	}

	private static JsonObject bindUrl(String path, Map<String, String> params) {
		if (missing(params, "uid", "roleId")) {
			return answer(1002, "uid and roleId are required");
		}
		JsonObject data = new JsonObject();
		data.addProperty("bindUrl", GameServer.BASE + "/page/bind" + query("uid", params.get("uid"), "roleId", params.get("roleId"), "type", params.get("type")));
		return answer(data);
	}

	private static JsonObject recordRole(String path, Map<String, String> params) {
		if (missing(params, "uid", "roleInfo")) {
			return answer(1002, "uid and roleInfo are required");
		}
		JsonElement roleName = JsonParser.parseString(params.get("roleInfo")).getAsJsonObject().get("roleName");
		if (roleName == null) {
			return answer(1002, "roleName is required");
		}
		roleNames.computeIfAbsent(params.get("uid"), key -> new ConcurrentHashMap<>()).merge(roleName.getAsString(), 1, Integer::sum);
		return answer(0, "success");
	}

	/** The user's role names, the most recorded first, at most maxReturnCnt of them. */
	private static JsonObject roleNames(String path, Map<String, String> params) {
		if (missing(params, "uid")) {
			return answer(1002, "uid is required");
		}
		List<Map.Entry<String, Integer>> names = new ArrayList<>(roleNames.getOrDefault(params.get("uid"), Map.of()).entrySet());
		names.sort((a, b) -> b.getValue() - a.getValue());
		int max = missing(params, "maxReturnCnt") ? names.size() : Integer.parseInt(params.get("maxReturnCnt"));
		JsonArray data = new JsonArray();
		for (Map.Entry<String, Integer> name : names.subList(0, Math.min(max, names.size()))) {
			data.add(name.getKey());
		}
		return answer(data);
	}

	private static JsonObject faceUrl(String path, Map<String, String> params) {
		if (missing(params, "uid")) {
			return answer(1002, "uid is required");
		}
		JsonObject data = new JsonObject();
		data.addProperty("faceRecognitionUrl", facePage.isEmpty() ? "" : facePage + query("uid", params.get("uid"), "scene", params.get("scene")));
		return answer(data);
	}

	/** Issues a trade number, keeps the order and answers its data signed with the app's key. */
	private static JsonObject createOrder(String path, Map<String, String> params) {
		if (missing(params, "uid", "productId", "totalAmount")) {
			return answer(1002, "uid, productId and totalAmount are required");
		}
		String tradeNo = "XG" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", tradeSeq.incrementAndGet());
		Map<String, String> order = new ConcurrentHashMap<>(params);
		order.put("tradeNo", tradeNo);
		order.put("state", "created");
		orders.put(tradeNo, order);

		Map<String, String> data = new TreeMap<>();
		data.put("channelAppId", params.getOrDefault("channelAppId", ""));
		data.put("xgAppId", params.get("xgAppId"));
		data.put("channelId", params.get("channelId"));
		data.put("planId", params.getOrDefault("planId", ""));
		data.put("uid", params.get("uid"));
		data.put("tradeNo", tradeNo);
		// the channel's product: Google Play buys it by this id
		data.put("prepayId", params.get("productId"));
		data.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
		data.put("customInfo", params.getOrDefault("customInfo", ""));
		data.put("gameTradeNo", params.getOrDefault("gameTradeNo", ""));
		data.put("submitTime", String.valueOf(System.currentTimeMillis()));
		data.put("sign", sign(data));
		JsonObject json = new JsonObject();
		data.forEach(json::addProperty);
		return answer(json);
	}

	private static JsonObject orderState(Map<String, String> params, String key, String value) {
		Map<String, String> order = orders.get(String.valueOf(params.get("tradeNo")));
		if (order == null) {
			return answer(1004, "unknown order");
		}
		order.put(key, value);
		return answer(0, "success");
	}
}
