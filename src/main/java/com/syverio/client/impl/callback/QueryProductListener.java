/*
 * Receives the outcome of a product details query; BillingUtil also reports a failed billing setup
 * through QueryProductFailed.
 */
package com.syverio.client.impl.callback;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface QueryProductListener {
    void QueryProductSuccess(List<ProductDetails> productDetailsList);

    void QueryProductFailed(int responseCode, String debugMessage);
}
