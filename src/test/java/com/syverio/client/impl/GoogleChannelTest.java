package com.syverio.client.impl;

import static com.syverio.client.impl.TestBillingClient.product;
import static com.syverio.client.impl.TestBillingClient.purchase;
import static com.syverio.client.impl.TestBillingClient.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.syverio.client.api.EngineTestBase;
import com.syverio.client.api.TestChannel;
import com.syverio.client.api.XGErrorCode;
import com.syverio.client.api.unity3d.SYVERIOUnity3DWrapper;
import com.syverio.client.impl.util.BillingUtil;
import com.syverio.client.inner.XGChannel;
import com.tencent.tmgp.jxqy.MainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.SdkEndpoints;

/** The Google Play channel as the game pays through it, with Play's part played by the test. */
@RunWith(RobolectricTestRunner.class)
public class GoogleChannelTest extends EngineTestBase {
    private static final String GEM = "{\"productId\":\"gem.60\",\"type\":\"inapp\",\"title\":\"60 gems\",\"description\":\"a pile\","
            + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$0.99\",\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\"}}";
    private final TestBillingClient play = new TestBillingClient().handOver();
    private final SYVERIOUnity3DWrapper unity = SYVERIOUnity3DWrapper.getInstance();

    public GoogleChannelTest() throws Exception {
    }

    @Override
    protected XGChannel[] channels() {
        return new XGChannel[] {new XGChannelImpl(), new TestChannel("winner")};
    }

    /** The game pays for gem.60: the order is made and Play shows its purchase screen. */
    private void launch(String gameTradeNo) throws Exception {
        unity.setCallback();
        unity.pay("{\"uid\":\"u1\",\"roleId\":\"r1\",\"productId\":\"gem.60\",\"totalAmount\":99,\"payAmount\":99,\"gameTradeNo\":\"" + gameTradeNo + "\"}");
        await(() -> play.calls.contains("queryProductDetails"));
        play.calls.clear();
        play.productDetails.onProductDetailsResponse(result(BillingResponseCode.OK), List.of(product(GEM)));
        assertEquals("[launchBillingFlow]", play.calls.toString());
    }

    private static int events(String event) {
        return (int) ShadowLog.getLogsForTag("SYVERIO").stream().filter(log -> log.msg.contains("\"event\":\"" + event + "\"")).count();
    }

    @Test
    public void aPaidPurchaseIsCreditedToItsOrderThenConsumedUntilPlayTakesIt() throws Exception {
        // the channel's onCreate began Play's setup; once set up it looks for purchases left over
        play.connect();
        assertEquals("[startConnection, queryPurchases]", play.calls.toString());
        launch("g1");
        assertEquals("u1", play.accountId);

        BillingUtil.getInstance().onPurchasesUpdated(result(BillingResponseCode.OK), List.of(play.bought("gem.60", "t1")));
        JSONObject paid = unity("onPaySuccess");
        assertEquals("g1 " + play.profileId, paid.getString("gameTradeNo") + " " + paid.getString("xgTradeNo"));
        await(() -> play.calls.contains("consume t1"));
        assertEquals("paid t1", SdkEndpoints.order(play.profileId).get("state") + " " + SdkEndpoints.order(play.profileId).get("purchaseToken"));

        play.calls.clear();
        play.consume.onConsumeResponse(result(BillingResponseCode.ERROR), "t1");
        play.consume.onConsumeResponse(result(BillingResponseCode.OK), "t1");
        assertEquals("[consume t1]", play.calls.toString());
    }

    @Test
    public void aCancelledOrFailedPurchaseReachesTheGame() throws Exception {
        play.connect();
        launch("g2");
        BillingUtil.getInstance().onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertEquals(2100, unity("onPayCancel").getInt("code"));

        launch("g3");
        BillingUtil.getInstance().onPurchasesUpdated(result(BillingResponseCode.ITEM_UNAVAILABLE), null);
        JSONObject fail = unity("onPayFail");
        assertEquals("2000 4 g3", fail.getInt("code") + " " + fail.getString("channelCode") + " " + fail.getString("gameTradeNo"));
    }

