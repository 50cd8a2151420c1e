/*
 * Turns a failed purchase start into a payment failure callback. It builds a PayResult with the
 * fixed code 2000, the error description, the game trade number and the numeric code as text, logs
 * the description, and passes both objects to onPayFail.
 */
package com.syverio.client.impl.callback;

import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.XGLog;

public class InitiatePurchaseFailCallback {
    PayCallBack payCallBack;
    PayInfo payInfo;

    public InitiatePurchaseFailCallback(PayInfo payInfo, PayCallBack payCallBack) {
        this.payInfo = payInfo;
        this.payCallBack = payCallBack;
    }

    public void onInitiatePurchaseFail(int code, String desc) {

        PayResult result = new PayResult(2000, desc, payInfo.getGameTradeNo(), "", String.valueOf(code), desc);

        XGLog.i("[xg-google-pay] onInitiatePurchaseFail , error Msg = " + desc);

        payCallBack.onPayFail(payInfo, result);
    }
}
