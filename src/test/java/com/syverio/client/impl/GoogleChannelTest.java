/*
 * Pays through the Google Play billing channel from the Unity wrapper. play, from EngineTestBase,
 * answers the billing calls and records each in play.calls. setUp waits for the channel's lookup
 * of leftover in-app purchases; each test then pays and reads what the wrapper sent to Unity with
 * unity(name). A paid purchase is credited to its order on the SDK server, then consumed, or
 * acknowledged for a subscription. Purchases whose signature, product or account do not match the
 * order are refused and not consumed. Other tests cover a missing Play service, product details
 * and subscription lookups.
 */
package com.syverio.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.syverio.client.api.EngineTestBase;
import com.syverio.client.api.XGErrorCode;
import com.syverio.client.api.unity3d.SYVERIOUnity3DWrapper;
import com.syverio.client.impl.util.BillingUtil;
import com.tencent.tmgp.jxqy.MainActivity;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.RechargeEndpoints;
import standin.SdkEndpoints;

/** The Google Play channel as the game pays through it, with the Play stand-in as Play. */
@RunWith(RobolectricTestRunner.class)
public class GoogleChannelTest extends EngineTestBase {
    /**
     * The same singleton serves every test; setUp registers its callback again each time.
     */
    private final SYVERIOUnity3DWrapper unity = SYVERIOUnity3DWrapper.getInstance();

    @Before
    public void setUp() throws Exception {
        unity.setCallback();
        // once Play is set up, the channel looks for purchases left over
        await(() -> play.calls.contains("queryPurchases inapp"));
    }

    private void pay(String productId, String gameTradeNo, String additionalParams) {
        // productId and gameTradeNo go into the JSON text unescaped; additionalParams must already
        // be escaped for its place inside a JSON string.
        unity.pay("{\"uid\":\"u1\",\"roleId\":\"r1\",\"productId\":\"" + productId + "\",\"totalAmount\":99,\"payAmount\":99,"
                + "\"gameTradeNo\":\"" + gameTradeNo + "\",\"additionalParams\":\"" + additionalParams + "\"}");
    }

    private static int events(String event) {
        // Counts SYVERIO log lines holding the pair "event":"name"; callers compare counts before
        // and after, so earlier lines do not matter.
        return (int) ShadowLog.getLogsForTag("SYVERIO").stream().filter(log -> log.msg.contains("\"event\":\"" + event + "\"")).count();
    }

    /** A purchase that Play never made, signed with Play's key when signed is true. */
    private static Purchase forged(String productId, String token, String accountId, String profileId, boolean signed) throws Exception {
        // accountId and profileId take the uid and the trade number, so each forgery can differ
        // from the order in just one field.
        String json = new JSONObject().put("productId", productId).put("purchaseState", 0).put("purchaseToken", token)
                .put("obfuscatedAccountId", accountId).put("obfuscatedProfileId", profileId).toString();
        // Unsigned forgeries carry Play's signature of "{}", which does not match their own JSON.
        return new Purchase(json, RechargeEndpoints.playSign(signed ? json : "{}"));
    }

    @Test
    public void aPaidPurchaseIsCreditedToItsOrderThenConsumed() throws Exception {
        // Without payNext the purchase ends as a cancel, as the next test shows.
        play.payNext();
        pay("gem.60", "g1", "");
        String xgTradeNo = unity("onPaySuccess").getString("xgTradeNo");
        // The order's state is only checked after the consume, which follows the server's
        // crediting of the order.
        await(() -> play.calls.contains("consume token-1"));
        assertEquals("paid token-1", SdkEndpoints.order(xgTradeNo).get("state") + " " + SdkEndpoints.order(xgTradeNo).get("purchaseToken"));

        // a consume that Play fails is tried again, five times at most
        BillingUtil.getInstance().consumeAsync(ConsumeParams.newBuilder().setPurchaseToken("token-0").build());
        // One first call plus five retries gives six consumes of token-0.
        await(() -> Collections.frequency(play.calls, "consume token-0") == 6);
    }

    @Test
    public void aCancelledOrUnavailablePurchaseReachesTheGame() throws Exception {
        pay("gem.60", "g2", "");
        // Without payNext the payment is cancelled, code 2100.
        assertEquals(2100, unity("onPayCancel").getInt("code"));

        pay("gem.999", "g3", "");
        JSONObject fail = unity("onPayFail");
        // gem.999 is unknown to Play: the code is 2000 and channelCode carries Play's response
        // code 4, ITEM_UNAVAILABLE.
        assertEquals("2000 4 g3", fail.getInt("code") + " " + fail.getString("channelCode") + " " + fail.getString("gameTradeNo"));
    }

