package com.syverio.client.impl.util;

import android.app.Activity;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.core.service.OrderService;
import com.syverio.client.impl.entity.ConsumeInfo;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a Google Play purchase (its data and Google's signature) to the XG recharge server, which
 * checks it and credits the order. Only a purchase the server took is then consumed (in-app) or
 * acknowledged (subscription); any other stays with Google Play and comes back at the next query.
 */
public class XGGoogleUtil {

    /**
     * A purchase the SDK started: obfuscatedProfileId holds its xg trade number.
     */
    public static void payNotifyXgServer(Activity activity, Purchase purchase) {
        notifyXgServer(activity, purchase, new ConsumeInfo(purchase.getOriginalJson(), purchase.getSignature()));
    }

    /**
     * A purchase without an xg order (a subscription renewed or bought again in Google Play): it is
     * credited to the role in game.
     */
    public static void resubscribeByGooglePlayNotifyXgServer(Activity activity, Purchase purchase, RoleInfo roleInfo) {
        notifyXgServer(activity, purchase, new ConsumeInfo(purchase.getOriginalJson(), purchase.getSignature(), roleInfo,
                XGChannelUtil.getPayPlanIdByChannelId("google")));
    }

    /**
     * @return the xg trade number the purchase flow was started with, or null
     */
    public static String getXgTradeNo(Purchase purchase) {
        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        return identifiers == null ? null : identifiers.getObfuscatedProfileId();
    }

    private static void notifyXgServer(final Activity activity, final Purchase purchase, ConsumeInfo consumeInfo) {
        final String xgTradeNo = getXgTradeNo(purchase);
        XGEvent.onEventNotify(XGEvent.PayNotifyStart, XGEvent.PayNotifyStartVal, xgTradeNo, purchase.getOrderId());
        HttpUtils.executeHttpPost(OrderService.getXgPayNotifyUrl(), consumeInfo.toJsonStr(), true, (httpCode, response) ->
                activity.runOnUiThread(() -> {
                    if (!accepted(httpCode, response)) {
                        LogUtils.e("pay notify refused, xgTradeNo = " + xgTradeNo + " response = " + response);
                        XGEvent.onEventNotify(XGEvent.PayNotifyFail, XGEvent.PayNotifyFailVal, xgTradeNo, purchase.getOrderId());
                        return;
                    }
                    XGEvent.onEventNotify(XGEvent.PayNotifySuccess, XGEvent.PayNotifySuccessVal, xgTradeNo, purchase.getOrderId());
                    if (purchase.isAutoRenewing()) {
                        BillingUtil.getInstance().acknowledgePurchase(purchase);
                    } else {
                        BillingUtil.getInstance().consumeAsync(ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build());
                    }
                }));
    }

    /**
     * The server answers {"code":0,...} when it has credited the purchase.
     */
    private static boolean accepted(int httpCode, String response) {
        try {
            return httpCode == HttpURLConnection.HTTP_OK && "0".equals(new JSONObject(response).optString("code"));
        } catch (JSONException e) {
            return false;
        }
    }
}