    @Test
    public void theServerTakesOnlyPlaysPurchaseOfTheOrder() throws Exception {
        play.connect();
        launch("g4");
        int refused = events("google_payNotifyFail");
        BillingUtil.getInstance().onPurchasesUpdated(result(BillingResponseCode.OK), List.of(
                purchase("gem.60", "t4", play.accountId, play.profileId, false, false),
                purchase("gem.6000", "t5", play.accountId, play.profileId, false, true),
                purchase("gem.60", "t6", "u2", play.profileId, false, true)));
        await(() -> events("google_payNotifyFail") == refused + 3);
        assertFalse(play.calls.toString().contains("consume"));
        assertEquals("created", SdkEndpoints.order(play.profileId).get("state"));
    }

    @Test
    public void withoutGooglePlayAPayFails() throws Exception {
        // the game's activity comes again; Play's client of this test is gone and the channel builds the library's
        play.connect();
        controller.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        unity.setCallback();
        unity.pay("{\"uid\":\"u1\",\"productId\":\"gem.60\",\"totalAmount\":99,\"gameTradeNo\":\"g5\"}");
        JSONObject fail = unity("onPayFail");
        assertEquals("2000 3 Billing service unavailable on device.", fail.getInt("code") + " " + fail.getString("channelCode") + " " + fail.getString("msg"));
    }

    @Test
    public void aSubscriptionBoughtInPlayIsCreditedToTheRoleThatEntersTheGame() throws Exception {
        play.connect();
        play.calls.clear();
        unity.setCallback();
        game.sendBroadcast(new Intent("xg.enter.game.action").setPackage(game.getPackageName()).putExtra("uid", "u1").putExtra("roleId", "r9"));
        await(() -> play.calls.contains("queryPurchases"));
        play.purchases.onQueryPurchasesResponse(result(BillingResponseCode.OK), List.of(purchase("vip", "t7", null, null, true, true)));
        await(() -> play.calls.contains("acknowledge t7"));

        unity.callXGMethod("getProductSubscription", "{\"uid\":\"u1\",\"roleId\":\"r9\",\"productId\":\"vip\"}", "sub");
        JSONObject subscription = new JSONObject(unity("onXGGenericCallBack").getString("result"));
        assertTrue(subscription.getJSONObject("data").getBoolean("subscribed"));
        unity.callXGMethod("getUserSubscription", "vip", "user");
        play.purchases.onQueryPurchasesResponse(result(BillingResponseCode.OK), List.of(purchase("vip", "t7", null, null, true, true)));
        assertEquals("t7", new JSONObject(unity("onXGGenericCallBack").getString("result")).getString("purchaseToken"));

        // the receiver goes with the activity
        controller.pause().stop().destroy();
        play.calls.clear();
        game.sendBroadcast(new Intent("xg.enter.game.action").setPackage(game.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", play.calls.toString());
    }

    @Test
    public void productsComeFromPlay() throws Exception {
        play.connect();
        unity.setCallback();
        unity.getProductsInfo("[\"gem.60\"]");
        play.productDetails.onProductDetailsResponse(result(BillingResponseCode.OK), List.of(product(GEM)));
        JSONObject info = unity("onProductsInfo");
        assertEquals("200 $0.99", info.getInt("code") + " " + info.getJSONArray("result").getJSONObject(0).getString("Price"));

        unity.callXGMethod("getProductsDetails", "{\"productIdList\":[\"gem.60\"]}", "details");
        play.productDetails.onProductDetailsResponse(result(BillingResponseCode.OK), List.of(product(GEM)));
        JSONObject details = new JSONObject(unity("onXGGenericCallBack").getString("result"));
        assertEquals("gem.60", details.getJSONArray("productDetailsList").getJSONObject(0).getString("ProductId"));
        unity.getProductsInfo("[\"gem.60\"]");
        play.productDetails.onProductDetailsResponse(result(BillingResponseCode.SERVICE_UNAVAILABLE), List.of());
        assertEquals(XGErrorCode.FAIL, unity("onProductsInfo").getInt("code"));

        play.calls.clear();
        assertEquals("queryPurchases success", unity.callXGMethod("queryPurchases", "", "left"));
        assertEquals("[queryPurchases]", play.calls.toString());
    }
}
