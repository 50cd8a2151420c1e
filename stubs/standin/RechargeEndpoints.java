// Stand-in for the Google Play side of the SDK's recharge server (endpoints of GameServer): the pay
// notify of a Google Play purchase and the subscription look-up. Google Play signs each purchase with
// the app's key; here that key pair is made at start and only playSign signs a purchase in Google
// Play's place (the Play stand-in, when a test's own call said to pay, or a test itself), so no
// purchase is paid unless a test says so. A notify is taken
// when the signature holds, the purchase is purchased and it matches the order the SDK server issued
// (SdkEndpoints: trade number = obfuscatedProfileId, product, uid = obfuscatedAccountId), or, without
// an order, names the role it is for. Subscriptions taken are kept by role and product.
package standin;

import static standin.SdkEndpoints.answer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RechargeEndpoints {
	private static final KeyPair playKey = newKey();
	// uid|roleId|productId -> the subscription purchase credited to the role
	private static final Map<String, JsonObject> subscriptions = new ConcurrentHashMap<>();

	static void register(HttpServer server) {
		server.createContext("/pay/notify/google", exchange -> GameServer.reply(exchange, 200,
				notify(JsonParser.parseString(GameServer.body(exchange)).getAsJsonObject()).toString()));
		server.createContext("/subscription/", exchange -> GameServer.reply(exchange, 200,
				subscription(GameServer.form(exchange.getRequestURI().getRawQuery())).toString()));
	}

	/** Google Play's signature of a purchase's data, as Play signs a paid purchase. */
	public static String playSign(String purchaseData) throws GeneralSecurityException {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(playKey.getPrivate());
		signature.update(purchaseData.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	private static JsonObject notify(JsonObject body) {
		String data = text(body, "INAPP_PURCHASE_DATA");
		if (!signedByPlay(data, text(body, "INAPP_DATA_SIGNATURE"))) {
			return answer(2001, "signature error");
		}
		JsonObject purchase = JsonParser.parseString(data).getAsJsonObject();
		if (!"0".equals(text(purchase, "purchaseState"))) {
			return answer(2002, "purchase not paid");
		}
		String productId = text(purchase, "productId");
		String uid = text(body, "uid");
		String roleId = text(body, "roleId");
		String tradeNo = text(purchase, "obfuscatedProfileId");
		if (!tradeNo.isEmpty()) {
			Map<String, String> order = SdkEndpoints.order(tradeNo);
			if (order == null || !productId.equals(order.get("productId")) || !text(purchase, "obfuscatedAccountId").equals(order.get("uid"))) {
				return answer(2003, "purchase does not match the order");
			}
			if (!order.getOrDefault("purchaseToken", text(purchase, "purchaseToken")).equals(text(purchase, "purchaseToken"))) {
				return answer(2004, "order paid by another purchase");
			}
			order.put("purchaseToken", text(purchase, "purchaseToken"));
			order.put("state", "paid");
			uid = order.get("uid");
			roleId = order.getOrDefault("roleId", "");
		} else if (uid.isEmpty() || roleId.isEmpty()) {
			return answer(2003, "no order and no role");
		}
		if ("true".equals(text(purchase, "autoRenewing"))) {
			subscriptions.put(uid + "|" + roleId + "|" + productId, purchase);
		}
		return answer(0, "success");
	}

	/** Whether the role holds a subscription of the product; the query is signed as the SDK's. */
	private static JsonObject subscription(Map<String, String> params) {
		if (!SdkEndpoints.sign(params).equals(params.get("sign"))) {
			return answer(1001, "sign error");
		}
		JsonObject purchase = subscriptions.get(params.get("uid") + "|" + params.get("roleId") + "|" + params.get("productId"));
		JsonObject data = new JsonObject();
		data.addProperty("productId", params.get("productId"));
		data.addProperty("subscribed", purchase != null);
		data.addProperty("purchaseTime", purchase == null ? "" : text(purchase, "purchaseTime"));
		return answer(data);
	}

	private static boolean signedByPlay(String data, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(playKey.getPublic());
			verifier.update(data.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.getDecoder().decode(signature));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}

	private static String text(JsonObject json, String name) {
		JsonElement value = json.get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static KeyPair newKey() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
