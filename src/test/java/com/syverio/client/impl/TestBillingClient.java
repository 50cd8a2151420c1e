package com.syverio.client.impl;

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

import android.app.Activity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import standin.RechargeEndpoints;

/**
 * The billing client a test hands the channel in Google Play's place: it keeps what the channel asks
 * and the listeners it hands over, and answers nothing by itself; the test answers through them.
 */
class TestBillingClient extends BillingClient {
    boolean ready;
    final List<String> calls = new ArrayList<>();
    BillingClientStateListener setup;
    ProductDetailsResponseListener productDetails;
    ConsumeResponseListener consume;
    PurchasesResponseListener purchases;
    String accountId;
    String profileId;

    /** Puts this client in BillingUtil, where the channel's onCreate takes it instead of building Play's. */
    TestBillingClient handOver() throws Exception {
        Field client = BillingUtil.class.getDeclaredField("mBillingClient");
        client.setAccessible(true);
        client.set(BillingUtil.getInstance(), this);
        return this;
    }

    /** Play ends the setup the channel started. */
    void connect() {
        ready = true;
        setup.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("play " + code).build();
    }

    static ProductDetails product(String json) throws Exception {
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return constructor.newInstance(json);
    }

    /** A purchase as Play gives it, signed with Play's key when signed is true. */
    static Purchase purchase(String productId, String token, String accountId, String profileId, boolean autoRenewing, boolean signed)
            throws Exception {
        String json = new JSONObject().put("orderId", "GPA." + token).put("productId", productId).put("purchaseTime", 1700000000000L)
                .put("purchaseState", 0).put("purchaseToken", token).put("obfuscatedAccountId", accountId)
                .put("obfuscatedProfileId", profileId).put("autoRenewing", autoRenewing).put("acknowledged", false).toString();
        return new Purchase(json, RechargeEndpoints.playSign(signed ? json : "{}"));
    }

    /** What Play gives for the purchase flow last launched. */
    Purchase bought(String productId, String token) throws Exception {
        return purchase(productId, token, accountId, profileId, false, true);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        calls.add("startConnection");
        setup = listener;
    }

    @Override
    public void endConnection() {
        calls.add("endConnection");
        ready = false;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        calls.add("queryProductDetails");
        productDetails = listener;
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // 5.1.0 keeps obfuscatedAccountId and obfuscatedProfileId behind zzb() and zzc() (javap)
        accountId = params.zzb();
        profileId = params.zzc();
        calls.add("launchBillingFlow");
        return result(BillingResponseCode.OK);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        calls.add("consume " + params.getPurchaseToken());
        consume = listener;
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        calls.add("acknowledge " + params.getPurchaseToken());
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        calls.add("queryPurchases");
        purchases = listener;
    }

    @Override
    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        calls.add("queryPurchases " + productType);
        purchases = listener;
    }

    @Override
    public int getConnectionState() {
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) {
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
