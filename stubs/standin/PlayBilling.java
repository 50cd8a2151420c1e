// Stand-in for the Google Play Store's billing service, which this machine lacks. It takes the place
// of the billing library's client in BillingUtil (whose client field is taken when set) and answers
// by itself, on the main thread as Play does: the connection succeeds; product details come from the
// small catalogue below (an unknown product id gets ITEM_UNAVAILABLE); a purchase flow answers unpaid
// (USER_CANCELED) unless a test's own call (payNext) said to pay, and only then hands on a purchase
// signed with RechargeEndpoints.playSign; consume, acknowledge and the purchase queries answer from
// the purchases it holds. It records each call it is given.
package standin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.syverio.client.impl.util.BillingUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayBilling extends BillingClient {
	// productId -> the product as Play describes it
	private static final Map<String, String> catalogue = Map.of(
			"gem.60", inApp("gem.60", "60 gems", 990000),
			"gem.300", inApp("gem.300", "300 gems", 4990000),
			"vip", "{\"productId\":\"vip\",\"type\":\"subs\",\"title\":\"VIP\",\"name\":\"VIP\",\"description\":\"a month of VIP\","
					+ "\"subscriptionOfferDetails\":[{\"basePlanId\":\"monthly\",\"offerIdToken\":\"vip-monthly\",\"offerTags\":[],"
					+ "\"pricingPhases\":[{\"formattedPrice\":\"$2.99\",\"priceAmountMicros\":2990000,\"priceCurrencyCode\":\"USD\","
					+ "\"billingPeriod\":\"P1M\",\"billingCycleCount\":0,\"recurrenceMode\":1}]}]}");
	public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	// the purchases Play holds for this user, not yet consumed
	private final List<Purchase> purchases = new ArrayList<>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean ready;
	private boolean payNext;
	private int bought;

	/** Puts a new Play in BillingUtil, where the google channel's onCreate takes it. */
	public static PlayBilling start() throws ReflectiveOperationException {
		PlayBilling play = new PlayBilling();
		Field client = BillingUtil.class.getDeclaredField("mBillingClient");
		client.setAccessible(true);
		client.set(BillingUtil.getInstance(), play);
		return play;
	}

	/** A test's own call: the next purchase flow is paid. */
	public void payNext() {
		payNext = true;
	}

	private static String inApp(String productId, String title, long micros) {
		return "{\"productId\":\"" + productId + "\",\"type\":\"inapp\",\"title\":\"" + title + "\",\"name\":\"" + title
				+ "\",\"description\":\"" + title + "\",\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$"
				+ micros / 10000 / 100.0 + "\",\"priceAmountMicros\":" + micros + ",\"priceCurrencyCode\":\"USD\"}}";
	}

	private static BillingResult result(int code) {
		return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("play " + code).build();
	}

	private Purchase held(String token) {
		synchronized (purchases) {
			return purchases.stream().filter(p -> p.getPurchaseToken().equals(token)).findFirst().orElse(null);
		}
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public void startConnection(BillingClientStateListener listener) {
		calls.add("startConnection");
		ready = true;
		main.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
	}

	@Override
	public void endConnection() {
		calls.add("endConnection");
		ready = false;
	}

	@Override
	public BillingResult isFeatureSupported(String feature) {
		// Every feature answers OK here, whereas the real client answers FEATURE_NOT_SUPPORTED for
		// a feature the device's Play Store lacks.
		return result(BillingResponseCode.OK);
	}

	@Override
	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
		calls.add("queryProductDetails");
		List<ProductDetails> details = new ArrayList<>();
		int code = BillingResponseCode.OK;
		try {
			Constructor<ProductDetails> parse = ProductDetails.class.getDeclaredConstructor(String.class);
			parse.setAccessible(true);
			// 5.1.0 keeps the products asked for, and each one's id and type, behind zza() and zzb() (javap)
			for (Object product : params.zza()) {
				QueryProductDetailsParams.Product asked = (QueryProductDetailsParams.Product) product;
				String json = catalogue.get(asked.zza());
				if (json == null || !json.contains("\"type\":\"" + asked.zzb() + "\"")) {
					code = BillingResponseCode.ITEM_UNAVAILABLE;
				} else {
					details.add(parse.newInstance(json));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		int answer = code;
		main.post(() -> listener.onProductDetailsResponse(result(answer), answer == BillingResponseCode.OK ? details : List.of()));
	}

	@Override
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		// 5.1.0 keeps obfuscatedAccountId, obfuscatedProfileId and the products behind zzb(), zzc() and zzf() (javap)
		ProductDetails product = ((BillingFlowParams.ProductDetailsParams) params.zzf().get(0)).zza();
		// No purchase screen is shown and only the first product in the params is read: the flow
		// settles at once as canceled or paid, where Play waits for the user's choice on its own
		// screen.
		calls.add("launchBillingFlow " + product.getProductId());
		if (!payNext) {
			main.post(() -> BillingUtil.getInstance().onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
			return result(BillingResponseCode.OK);
		}
		payNext = false;
		try {
			String token = "token-" + ++bought;
			String json = new JSONObject().put("orderId", "GPA." + bought).put("packageName", activity.getPackageName())
					.put("productId", product.getProductId()).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("purchaseToken", token).put("obfuscatedAccountId", params.zzb()).put("obfuscatedProfileId", params.zzc())
					.put("autoRenewing", BillingClient.ProductType.SUBS.equals(product.getProductType())).put("acknowledged", false)
					.toString();
			// Play signs purchase data with the app's Google Play licence key; here the signature
			// comes from RechargeEndpoints.playSign instead.
			Purchase purchase = new Purchase(json, RechargeEndpoints.playSign(json));
			synchronized (purchases) {
				purchases.add(purchase);
			}
			main.post(() -> BillingUtil.getInstance().onPurchasesUpdated(result(BillingResponseCode.OK), List.of(purchase)));
		} catch (JSONException | java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		return result(BillingResponseCode.OK);
	}

	@Override
	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
		String token = params.getPurchaseToken();
		calls.add("consume " + token);
		Purchase purchase = held(token);
		synchronized (purchases) {
			purchases.remove(purchase);
		}
		main.post(() -> listener.onConsumeResponse(result(purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK), token));
	}

	@Override
	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		String token = params.getPurchaseToken();
		calls.add("acknowledge " + token);
		Purchase purchase = held(token);
		try {
			if (purchase != null) {
				synchronized (purchases) {
					purchases.set(purchases.indexOf(purchase), new Purchase(new JSONObject(purchase.getOriginalJson())
							.put("acknowledged", true).toString(), purchase.getSignature()));
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		main.post(() -> listener.onAcknowledgePurchaseResponse(result(purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK)));
	}

	@Override
	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
		// 5.1.0 keeps the product type behind zza() (javap)
		queryPurchasesAsync(params.zza(), listener);
	}

	@Override
	public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
		calls.add("queryPurchases " + productType);
		List<Purchase> found = new ArrayList<>();
		synchronized (purchases) {
			for (Purchase purchase : purchases) {
				if (purchase.isAutoRenewing() == BillingClient.ProductType.SUBS.equals(productType)) {
					found.add(purchase);
				}
			}
		}
		main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
	}

	@Override
	public int getConnectionState() {
		throw new UnsupportedOperationException();
	}

	@Override
	public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) {
		// In-app messages are not served here, nor are the price-change flow, purchase history or
		// SKU details below: each throws, where the real client answers through its listener.
		throw new UnsupportedOperationException();
	}

	@Override
	public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		throw new UnsupportedOperationException();
	}
}
