package com.syverio.client.core.service;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.core.entity.CreateOrderResponse;

/**
 * Told when the recharge server has created the order (its reply's sign checked), on the UI thread.
 */
public interface OrderCallBack {
    void onOrderCreated(PayInfo payInfo, CreateOrderResponse response);
}