    @Test
    public void theServerTakesOnlyPlaysPurchaseOfTheOrder() throws Exception {
        pay("gem.60", "g4", "");
        String xgTradeNo = unity("onPayCancel").getString("xgTradeNo");
        // Counted first, so the await below waits only for refusals of these three purchases.
        int refused = events("google_payNotifyFail");
        // Each forgery is wrong in one way: unsigned, another product (gem.300), or another
        // account (u2).
        BillingUtil.getInstance().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), List.of(
                forged("gem.60", "t4", "u1", xgTradeNo, false),
                forged("gem.300", "t5", "u1", xgTradeNo, true),
                forged("gem.60", "t6", "u2", xgTradeNo, true)));
        await(() -> events("google_payNotifyFail") == refused + 3);
        // No purchase was consumed, and the order was not credited.
        assertFalse(play.calls.toString().contains("consume"));
        assertEquals("created", SdkEndpoints.order(xgTradeNo).get("state"));
    }

    @Test
    public void withoutGooglePlayAPayFails() throws Exception {
        // the game's activity comes again; the Play stand-in is gone and the channel builds the library's client
        controller.pause().stop().destroy();
        // A fresh MainActivity gets the library's own billing client, which answers
        // BILLING_UNAVAILABLE, code 3.
        Robolectric.buildActivity(MainActivity.class).setup();
        unity.setCallback();
        pay("gem.60", "g5", "");
        JSONObject fail = unity("onPayFail");
        assertEquals("2000 3 Billing service unavailable on device.", fail.getInt("code") + " " + fail.getString("channelCode") + " " + fail.getString("msg"));
    }

    @Test
    public void aSubscriptionIsAcknowledgedAndCreditedToTheRole() throws Exception {
        play.payNext();
        // additionalParams carries {"type":"Subscription"}, escaped twice: once for the Java
        // literal and once for the JSON string around it.
        pay("vip", "g6", "{\\\"type\\\":\\\"Subscription\\\"}");
        unity("onPaySuccess");
        // A subscription is acknowledged rather than consumed.
        await(() -> play.calls.contains("acknowledge token-1"));

        unity.callXGMethod("getProductSubscription", "{\"uid\":\"u1\",\"roleId\":\"r1\",\"productId\":\"vip\"}", "sub");
        JSONObject subscription = new JSONObject(unity("onXGGenericCallBack").getString("result"));
        assertTrue(subscription.getJSONObject("data").getBoolean("subscribed"));
        unity.callXGMethod("getUserSubscription", "vip", "user");
        assertEquals("token-1", new JSONObject(unity("onXGGenericCallBack").getString("result")).getString("purchaseToken"));

        // a role entering the game has Play's purchases looked up again, until the activity goes
        play.calls.clear();
        // setPackage limits the broadcast to the game's own package.
        game.sendBroadcast(new Intent("xg.enter.game.action").setPackage(game.getPackageName()).putExtra("uid", "u1").putExtra("roleId", "r9"));
        await(() -> play.calls.contains("queryPurchases inapp"));
        controller.pause().stop().destroy();
        play.calls.clear();
        game.sendBroadcast(new Intent("xg.enter.game.action").setPackage(game.getPackageName()));
        // Idling runs any work the broadcast posted; an empty call list shows no lookup happened
        // after the destroy.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", play.calls.toString());
    }

    @Test
    public void productsComeFromPlay() throws Exception {
        unity.getProductsInfo("[\"gem.60\",\"gem.300\"]");
        JSONObject info = unity("onProductsInfo");
        // Index 1 is gem.300, whose price is given as $4.99.
        assertEquals("200 $4.99", info.getInt("code") + " " + info.getJSONArray("result").getJSONObject(1).getString("Price"));

        unity.callXGMethod("getProductsDetails", "{\"productIdList\":[\"vip\"],\"type\":\"Subscription\"}", "details");
        JSONObject details = new JSONObject(unity("onXGGenericCallBack").getString("result"));
        assertEquals("vip", details.getJSONArray("productDetailsList").getJSONObject(0).getString("ProductId"));
        unity.getProductsInfo("[\"gem.999\"]");
        // A list made only of an unknown product makes the whole query fail.
        assertEquals(XGErrorCode.FAIL, unity("onProductsInfo").getInt("code"));
    }
}
