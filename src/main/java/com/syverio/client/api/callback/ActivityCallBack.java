/*
 * Receives, each as a ResponseInfo, results of captcha sending, mobile binding and gift-code
 * exchange.
 */
package com.syverio.client.api.callback;

import com.syverio.client.api.utils.ResponseInfo;

public interface ActivityCallBack {
    void onSendCaptchaFinish(ResponseInfo responseInfo);

    void onBindMobileFinish(ResponseInfo responseInfo);

    void onExchangeGiftCodeFinish(ResponseInfo responseInfo);
}
