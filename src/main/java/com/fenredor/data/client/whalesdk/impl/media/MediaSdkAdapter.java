/*
 * Each adapter wraps one media SDK object: lifecycle calls pass straight through, and account and
 * purchase events become an event name plus a JSONObject of snake_case parameters built by params.
 */
package com.fenredor.data.client.whalesdk.impl.media;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import standin.MediaSdk;

/**
 * Hands the whale SDK's events to one media (ad) SDK, as that SDK's event names and parameters.
 */
public class MediaSdkAdapter {

    private final MediaSdk sdk;

    /**
     * Package-private: MediaSdkManager builds the two adapters.
     */
    MediaSdkAdapter(MediaSdk sdk) {
        this.sdk = sdk;
    }

    public void onResume(Context context) {
        sdk.onResume(context);
    }

    public void onPause(Context context) {
        sdk.onPause(context);
    }

    public void onEventRegister(MediaAccountInfo info) {
        sdk.onEvent("register", params("method", info.method, "is_success", info.success));
    }

    public void onEventLogin(MediaAccountInfo info) {
        sdk.onEvent("login", params("method", info.method, "is_success", info.success));
    }

    public void onEventPurchase(MediaPurchaseInfo info) {
        // Numbers stay numbers in the JSON, e.g. amount 600 and currency "CNY" go in as
        // "amount":600 and "currency":"CNY".
        sdk.onEvent("purchase", params("content_type", info.contentType, "content_name", info.contentName,
                "content_id", info.contentId, "content_number", info.contentNumber, "payment_channel", info.paymentChannel,
                "currency", info.currency, "amount", info.amount, "is_success", info.success));
    }

    /**
     * Keys sit at even indexes, each followed by its value, e.g.
     * ("method","phone","is_success",true) gives {"method":"phone","is_success":true}; a null
     * value leaves its key out.
     */
    private static JSONObject params(Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
