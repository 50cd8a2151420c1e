package com.syverio.client.inner;

import android.app.Activity;

import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;

/**
 * The optional pay module (com.syverio.client.pay.XGPayImpl); when loaded it takes the pays.
 */
public interface XGPay {
    void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack);
}
